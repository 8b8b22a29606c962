package uk.ac.talrefen.rapid.job;

import uk.ac.talrefen.rapid.value.Value;

/**
 * Within a datastage stanza many of the sourceURL and targetURL attributes are
 * of the same type. This interface holds those shared attributes (there is
 * only one setFileSystem and one getFileSystem method)
 * 
 * 
 */
public interface DataStageURL
{
	/**
	 * Get the required value of Path
	 *        
	 */
	public Value getPath();
	/**
	 * Set the required value of Path
	 *        
	 */
	public void setPath( Value path );
	/**
	 * Get the required value of FileSystem
	 *        
	 */
	public Value getFileSystem();
	/**
	 * Set the required value of FileSystem
	 *        
	 */
	public void setFileSystem( Value fileSystem );

	/**
	 * A modified flag turns on when a setter stores a different non-null value, and it stays on
	 * until cleared.
	 */
	public boolean isPathModified();
	public void clearPathModified();
	public boolean isFileSystemModified();
	public void clearFileSystemModified();
}
