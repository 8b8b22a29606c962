package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing parameter elements.
 *
 */
public class ParameterElement extends Element {

    // Attributes
    /**
     * Index for the indexed variables.
     */
    private int index;

    /**
     * Construction. Index is set to 0.
     *
     */
    public ParameterElement() {
    }

    /**
     * Gets the current element value.
     *
     * @param job The current job object.
     * @return The indexed input parameter.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // Reads the parameter at this index of the job; the index is 0 unless set.
        return job.getParameter(getIndex());
    }

    /**
     * Sets a parameter value.
     *
     * @param job The job for which the parameter is to be set.
     * @param value The value of the input parameter.
     */
    @Override
    public void put(Job job, Value value) {

        // A read-only element drops the value silently.
        if (isReadOnly()) {
            return;
        }

        // Goes through addParameter at this index. How an existing entry at that index is treated
        // depends on the job.
        job.addParameter(getIndex(), value);
    }

    /**
     * Returns the symbol pattern that references a ParameterElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        return "posix/parameter";
    }

    // Base Methods
    /**
     * Return the parameter index.
     *
     * @return The index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Set the index from a string. If the index string is not an integer value
     * then an index value of 0 is assumed.
     *
     * @param value The index as a string
     */
    public void setIndex(String value) {
        // Text that does not parse, including null or "", falls back to 0. For example "4" gives 4
        // and "four" gives 0.
        try {
            index = Integer.parseInt(value);

        } catch (NumberFormatException ex) {
            index = 0;
        }
    }

    /**
     * Set the parameter index.
     *
     * @param value The index.
     */
    public void setIndex(int value) {
        index = value;
    }

    /**
     * Returns a string representation of a ParameterElement.
     *
     */
    @Override
    public String toString() {
        String result = "";

        result += "Parameter\n";
        result += super.toString();
        result += " index: " + getIndex() + "\n";

        return result;
    }
}
