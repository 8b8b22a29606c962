package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.SingleValue;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing Error elements.
 *
 */
public class ErrorElement extends Element {

    public ErrorElement() {
    }

    /**
     * Returns an error string.
     *
     * @return A simple error string.
     */
    @Override
    public Value get(Job job) {

        // Always returns the same fixed text, whatever the job holds.
        return new SingleValue("Error retrieving symbol");
    }

    /**
     * Puts a value. Currently no action is taken
     *
     */
    @Override
    public void put(Job job, Value value) {
        // Do nothing
    }

    /**
     * Return the standard symbol pattern for an error.
     *
     * @return The pattern associated with an ErrorElement
     */
    public static String getPattern() {
        // Unlike the other patterns this one has no category prefix before a slash.
        return "ERROR!";
    }

    /**
     * Returns a string representation of a ErrorElement.
     *
     */
    @Override
    public String toString() {
        // super.toString is not called, so name, page and readOnly are left out.
        String result = "";

        result += "Error\n";

        return result;
    }
}
