/*
 * Keeps a listing of one remote directory in step with job data. update resolves the file-system
 * name, looks it up in the table, and reconnects through the shared FileSystemConnector only when
 * there is no directory yet or a variable the connection depends on has changed, remembering the
 * values it saw. It then brings the path variable and the browsed directory into agreement. reload
 * refills the sorted lists that callers read, and failures are kept in the error message rather
 * than thrown.
 */
package uk.ac.talrefen.rapid.data.browser.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.globus.myproxy.MyProxyException;

import uk.ac.talrefen.rapid.data.browser.FileBrowser;
import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemConnector;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;

/**A way to browse a remote file system.
 * Impl
 */
public class FileBrowserImpl implements FileBrowser
{
    /**
     * Live lists refilled in place by reload, so callers holding them see later listings.
     */
    private List<String> directories;

    private List<String> files;

    /**
     * Directory currently listed. It is null until the first connect and after clear, which update
     * treats as a change.
     */
    private FileObject fileObject = null;

    /**
     * Each connection variable's value at the last successful reconnect; null is stored for a
     * variable the job data lacks.
     */
    private Map<String,String> previousVariableMap;

    private String errorMessage = null;

    private String fileSystemName;

    //The path as it appears on this page.
    private String currentPath;

    //the variable which holds this path.
    private String pathVariableName;

    public FileBrowserImpl()
    {
        previousVariableMap = new HashMap<String,String>();
        fileSystemName = "";
        currentPath = "";
        pathVariableName = "";

        files = new Vector<String>();
        directories = new Vector<String>();
    }

	public void connect(AbstractFileSystem fileSystem, JobData table ) throws FileSystemException,MyProxyException,RapidException
	{
		// Always connects for sub-job 0 and resets currentPath to the path of the URL the file
		// system resolves to.
		fileObject = FileSystemConnector.getInstance().connect( fileSystem,table,0 );
		currentPath = fileObject.getName().getPath();
	}

	public void reload() throws FileSystemException
	{
		directories.clear();
		files.clear();

		FileObject[] children;

		children = fileObject.getChildren();

		// A directory with a parent gets a ".." entry; it is sorted with the other names, so it is
		// not guaranteed to come first.
		if( fileObject.getParent() != null )
		{
			directories.add( ".." );
		}

		for( int i=0; i<children.length; ++i )
		{
			FileType currentType = children[i].getType();

			// Children that are neither a file nor a folder go into neither list.
			if( currentType == FileType.FILE )
			{
				files.add( children[i].getName().getBaseName() );
			}
			else if( currentType == FileType.FOLDER )
			{
				directories.add( children[i].getName().getBaseName() );
			}
		}

        Collections.sort( files );
        Collections.sort( directories );
	}

	public String getPath()
	{
		return currentPath;
	}

	public void changeDir( String path ) throws FileSystemException,RapidException
	{
		FileObject newFile;

		newFile = fileObject.resolveFile( path );

		if( newFile == null )
		{
			throw new RapidException( "Could not change Directory to " + path );
		}

		// The path is taken even when the target is not a folder; then fileObject and the listing
		// stay on the old directory while getPath reports the new path.
		currentPath = newFile.getName().getPath();

		if( newFile.getType() == FileType.FOLDER )
		{
			fileObject = newFile;

			reload();
		}
	}

	/**Update this file browser from a set of FileSystems and a JobData.
	 * Reconnects when any variable used by the file system has changed.
	 **/
	public void update( FileSystemTable fileSystemTable, JobData jobData ) throws MyProxyException,FileSystemException,RapidException
	{
        try
        {
		    VariableAnalysis analysis = new VariableAnalysis( jobData );

            analysis.setInput( getFileSystemName() );

            Collection<String> variableCollection = analysis.getVariableNames();

            // The file-system name may itself contain variables; output 0 is its resolved form,
            // used as the table key, and an unknown key throws RapidException.
            AbstractFileSystem fileSystem = fileSystemTable.getFileSystem( analysis.getOutput(0) );

            variableCollection.addAll( fileSystem.getVariables() );

            //must redo everything!
            boolean isChanged = ( fileObject == null );

            // A different count means a variable was added or dropped, so the per-name loop is
            // skipped.
            isChanged |= variableCollection.size() != previousVariableMap.size();

            // Stops at the first difference. Example: a stored value u1 against a current u2 sets
            // isChanged; a value missing now or before also counts.
            for ( Iterator<String> variableIterator = variableCollection.iterator(); variableIterator.hasNext() && !isChanged;   )
            {
                String variableName = variableIterator.next();
                String previousVariable = previousVariableMap.get( variableName );
                String currentVariable = getVariable( jobData, variableName );

                if ( previousVariable == null || currentVariable == null )
                {
                    isChanged = true;
                }
                else
                {
                    isChanged |= !previousVariable.equals( currentVariable );
                }
            }

            if ( isChanged )
            {
                // If connect or reload throws, previousVariableMap keeps the old values, so the
                // next update sees the change again and retries.
                connect( fileSystem, jobData );
                reload();

				errorMessage = null;

                previousVariableMap.clear();
                for ( String name : variableCollection )
                {
                    previousVariableMap.put( name, getVariable( jobData, name ) );
                }
            }

            // Unlike getVariable, this lookup does not swallow RapidException; a missing path
            // variable ends in the error message.
            String pathVariable = jobData.getVariable( getPathVariableName() ).get();

            // A null path variable is filled with the current path; a differing one moves the
            // browser there first. When both match nothing happens, so a path written here is not
            // reapplied next time.
            if ( pathVariable == null || ! pathVariable.equals( getPath() ) )
            {
                if ( pathVariable != null )
                {
                    changeDir( pathVariable );
                }

                jobData.getVariable( getPathVariableName() ).put( currentPath );

				errorMessage = null;
            }
        }
        catch (MyProxyException exception )
        {
            // Both connection failures are reported as a credential problem; none of the three
            // declared exceptions leaves update.
            errorMessage = "Invalid username or password.";
        }
        catch (FileSystemException exception )
        {
            errorMessage = "Invalid username or password.";
        }
        catch (RapidException exception )
        {
            errorMessage = exception.getMessage();
        }
	}

    public List<String> getFiles()
    {
        return files;
    }

    public List<String> getDirectories()
    {
        return directories;
    }

    /**
     * The next update reconnects and reloads the lists.
     */
    public void clear()
    {
        fileObject = null;
        previousVariableMap.clear();
        directories.clear();
        files.clear();
    }

    /**
     * The value of a job variable, or null when the job data holds no variable of that name.
     */
    private static String getVariable( JobData jobData, String name )
    {
        try
        {
            return jobData.getVariable( name ).get();
        }
        catch ( RapidException ex )
        {
            return null;
        }
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String toString()
    {
        String result = "FileBrowser:\n";

        result += " FileSystem" + getFileSystemName();

        return result;
    }

    public String getFileSystemName()
    {
        return fileSystemName;
    }

    public void setFileSystemName(String fileSystemName)
    {
        this.fileSystemName = fileSystemName;
    }

    public String getPathVariableName()
    {
        return pathVariableName;
    }

    public void setPathVariableName(String pathVariableName)
    {
        this.pathVariableName = pathVariableName;
    }
}
