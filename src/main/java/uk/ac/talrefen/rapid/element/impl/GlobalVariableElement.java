package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.GlobalVariables;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing the global variable
 * elements.
 *
 */
public class GlobalVariableElement extends Element {

    // Attributes
    /**
     * The name of the global variable.
     */
    private String variableName = null;

    /**
     * Construction. Set the read only status to false.
     *
     */
    public GlobalVariableElement() {
        // Writable by default.
        setReadOnly(false);
    }

    /**
     * Sets the global variable name.
     *
     * @param name The name of the global variable.
     */
    public void setVariableName(String name) {
        variableName = name;
    }

    /**
     * Gets the global variable name.
     *
     * @return name The name of the global variable.
     */
    public String getVariableName() {
        return variableName;
    }

    /**
     * Sets the global variable to the given value.
     *
     * @param value The value to be used to set the global variable.
     */
    public void setVariable(Value value) {
        // Writes straight to the static GlobalVariables store by name, with no job involved.
        GlobalVariables.setGlobalVariable(variableName, value);
    }

    /**
     * Gets the global variable.
     *
     */
    @Override
    public Value get(Job job) throws RapidException {

        // The job is not consulted; the value is looked up by variable name alone through the
        // static GlobalVariables.
        return GlobalVariables.getGlobalVariable(variableName);
    }

    /**
     * Sets or stores a given value in a global variable.
     *
     */
    @Override
    public void put(Job job, Value value) throws RapidException {
        if (isReadOnly()) { return; }

        // Just set the global variable
        GlobalVariables.setGlobalVariable(variableName, value);
    }

    /**
     * Returns a string representation of a GlobalVariableElement.
     *
     */
    @Override
    public String toString() {
        // Adds the variable name after the base fields.
        String result = "";

        result += "Global Variable\n";
        result += super.toString();
        result += " name: " + getVariableName() + "\n";

        return result;
    }
}
