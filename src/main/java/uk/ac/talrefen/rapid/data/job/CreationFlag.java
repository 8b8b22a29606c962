package uk.ac.talrefen.rapid.data.job;

/**
 * Defines what the filesystem implementation should do if a file
 * already exists at the remote target location.
 *
 */
public enum CreationFlag {
	/**
	 * Data is transferred and replaces an existing file.
	 */
	OVERWRITE,
	/**
	 * Adds the transferred data at the end of the remotely existing file.
	 */
	APPEND,
	/**
	 * Transfers the data only if the remote file does not exist.
	 */
	DONT_OVERWRITE;		
}
