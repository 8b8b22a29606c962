package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.DataStage;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.data.job.StageType;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing the path of a
 * dataStage URL.
 *
 */
public class PathElement extends Element {

    // Attributes
    /**
     * The dataStage type.
     */
    private StageType stageType;

    /**
     * The dataStage name.
     */
    private String dataStageName = null;

    /**
     * @return The dataStageName value.
     */
    public String getDataStageName() {
        return dataStageName;
    }

    /**
     * stageType has no default here and stays null until setStageType is called.
     */
    public PathElement() {
    }

    // Methods
    /**
     * Gets the current element value.
     */
    @Override
    public Value get(Job job) throws RapidException {

        // A failed stage lookup passes through as it is; only the URL or path step adds the symbol
        // and stage name.
        DataStage dataStage = job.getDataStage(getDataStageName());

        try {
            // Failures are raised again with the symbol and stage name. Only the message text of
            // the first exception is kept.
            return dataStage.getURL(stageType).getPath();
        } catch (RapidException ex) {
            throw new RapidException("Symbol: " + getName() + " Attempt 'get' at data stage '" + dataStageName
                    + "' : " + ex.getMessage());
        }
    }

    /**
     * Sets the path of the named dataStage URL.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {

        // A read-only element drops the value silently.
        if (isReadOnly()) {
            return;
        }

        DataStage dataStage = job.getDataStage(getDataStageName());

        try {
            // Failures are raised again with the symbol and stage name, as in get.
            dataStage.getURL(stageType).setPath(value);
        } catch (RapidException ex) {
            throw new RapidException("Symbol: " + getName() + " At data stage '" + dataStageName
                    + "' : " + ex.getMessage());
        }
    }

    /**
     * Returns the symbol pattern that reference a PathElement class.
     *
     * @return The symbol pattern name.
     */
    public static String getPattern() {
        // Pattern string that ties gateway symbols to this class.
        return "datastage/path";
    }

    // Base Methods
    /**
     * Set the stage type, e.g. source or sink.
     *
     * @param stageType The type of the stage source/sink.
     */
    public void setStageType(StageType stageType) {
        this.stageType = stageType;
    }

    /**
     * Set the stage type, e.g. source or sink.  This method sets the type from
     * a string which is parsed to check for the enumeration value.
     *
     * @param stageType The type of the stage source/sink.
     */
    public void setStageType(String stageType) {
        // The string is parsed by StageType.parseString, then set through the enum setter.
        setStageType(StageType.parseString(stageType));
    }

    /**
     * Return the handle on the stage type defined for this object.
     *
     * @return The relevent dataStage type.
     */
    public StageType getStageType() {
        return stageType;
    }

    /**
     * Set the dataStageName value.
     *
     * @param string The dataStageName name.
     */
    public void setDataStageName(String string) {
        dataStageName = string;
    }

    /**
     * Returns a string representation of a PathElement.
     *
     * @return The string rep of the element.
     */
    @Override
    public String toString() {
        String result = "";

        result += "Path\n";
        result += super.toString();
        result += " DataStage: " + getDataStageName() + "\n";
        result += " Type: " + stageType + "\n";

        return result;
    }
}
