package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing the filename element.
 *
 */
public class FileNameElement extends Element {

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
    public FileNameElement() {
    }

    // Methods
    /**
     * Gets the current element value.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // The stage lookup comes first; a failure there is not wrapped.
        return job.getDataStage(getDataStageName()).getFileName();
    }

    /**
     * Sets the file name of the named dataStage.
     */
    @Override
    public void put(Job job, Value value)
            throws RapidException {

        // A read-only element drops the value silently.
        if (isReadOnly()) {
            return;
        }

        // A failure to set the file name is raised again with the data stage name in front. Only
        // the message text of the first exception is kept.
        try {
            job.getDataStage(getDataStageName()).setFileName(value);
        } catch (RapidException ex) {
            throw new RapidException("Ar datastage '" + dataStageName + "' : "
                    + ex.getMessage());
        }
    }

    /**
     * Returns the symbol pattern that reference a FileNameElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "datastage/filename";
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
     * Returns a string representation of a FileNameElement.
     *
     * @return The string rep of the element.
     */
    @Override
    public String toString() {
        String result = "";

        result += "FileName\n";
        result += super.toString();
        result += " DataStage: " + getDataStageName() + "\n";

        return result;
    }
}
