package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing environment value
 * elements.
 *
 */
public class EnvironmentValueElement extends Element {

    // Attributes
    /**
     * Index for the environment variable.
     */
    private int index;

    /**
     * Construction. The index is set to 0.
     *
     */
    public EnvironmentValueElement() {
        // The index is 0 until setIndex is called.
        setIndex(0);
    }

    /**
     * Gets the current element value.
     *
     * @param job The job object containing the environment data.
     * @return The index'th environment variables value.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // The index chooses which of the job's environment variables is read; only its value part
        // is returned.
        return job.getEnvironmentVariable(getIndex()).getValue();
    }

    /**
     * Sets an environment variable value.
     *
     * @param job The job object
     * @param value The value to set for the given environment variable.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {

        // A read-only element drops the value silently instead of raising the base class
        // exception.
        if (isReadOnly()) {
            return;
        }

        // Only the value is written; the name at the same index is handled by
        // EnvironmentNameElement.
        job.getEnvironmentVariable(index).setValue(value);
    }

    // Base Methods
    /**
     * Return the environment variable index.
     *
     * @return The index to be get.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Set the index.
     *
     * @param value The environment variable index to be set.
     */
    public void setIndex(int value) {
        index = value;
    }

    /**
     * Set the index from a string. If the index string is not an integer value
     * then an index value of 0 is assumed.
     *
     * @param value The index as a string
     */
    public void setIndex(String value) {
        // Text that does not parse, including null or "", falls back to 0. For example "2" gives 2
        // and "two" gives 0.
        try {
            index = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            index = 0;
        }
    }

    /**
     * Returns the symbol patterns that reference a EnvironmentValueElement
     * class.
     *
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "posix/environmentvalue";
    }

    /**
     * Returns a string representation of a EnvironmentValueElement.
     *
     */
    @Override
    public String toString() {
        String result = "";

        result += "Environment Value\n";
        result += super.toString();
        result += " Index: " + getIndex() + "\n";

        return result;
    }
}
