/*
 * Describes an FTP-style server whose user name and password may contain $references: getVariables
 * lists the names they use, and addVFSOptions expands them against the job data for a sub-job and
 * sets a static user authenticator on the commons-vfs options.
 */
package uk.ac.talrefen.rapid.data.filesystem.impl;

import java.util.Collection;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.auth.StaticUserAuthenticator;
import org.apache.commons.vfs.impl.DefaultFileSystemConfigBuilder;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;

/** An FTP or SFTP server reached with a user name and password, which may hold $variables. */
public class FTPFileSystem extends AbstractFileSystem
{
    private String username = null;

    private String password = null;

    public void setUsername( String username ) { this.username = username; }
    public void setPassword( String password ) { this.password = password; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }

    /**
     * Variable names referenced in the username and password.
     */
    public Collection<String> getVariables()
    {
        // No job data is needed just to find names; a fresh collection is returned for the
        // username, so the password names can be added to it.
        VariableAnalysis analysis = new VariableAnalysis( null );
        analysis.setInput( username );
        Collection<String> result = analysis.getVariableNames();
        analysis.setInput( password );
        result.addAll( analysis.getVariableNames() );
        return result;
    }

    public void addVFSOptions( FileSystemOptions opts ) throws FileSystemException,RapidException
    {
        // Without job data every reference stays as written, so $user is passed on as the literal
        // text $user.
        addVFSOptions( opts, null, 0 );
    }

    /**
     * Hands the user name and password, resolved for the sub-job, to commons-vfs; without job
     * data they are used as written.
     */
    public void addVFSOptions( FileSystemOptions opts, JobData table, int subJob )
        throws FileSystemException,RapidException
    {
        if ( username == null )
        {
            // Without a username no authenticator is set and the options are left as they were.
            return;
        }
        VariableAnalysis analysis = new VariableAnalysis( table );
        analysis.setInput( username );
        String resolvedUsername = analysis.getOutput( subJob );
        analysis.setInput( password );
        // A null password expands to an empty string, since the analysis of null input yields one
        // empty text part.
        DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator( opts, new StaticUserAuthenticator( null, resolvedUsername, analysis.getOutput( subJob ) ) );
    }

    public String toString()
    {
        // The password is left out of the text.
        return "FTP SERVER\ndescription " + getName() + "\nURL: " + getURL() + "\nusername: " + username + "\n";
    }
}
