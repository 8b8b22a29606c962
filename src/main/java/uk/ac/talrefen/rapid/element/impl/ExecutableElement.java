package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing executable elements.
 *
 */
public class ExecutableElement extends Element {

    // Methods
    /**
     * Gets the current element value.
     */
    @Override
    public Value get(Job job) {

        // The executable belongs to the job as a whole, so no index or data stage is needed.
        return job.getExecutable();
    }

    /**
     * Sets an executable value.
     */
    @Override
    public void put(Job job, Value value) {

        // A read-only element drops the value silently instead of raising the base class
        // exception.
        if (isReadOnly()) {
            return;
        }

        job.setExecutable(value);
    }

    /**
     * Returns the symbol patterns that reference a ExecutableElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "posix/executable";
    }

    /**
     * Returns a string representation of a ExecutableElement.
     *
     * @return The string representation of the ExecutableElement.
     */
    @Override
    public String toString() {
        String result = "";

        result += "Executable\n";
        result += super.toString();

        return result;
    }
}
