package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing creation flag elements.
 *
 */
public class CreationFlagElement extends Element {

    // Attributes
    /**
     * The dataStage Name
     */
    private String dataStageName = null;

    /**
     * @return The dataStageName value.
     */
    public String getDataStageName() {
        return dataStageName;
    }

    /**
     * The data stage name starts null and must be set before get or put, since both look up the
     * stage by that name.
     */
    public CreationFlagElement() {
    }

    // Methods
    /**
     * Gets the current element value.
     *
     * @param job The current job object.
     * @return The creation flag status.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // Returns the stage's flag Value as it is held, without turning it into a "true" or
        // "false" string.
        return job.getDataStage(getDataStageName()).getCreationFlag();
    }

    /**
     * Sets the creation flag for the dataStage object.
     *
     * @param job The current job object.
     * @param value The Value of the Creation Flag.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {

        // A read-only flag drops the value silently instead of raising the base class exception.
        if (isReadOnly()) {
            return;
        }

        // Set the data stage creation flag.
        job.getDataStage(getDataStageName()).setCreationFlag(value);
    }

    /**
     * Returns the symbol patterns that reference a CreationFlagElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "datastage/creationflag";
    }

    // Base Methods

    /**
     * Set the dataStageName value.
     *
     * @param string The dataStageName name.
     */
    public void setDataStageName(String string) {
        dataStageName = string;
    }

    /**
     * Returns a string representation of a CreationFlagElement.
     *
     * @return The string rep of the element.
     */
    @Override
    public String toString() {
        String result = "";

        result += "Creation Flag\n";
        result += super.toString();
        result += " DataStage: " + getDataStageName() + "\n";

        return result;
    }
}
