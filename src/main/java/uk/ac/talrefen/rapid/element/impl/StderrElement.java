package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing stderr elements.
 *
 */
public class StderrElement extends Element {

    // Method
    /**
     * Gets the current element value.
     */
    @Override
    public Value get(Job job) {

        // Stderr belongs to the job as a whole, so no index or data stage is needed.
        return job.getStderr();
    }

    /**
     * Sets a stderr value.
     */
    @Override
    public void put(Job job, Value value) {

        // A read-only element drops the value silently instead of raising the base class
        // exception.
        if (isReadOnly()) {
            return;
        }

        job.setStderr(value);
    }

    /**
     * Returns the symbol patterns that reference a StderrElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "posix/stderr";
    }

    /**
     * Returns a string representation of a StderrElement.
     *
     * @return The string representation of the StderrElement.
     */
    @Override
    public String toString() {
        String result = "";

        result += "Stderr:\n";
        result += super.toString();

        return result;
    }
}
