package uk.ac.talrefen.rapid.element.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.filesystem.security.Authentication;
import uk.ac.talrefen.rapid.data.filesystem.security.impl.AuthenticationImpl;
import uk.ac.talrefen.rapid.data.filesystem.security.impl.UsernamePasswordAuth;
import uk.ac.talrefen.rapid.data.impl.SingleValue;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.data.job.StageType;
import uk.ac.talrefen.rapid.element.Element;

/**
 * Implements the get and put functions for processing password elements. Note,
 * this assumes a username password type of security for the given job.
 */
public class PasswordElement extends Element {

    /**
     * The filesystem of the authentication object.
     */
    private String fileSystemName = null;
    /**
     * The type of the datastage.
     */
    private StageType dataStageType = null;
    /**
     * The name of the dataStage which contains the authentication object
     */
    private String dataStageName = null;

    /**
     * Construction. Password elements are writable by default.
     *
     */
    public PasswordElement() {
        // Writable by default so that a password can be entered on the page.
        setReadOnly(false);
    }

    /**
     * Gets the current element value, the password for the authentication
     * username.  If no user name/password information is found a blank string
     * is returned.
     * @param job The current job object
     * @return The password associated with the authentication object.
     */
    @Override
    public Value get(Job job) throws RapidException {
        // The authentication is keyed by file system, data stage name and stage type together.
        // Each key is passed as it stands, even when null.
        Authentication auth = job.getAuthentication(fileSystemName, dataStageName, dataStageType);

        // No authentication, or one without a password, reads as an empty string, never null.
        if (auth == null || UsernamePasswordAuth.getPassword(auth) == null) {
            return new SingleValue("");
        }

        return new SingleValue(UsernamePasswordAuth.getPassword(auth));
    }

    /**
     * Puts the password value into the authentication password field.
     */
    @Override
    public void put(Job job, Value value) throws RapidException {

        // Empty input keeps the stored password, so sending a form with a blank password field
        // does not erase it.
        if (isReadOnly() || "".equals(value.get())) {
            return;
        }

        Authentication auth = job.getAuthentication(fileSystemName, dataStageName, dataStageType);
        if (auth == null) {
            // Created on the first non-empty put and registered with the job under the same three
            // keys, so later gets find it.
            auth = new AuthenticationImpl();
            job.addAuthentication(fileSystemName, dataStageName, dataStageType, auth);
        }
        // The password is stored as the plain string taken from the Value.
        UsernamePasswordAuth.setPassword(auth, value.get());
    }

    /**
     * Get the name of the file system.
     *
     * @return The value.
     */
    public String getFileSystemName() {
        return fileSystemName;
    }

    /**
     * Set the file system name.
     *
     * @param fileSystem The value to set.
     */
    public void setFileSystemName(String fileSystem) {
        this.fileSystemName = fileSystem;
    }

    /**
     * Get the dataStage type.
     *
     * @return The value.
     */
    public String getDataStageType() {
        return dataStageType == null ? null : dataStageType.toString();
    }
    
    /**
     * Set the dataStage type.
     * 
     * @param type The value to set as a string.
     */
    public void setDataStageType(String type) {
        // Parsed by StageType.parseString; until this is called the type stays null.
        dataStageType = StageType.parseString(type);
    }    

    /**
     * Get The name of the DataStage that contains the url with the file access
     * information
     *
     * @return The name of the containing dataStage
     */
    public String getDataStageName() {
        return dataStageName;
    }

    /**
     * Set the name of the dataStage which contains the URL with the file access
     * information.
     *
     * @param dataStageName The name of the dataStage Containing the URL.
     */
    public void setDataStageName(String dataStageName) {
        this.dataStageName = dataStageName;
    }

    /**
     * Returns a string representation of a PasswordElement.
     * @return The string representation of the symbol.
     */
    @Override
    public String toString() {
        String result = "";

        result += "Password\n";
        result += super.toString();
        // Only the file system name is added; the data stage name and type are not printed.
        result += " fileSystemName: " + getFileSystemName() + "\n";

        return result;
    }
}
