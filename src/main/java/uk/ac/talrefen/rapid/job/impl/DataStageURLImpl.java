/*
 * Holds the path and file system Values of one source or target URL, and records per field whether
 * a setter actually changed it. A setter ignores null and any value equal to the current one, so
 * the modified flag only turns on for a real change and stays on until the matching clear method
 * runs. equals, hashCode and toString look only at the two Values, never at the flags.
 */
package uk.ac.talrefen.rapid.job.impl;

import uk.ac.talrefen.rapid.job.DataStageURL;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.EmptyValue;

/**
 * 
 * Represents a source or target directive
 */
public class DataStageURLImpl implements DataStageURL
{
	private Value path = new EmptyValue();
        private Value fileSystem = new EmptyValue();
	
	/**
	 * Separate dirty flags, so a caller can reset one field's flag without touching the other.
	 */
	private boolean pathModified = false;
	private boolean fileSystemModified = false;
	
	/**
	 * Get the required value of path
	 */
    @Override
	public Value getPath()
	{
		return this.path;
	}
    @Override
	public void setPath( Value path )
	{
            // Example: setting a Value equal to the current path leaves both path and flag
            // unchanged; a different Value replaces the path and sets the flag.
            if( path != null && ! path.equals( this.path ) )
            {
			this.path = path;
			this.pathModified = true;
            }
	}
	@Override
	public Value getFileSystem()
	{
		return this.fileSystem;
	}
        
        @Override
	public void setFileSystem( Value fileSystem )
	{
            // Same rule as setPath: null and equal values are ignored.
            if( fileSystem != null && ! fileSystem.equals( this.fileSystem ) )
            {
			this.fileSystem = fileSystem;
			this.fileSystemModified = true;
            }
	}
	
        @Override
	public boolean isPathModified()
	{
		return this.pathModified;
	}
        @Override
	public void clearPathModified()
	{
		this.pathModified = false;
	}
        @Override
	public boolean isFileSystemModified()
	{
		return this.fileSystemModified;
	}
        @Override
	public void clearFileSystemModified()
	{
		this.fileSystemModified = false;
	}

        @Override
	public String toString()
	{
            String result = "";
		
            result += "FileSystem: " + getFileSystem() + "\n";
            result += "Path: " + path + "\n";

            return result;
	}

    @Override
    public boolean equals( Object obj )
    {
        if( obj == null )
        {
            return false;
        }
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        final DataStageURLImpl other = (DataStageURLImpl) obj;
        if( this.path != other.path && (this.path == null || !this.path.equals( other.path )) )
        {
            return false;
        }
        if( this.fileSystem != other.fileSystem && (this.fileSystem == null || !this.fileSystem.equals( other.fileSystem )) )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        // Seed 5 and multiplier 47 fold the same two fields equals compares; null contributes 0.
        hash = 47 * hash + (this.path != null ? this.path.hashCode() : 0);
        hash = 47 * hash + (this.fileSystem != null ? this.fileSystem.hashCode() : 0);
        return hash;
    }
	
}
