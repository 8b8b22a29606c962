package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.util.List;
import java.util.Vector;

/**
 * Configuration options for Condor plugin.
 * The properties stored in this class are:
 * <ul>
 * <li>Bin Directory - Default: /opt/condor/bin
 * <li>Submit File Name - Default: .submit-
 * <li>Submit File Lines - Default: None
 * <li>Universe - Default: vanilla
 * <li>Condor Config - Default: None
 * </ul>
 * 
 */
public class CondorProperties extends BESProperties {

    private String binDirectory = "/opt/condor/bin";
    private String submitFileName = ".submit-";
    private List<String> submitFileLines = new Vector<String>();
    private String universe = "vanilla";
    private String condorConfig = null;

    public final static String condorSubmit = "condor_submit";
    public final static String condorQuery = "condor_q";

    /**
     * Returns location of Condor bin directory (e.g. $CONDOR_HOME/bin)
     * which will be used when running the Condor commands. Default
     * is /opt/condor/bin.
     *
     * @return Condor Bin Directory, the default is /opt/condor/bin
     */
    public String getBinDirectory() {
        return binDirectory;
    }

    /**
     * Sets the location of the Condor bin directory (e.g. $CONDOR_HOME/bin)
     * which will be used when running the Condor commands. Default
     * is /opt/condor/bin.
     * 
     * @param binDirectory Condor Installation Bin directory (e.g. /opt/condor/bin)
     */
    public void setBinDirectory(String binDirectory) {
        this.binDirectory = binDirectory;
    }

    /**
     * Returns the prefix of the submit file name to create; the sub job
     * ID is appended to it. Default is ".submit-"
     *
     * @return Name of file to use
     */
    public String getSubmitFileName() {
        return submitFileName ;
    }

    /**
     * Sets the prefix of the submit file name to create; the sub job
     * ID is appended to it. Default is ".submit-"
     * 
     * @param submitFileName Name of file to use.
     */
    public void setSubmitFileName (String submitFileName) {
        this.submitFileName = submitFileName;
    }

    /**
     * Gets a list of property lines in the Condor ClassAd. These lines will
     * be copied directly to the ClassAd when it is being generated. Default is
     * no lines. Use addSubmitFileLine() to add lines.
     * 
     * @see addSubmitFileLine
     * @return A list of lines to embed in the Condor ClassAd
     */
    public List<String> getSubmitFileLines() {
        return submitFileLines;
    }

    /**
     * Add a property line to the Condor ClassAd. The line will be copied
     * directly into the ClassAd file when it is generated. Default is not to
     * include any property lines.
     *
     * @param submitFileLine Property line to add
     */
    public void addSubmitFileLine (String submitFileLine) {
        submitFileLines.add(submitFileLine);
    }

    /**
     * Get the Condor Universe.
     * Default is the vanilla universe.
     *
     * @return The universe to run the Job in
     */
    public String getUniverse() {
        return universe;
    }

    /**
     * Set the Condor Universe.
     * Default is the vanilla universe.
     * 
     * @param universe Condor universe to run the Job in
     */
    public void setUniverse(String universe) {
        this.universe = universe;
    }

    /**
     * Gets the location of the Condor configuration file.Defaults
     * to null (i.e. not set) in which case the default config
     * directory on the filesystem is used.
     *
     * @return Absolute path to condor configuration file (condor_config) or null
     */
    public String getCondorConfig() {
        return condorConfig;
    }

    /**
     * Set the location of the Condor configuration file.Defaults
     * to null (i.e. not set) in which case the default config
     * directory on the filesystem is used.
     *
     * @param condorConfig Absolute path to condor configuration file
     */
    public void setCondorConfig(String condorConfig) {
        this.condorConfig = condorConfig;
    }

    


}
