/*
 * Defines a browser over one remote directory: update refreshes it from file systems and job data,
 * after which the file and directory lists, path variable and any error message can be read.
 */
package uk.ac.talrefen.rapid.data.browser;

import java.util.List;

import org.apache.commons.vfs.FileSystemException;
import org.globus.myproxy.MyProxyException;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;

/**
 * A set of remote files
 */
public interface FileBrowser
{
	/**
	 * Implementations may record failures in the error message instead of throwing.
	 */
	public void update( FileSystemTable fileSystems, JobData data ) throws MyProxyException,FileSystemException,RapidException;

	public List<String> getFiles();

    public List<String> getDirectories();
    
    public void clear();

    public String getErrorMessage();
    
    public void setErrorMessage(String errorMessage);

    public void setFileSystemName( String name );

    public String getFileSystemName();

	public String getPathVariableName();

	public void setPathVariableName( String name );

}
