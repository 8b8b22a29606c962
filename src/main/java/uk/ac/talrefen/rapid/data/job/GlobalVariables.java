/*
 * Process-wide static registry of named values shared by all callers; setting a name replaces its
 * value, and looking up an unknown name throws RapidException rather than returning null.
 */
package uk.ac.talrefen.rapid.data.job;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;

public class GlobalVariables {
	private static Map<String, Value> globalVariableList = new HashMap<String, Value>();

	/**
	 * A name stored with a null value also throws here, although exists reports it as present.
	 */
	public static Value getGlobalVariable(String name) throws RapidException {
		Value result = globalVariableList.get(name);
		if (result == null) throw new RapidException("No Global Variable named '" + name + "'");
		return result;
	}

	public static void setGlobalVariable(String name, Value value) {
		globalVariableList.put(name, value);
	}

	public static boolean exists(String name) {
		return globalVariableList.containsKey(name);
	}
}
