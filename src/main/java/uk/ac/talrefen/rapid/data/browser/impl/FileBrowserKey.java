/*
 * Map key pairing a data stage name with a stage type, either of which may be null. Equality and
 * hashing use both fields, so keys built from equal parts find the same entry.
 */
package uk.ac.talrefen.rapid.data.browser.impl;

import uk.ac.talrefen.rapid.job.StageType;

/**
 * The key of the requested file browser
 */
public class FileBrowserKey {

    private String dataStageName = null;
    /**
     * The constructor always overwrites this default, so a key built with a null type keeps null.
     */
    private StageType stageType = StageType.SOURCE;

    public FileBrowserKey(String dataStageName, StageType stageType)
    {
        this.dataStageName = dataStageName;
        this.stageType = stageType;
    }

    public String getDataStageName() {
        return dataStageName;
    }

    public StageType getStageType() {
        return stageType;
    }

    @Override
    public int hashCode() {
        // Adds the hash of the type's string form to the name's hash, counting zero for a null
        // part.
        int code = 0;
        if (stageType != null) {
            code += stageType.toString().hashCode();
        }
        if (dataStageName != null) {
            code += dataStageName.hashCode();
        }
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FileBrowserKey other = (FileBrowserKey) obj;
        if (this.dataStageName != other.dataStageName && (this.dataStageName == null || !this.dataStageName.equals(other.dataStageName))) {
            return false;
        }
        // Stage types are compared by identity, not by equals.
        if (this.stageType != other.stageType) {
            return false;
        }
        return true;
    }
}
