/*
 * Holds the settings that fork runs add to the inherited BES properties: a working directory and a
 * bin directory, both null until set, and a prefix for generated script names.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

public class ForkProperties extends BESProperties {
    private String workingDirectory = null;
    private String binDirectory = null;
    /**
     * ForkThread appends the sub job ID and ".sh" to this prefix, so with the default prefix a sub
     * job ID of "7" gives the script name submit-7.sh.
     */
    private String submitFileName = "submit-";

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public String getBinDirectory() {
        return binDirectory;
    }

    public void setBinDirectory(String binDirectory) {
        this.binDirectory = binDirectory;
    }

    public String getSubmitFileName() {
        return submitFileName;
    }

    public void setSubmitFileName(String submitFileName) {
        this.submitFileName = submitFileName;
    }

    
}
