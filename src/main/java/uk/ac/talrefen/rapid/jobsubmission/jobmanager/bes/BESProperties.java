package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

/**
 * The file system name starts null, so getFileSystemName returns null until a caller sets it.
 */
public class BESProperties {

    /**
     * The name of the file system that holds the result files. Must not be null.
     */
    private String fileSystemName = null;

    /**
     * @return     The name of the file system that holds the result files. Must not be null.
     */
    public String getFileSystemName() {
        return fileSystemName;
    }

    /**
     * @param fileSystemName    The name of the file system that holds the result files. Must not be null.
     */
    public void setFileSystemName(String fileSystemName) {
        this.fileSystemName = fileSystemName;
    }

}
