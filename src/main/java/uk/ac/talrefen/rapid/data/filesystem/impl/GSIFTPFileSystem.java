/*
 * Describes a GSI-FTP server reached with a credential obtained from a MyProxy server using a
 * username and password. Both may contain job variables: getVariables reports their names so a
 * browser can tell when to reconnect, and addVFSOptions resolves them for a sub-job before
 * fetching the credential. The fetched credential is cached and put into the VFS options for every
 * later connection.
 */
package uk.ac.talrefen.rapid.data.filesystem.impl;

import java.util.Collection;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.globus.myproxy.MyProxy;
import org.globus.myproxy.MyProxyException;
import org.ietf.jgss.GSSCredential;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;
import uk.ac.talrefen.rapid.vfs.gsiftp.GSIFTPFileSystemConfigBuilder;

/**Information for a specific GSI-FTP server */
public class GSIFTPFileSystem extends AbstractFileSystem
{

    private String username;

    private String password;

    private int myProxyPort;

    /**
     * Requested lifetime passed to MyProxy for each fetched credential.
     */
    private static final int LIFETIME = 99999;

    /**
     * Cached after the first fetch and reused until replaced through setProxyCertificate.
     */
    private GSSCredential proxyCertificate;

    private String myProxyURL;

    public GSIFTPFileSystem()
    {
        super();
        username = "";
        password = "";
        myProxyURL = "";
        myProxyPort = MyProxy.DEFAULT_PORT;
        proxyCertificate = null;
    }

    public void setUsername( String username ) { this.username = username; }
    public void setPassword( String password ) { this.password = password; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }

    public Collection<String> getVariables()
    {
        Collection<String> result;

    	// Passes null job data because only the names are read; names from the username come
    	// first, then those from the password.
    	VariableAnalysis analysis = new VariableAnalysis( null );
        analysis.setInput( username );
        result = analysis.getVariableNames();
        analysis.setInput( password );
        result.addAll( analysis.getVariableNames() );
        return result;
    }

    public void addVFSOptions( FileSystemOptions opts )
        throws FileSystemException,MyProxyException,RapidException
    {
        // Without job data the stored username and password are used as written.
        addVFSOptions( opts, null, 0 );
    }

    public void addVFSOptions( FileSystemOptions opts, JobData table, int subJob )
        throws FileSystemException,MyProxyException,RapidException
    {
		//if we have no certificate yet, fetch a proxy from MyProxy

        if ( getProxyCertificate() == null && getMyProxyURL() != null )
        {
            // Runs only when no credential is cached, so a later change of username, password or
            // their variables does not fetch a new one.
            MyProxy myproxy = new MyProxy();

            myproxy.setHost(getMyProxyURL());
            myproxy.setPort(getMyProxyPort());
            // The username and password are resolved for the sub-job before the request; a failed
            // request throws MyProxyException and leaves no credential cached, so the next connect
            // tries again.
            setProxyCertificate( myproxy.get(getResolvedUsername( table,subJob ), getResolvedPassword(table,subJob ),LIFETIME) );
        }

        // Without a credential the options are left unchanged.
        if ( getProxyCertificate() != null )
        {
            GSIFTPFileSystemConfigBuilder.getInstance().setGSSCredential(opts, getProxyCertificate() );
        }
    }

    private String getResolvedPassword( JobData table, int subJob )
        throws RapidException
    {
        if ( table == null )
        {
            return password;
        }
        else
        {
            // Variables in the password are replaced with their values for this sub-job.
            VariableAnalysis analysis = new VariableAnalysis(table);

            analysis.setInput(password);

            return analysis.getOutput(subJob);
        }
    }

    private String getResolvedUsername( JobData table, int subJob )
        throws RapidException
    {
        if ( table == null )
        {
            return username;
        }
        else
        {
            VariableAnalysis analysis = new VariableAnalysis( table );

            analysis.setInput( username );

            return analysis.getOutput( subJob );
        }
    }

    public String getMyProxyURL() throws RapidException { return myProxyURL; }
    public void setMyProxyURL(String myProxyURL) { this.myProxyURL = myProxyURL; }
    public int getMyProxyPort() throws RapidException { return myProxyPort; }
    public void setMyProxyPort(int myProxyPort) { this.myProxyPort = myProxyPort; }
    /**
     * Throws NumberFormatException for text that is not a decimal integer.
     */
    public void setMyProxyPort(String myProxyPort) { this.myProxyPort = Integer.parseInt(myProxyPort); }
    public GSSCredential getProxyCertificate() { return proxyCertificate; }
    public void setProxyCertificate(GSSCredential proxyCertificate) { this.proxyCertificate = proxyCertificate; }

    public String toString()
    {
        String result = "";

        result +=  "GSIFTP SERVER\n";
        result += "description " + getName() + "\n";
		result += "URL: " + getURL() + "\n";

        try
        {
            result += "myproxyhost: " + getMyProxyURL() + "\n";
            result += "myproxyport: " + getMyProxyPort() + "\n";
            result += "username: " + getUsername() + "\n";
            // The password is masked; a null password prints as null.
            result += "password: " + ( getPassword() == null ? null : "********" ) + "\n";
        }
        catch( RapidException ex )
        {
            // If a getter throws, the remaining fields are skipped and the message is appended
            // instead.
            result += "Invalid authentication parameters: " + ex.getMessage();
        }

        return result;
    }
}
