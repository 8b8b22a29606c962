package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.DataStage;
import uk.ac.talrefen.rapid.data.job.DataStageURL;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.data.job.StageType;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Processes dataStage file system objects.
 */
public class FileSystemElement extends Element {

    // Attributes
    /**
     * The name of the data stage under which the file system object can be
     * found
     */
    private String dataStageName = null;
    /**
     * The handle on the type of stage.
     */
    private StageType stageType = StageType.SOURCE;


    /**
     * Gets the current element value.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // A failed stage lookup passes through as it is; only the URL lookup below has the stage
        // name added.
        DataStage dataStage = job.getDataStage(getDataStageName());

        DataStageURL dataStageURL;

        // The URL chosen depends on stageType, which is SOURCE unless changed.
        try {
            dataStageURL = dataStage.getURL(stageType);
        } catch (RapidException ex) {
            // Only the message text of the first exception is kept, with the stage name in front.
            throw new RapidException("At datastafe '" + getDataStageName() + "'" + ex.getMessage());
        }

        return dataStageURL.getFileSystem();
    }

    /**
     * Sets the file system of the dataStage URL for the current stage type.
     * Empty values are ignored.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {

        // Check to see if we have valid input data:
        if ((isReadOnly()) || (value.get().equals(""))) {
            // Read-only elements and empty input leave the file system as it is, so a blank field
            // never clears it.
            return;
        }

        DataStage dataStage = job.getDataStage(getDataStageName());

        // Unlike get, a failed URL lookup here is raised unwrapped.
        dataStage.getURL(stageType).setFileSystem(value);
    }

    // Base Methods
    /**
     * @return The dataStageName value.
     */
    public String getDataStageName() {
        return dataStageName;
    }

    /**
     * Sets the dataStageName value.
     *
     * @param dataStageName The dataStageName value.
     */
    public void setDataStageName(String dataStageName) {
        this.dataStageName = dataStageName;
    }

    /**
     * Return the stageType value.
     *
     * @return The stageType.
     */
    public StageType getStageType() {
        return stageType;
    }

    /**
     * Set the stageType from the StageType.
     *
     * @param stageType The enumerted values source or sink.
     */
    public void setStageType(StageType stageType) {
        // Replaces the SOURCE default.
        this.stageType = stageType;
    }

    /**
     * Set the stageType from a string, either "source" or "sink".
     *
     * @param stageType The stageType "source" or "sink".
     */
    public void setStageType(String stageType) {
        // The string form is parsed by StageType.parseString.
        this.stageType = StageType.parseString(stageType);
    }

    /**
     * Returns the symbol pattern that reference a FileSystemElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        return "datastage/filesystem";
    }

    /**
     * Returns a string representation of a FileSystemElement.
     *
     * @return The string rep of the element.
     */
    @Override
    public String toString() {
        String result = "";

        result += "FileSystem\n";
        result += super.toString();
        result += " DataStage: " + getDataStageName() + "\n";
        result += " Type: " + stageType + "\n";

        return result;
    }
}
