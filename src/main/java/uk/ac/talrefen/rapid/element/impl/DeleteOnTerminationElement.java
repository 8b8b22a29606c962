package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.SingleValue;
import uk.ac.talrefen.rapid.data.job.DataStage;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing Delete on Termination
 * elements.
 */
public class DeleteOnTerminationElement extends Element {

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
    public DeleteOnTerminationElement() {
    }

    /**
     * Gets the current element value.
     *
     * @param job The current job object.
     * @return A boolean true if delete on termination.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // The stage flag is turned into the text "true" or "false", so a reader only ever sees one
        // of those two strings.
        DataStage dataStage = job.getDataStage(getDataStageName());

        if (dataStage.isDeleteOnTermination()) {
            return new SingleValue("true");
        }

        return new SingleValue("false");
    }

    /**
     * Sets a dataStage object Delete on Termination flag.
     *
     * @param job The job object.
     * @param value A boolean representation of the delete on termination input.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {

        // A read-only element drops the value silently instead of raising the base class
        // exception.
        if (isReadOnly()) {
            return;
        }

        // The Value is passed on unconverted; how it is read as a boolean is left to the data
        // stage.
        job.getDataStage(getDataStageName()).setDeleteOnTermination(value);
    }

    /**
     * Returns the symbol patterns that reference a DeleteOnTerminationElement
     * class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "datastage/deleteontermination";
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
     * Returns a string representation of a DeleteOnTerminationElement.
     *
     * @return The string rep of the element.
     */
    @Override
    public String toString() {
        String result = "";

        result += "DeleteOnTermination\n";
        result += super.toString();
        result += " DataStage: " + getDataStageName() + "\n";

        return result;
    }
}
