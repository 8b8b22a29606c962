package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing environment name
 * elements.
 */
public class EnvironmentNameElement extends Element {

    // Attributes
    /**
     * Index for the environment variable.
     */
    private int index;

    /**
     * Construction. The index is set to 0.
     *
     */
    public EnvironmentNameElement() throws RapidException {
        // The index is 0 until setIndex is called.
        setIndex(0);
    }

    /**
     * Gets the current element value.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // The index chooses which of the job's environment variables is read; only its name part
        // is returned.
        return job.getEnvironmentVariable(getIndex()).getName();
    }

    /**
     * Sets the environment variable name.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {

        if (isReadOnly()) {
            return;
        }

        // Only the name is written; the value at the same index is handled by
        // EnvironmentValueElement.
        job.getEnvironmentVariable(index).setName(value);
    }

    /**
     * Return the environment variable index.
     *
     * @return The index.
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
        // Text that does not parse, including null or "", falls back to 0. For example "3" gives 3
        // and "x" gives 0, while "-1" parses and is kept as -1.
        try {
            index = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            index = 0;
        }
    }

    /**
     * Returns the symbol patterns that reference a EnvironmentNameElement
     * class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        return "posix/environmentname";
    }

    /**
     * Returns a string representation of a EnvironmentNameElement.
     *
     * @return The string rep of the element.
     */
    @Override
    public String toString() {
        String result = "";

        result += "Environment Name\n";
        result += super.toString();
        result += " Index: " + getIndex() + "\n";

        return result;
    }
}
