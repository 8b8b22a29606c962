package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing Stdin elements.
 *
 */
public class StdinElement extends Element {

    // Methods
    /**
     * Gets the current element value.
     */
    @Override
    public Value get(Job job) {

        // Stdin belongs to the job as a whole, so no index or data stage is needed.
        return job.getStdin();
    }

    /**
     * Sets an stdin value.
     */
    @Override
    public void put(Job job, Value value) {

        // A read-only element drops the value silently instead of raising the base class
        // exception.
        if (isReadOnly()) {
            return;
        }

        job.setStdin(value);
    }

    /**
     * Returns the symbol pattern that reference a StdinElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "posix/stdin";
    }

    /**
     * Returns a string representation of a StdinElement.
     *
     * @return The string representation of the StdinElement.
     */
    @Override
    public String toString() {
        String result = "";

        result += "Stdin:\n";
        result += super.toString();

        return result;
    }
}
