package uk.ac.talrefen.rapid.vfs.gsiftp;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.provider.AbstractFileSystem;
import org.apache.commons.vfs.provider.GenericFileName;
import org.globus.ftp.GridFTPClient;
import org.globus.ftp.Session;

/**
 * One GridFTP server, reached through one authenticated GridFTPClient that its file objects share.
 */
public class GSIFTPClientFileSystem extends AbstractFileSystem
{
    private GridFTPClient client = null;

    protected GSIFTPClientFileSystem( FileName rootName, FileSystemOptions opts )
    {
        super( rootName, null, opts );
    }

    /**
     * The connected client; the connection is opened on first use and again after a failure.
     */
    synchronized GridFTPClient getClient() throws IOException
    {
        if ( client == null )
        {
            GenericFileName root = (GenericFileName) getRootName();
            try
            {
                GridFTPClient newClient = new GridFTPClient( root.getHostName(), root.getPort() );
                newClient.setClientWaitParams( 60000, 50 );
                newClient.authenticate( GSIFTPFileSystemConfigBuilder.getInstance().getGSSCredential( getFileSystemOptions() ) );
                newClient.setType( Session.TYPE_IMAGE );
                client = newClient;
            }
            catch ( Exception ex )
            {
                throw new FileSystemException( "Cannot connect to " + root.getURI() + " : " + ex.getMessage(), ex );
            }
        }
        return client;
    }

    /**
     * Drops the connection after an error, so that the next use opens a new one.
     */
    synchronized void reset()
    {
        try
        {
            if ( client != null ) client.close( true );
        }
        catch ( Exception ex )
        {
            // the connection is gone either way
        }
        client = null;
    }

    protected void doCloseCommunicationLink()
    {
        reset();
    }

    protected FileObject createFile( FileName name )
    {
        return new GSIFTPFileObject( name, this );
    }

    protected void addCapabilities( Collection caps )
    {
        caps.addAll( GSIFTPFileProvider.capabilities );
    }
}
