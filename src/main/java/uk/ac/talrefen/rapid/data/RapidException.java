/*
 * Checked exception for this package, created bare or with a message text.
 */
package uk.ac.talrefen.rapid.data;

public class RapidException extends java.lang.Exception {

    public RapidException ()
    {
        super();
    }

    public RapidException (String message)
    {
        super(message);
    }
}
