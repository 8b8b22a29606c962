package uk.ac.talrefen.rapid.data.filesystem;

import java.util.Collection;
import java.util.Vector;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.globus.myproxy.MyProxyException;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;

/**
 * A file system named in the Rapid document: where it is (a commons-vfs URL), the options
 * commons-vfs needs to reach it, and, where it can, how to run a command on it.
 */
public abstract class AbstractFileSystem
{
    private String name = null;

    private String url = null;

    public String getName() { return name; }
    public void setName( String name ) { this.name = name; }

    public String getURL() { return url; }
    public void setURL( String url ) { this.url = url; }

    /**
     * Names of the job variables that the settings of this file system use; none by default.
     */
    public Collection<String> getVariables()
    {
        return new Vector<String>();
    }

    /**
     * Options without job data; nothing to add by default.
     */
    public void addVFSOptions( FileSystemOptions opts )
        throws FileSystemException,MyProxyException,RapidException
    {
    }

    /**
     * Options with the settings resolved for a sub-job of the job data.
     */
    public void addVFSOptions( FileSystemOptions opts, JobData table, int subJob )
        throws FileSystemException,MyProxyException,RapidException
    {
        addVFSOptions( opts );
    }

    /**
     * Runs a command on the machine of this file system and returns its standard output.
     */
    public String execute( String command, JobData table, int subJob ) throws RapidException
    {
        throw new RapidException( "File system " + getName() + " cannot run commands" );
    }
}
