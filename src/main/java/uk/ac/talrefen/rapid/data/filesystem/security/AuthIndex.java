/*
 * Index naming either a file system or a data stage (a name plus a type), with setters so it can
 * be filled after the no-argument constructor. When a file system name is present, it alone
 * decides equality and hashing. Only when both sides lack one are the stage name and type
 * compared.
 */
package uk.ac.talrefen.rapid.data.filesystem.security;

import uk.ac.talrefen.rapid.job.StageType;

public class AuthIndex {

    private String fileSystemName = null;
    private String dataStageName = null;
    private StageType dataStageType = null;

    public AuthIndex() {

    }

    public AuthIndex(String fileSystemName, String dataStageName, StageType dataStageType) {
        this.fileSystemName = fileSystemName;
        this.dataStageName = dataStageName;
        this.dataStageType = dataStageType;
    }

    @Override
    public boolean equals(Object auth) {
        if (!(auth instanceof AuthIndex)) {
            return false;
        } else {
            AuthIndex authCast = (AuthIndex) auth;
            // Neither side has a file system name, so match on stage name and stage type, each
            // allowing null.
            if (fileSystemName == null && authCast.getFileSystemName() == null) {
                boolean result = true;
                result = result && (dataStageName == null ? authCast.getDataStageName() == null : dataStageName.equals(authCast.getDataStageName()));
                result = result && (dataStageType == null ? authCast.getDataStageType() == null : dataStageType.equals(authCast.getDataStageType()));
                return result;
            } else {
                // Here the file system name is the only field compared; if only the other side has
                // one, the result is false.
                return fileSystemName == null ? false : fileSystemName.equals(authCast.getFileSystemName());
            }
        }
    }

    @Override
    public int hashCode() {
        int hash;
        // Mirrors equals: a set file system name is hashed alone, so indexes that differ only in
        // their stage fields share a hash.
        if (fileSystemName != null) {
            hash = fileSystemName.hashCode();
        } else {
            hash = 3;
            hash = 53 * hash + (this.dataStageName != null ? this.dataStageName.hashCode() : 0);
            hash = 53 * hash + (this.dataStageType != null ? this.dataStageType.hashCode() : 0);
        }
        return hash;
    }

    public String getFileSystemName() {
        return fileSystemName;
    }

    public void setFileSystemName(String fileSystemName) {
        this.fileSystemName = fileSystemName;
    }

    public String getDataStageName() {
        return dataStageName;
    }

    public void setDataStageName(String dataStageName) {
        this.dataStageName = dataStageName;
    }

    public StageType getDataStageType() {
        return dataStageType;
    }

    public void setDataStageType(StageType type) {
        this.dataStageType = type;
    }
}
