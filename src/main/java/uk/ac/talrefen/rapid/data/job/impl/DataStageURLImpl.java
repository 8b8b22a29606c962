/*
 * Pairs a file system with a path and keeps a dirty flag for each part. A setter raises its flag
 * only when the value really changes, and callers lower it with the matching clear method once
 * they have acted on the change.
 */
package uk.ac.talrefen.rapid.data.job.impl;

import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.EmptyValue;
import uk.ac.talrefen.rapid.data.job.DataStageURL;

public class DataStageURLImpl implements DataStageURL {
    /**
     * Both parts start as EmptyValue rather than null, so the getters and toString never see null;
     * the setters ignore null, which keeps that true.
     */
    private Value path = new EmptyValue();
    private Value fileSystem = new EmptyValue();
    private boolean pathModified = false;
    private boolean fileSystemModified = false;

	public Value getPath() {
		return path;
	}

	// only a non-null, different path marks the URL as modified
	public void setPath(Value path) {
		if ((path != null) && (!path.equals(this.path))) {
				this.path = path;
				pathModified = true;
		}
	}

	public Value getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(Value fileSystem) {
		if ((fileSystem != null) && (!fileSystem.equals(this.fileSystem))) {
		    this.fileSystem = fileSystem;
		    fileSystemModified = true;
		}
	}

	public boolean isPathModified() {
		return pathModified;
	}

	public void clearPathModified() {
		pathModified = false;
	}

	public boolean isFileSystemModified() {
		return fileSystemModified;
	}

	public void clearFileSystemModified() {
		fileSystemModified = false;
	}

	public String toString() {
		String result = "";
		result += "FileSystem: " + getFileSystem() + "\n";
		result += "Path: " + path + "\n";
		return result;
	}
}
