/*
 * Keeps one process-wide name-to-Value table in a static map, so every caller in the same class
 * loader shares and overwrites the same entries. Lookups throw RapidException when nothing is
 * stored, and exists lets callers test first.
 */
package uk.ac.talrefen.rapid.job;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.value.Value;

public class GlobalVariables
{
	private static Map<String,Value> globalVariableList = new HashMap<String,Value>();
        
	public static Value getGlobalVariable( String name ) throws RapidException
	{
            Value result = globalVariableList.get( name );
            
            // A name stored with a null value also reaches this branch and throws, even though
            // exists reports true for it.
            if( result == null )
            {
		throw new RapidException( "No Global Variable named '" + name + "'" );
            }
            
            return result;
	}
	public static void setGlobalVariable( String name, Value value )
	{
		// Replaces any earlier value under the same name.
		globalVariableList.put( name, value );
	}
        
        public static boolean exists( String name )
        {
            return globalVariableList.containsKey( name );
        }
}
