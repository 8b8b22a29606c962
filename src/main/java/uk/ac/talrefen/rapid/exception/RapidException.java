/*
 * Checked exception the job classes throw when a looked-up item is absent.
 */
package uk.ac.talrefen.rapid.exception;

public class RapidException extends Exception
{
	private static final long serialVersionUID = 5311132834569702875L;
	
	public RapidException()
	{
		super();
	}
	
	public RapidException( String message )
	{
		super( message );
	}

}
