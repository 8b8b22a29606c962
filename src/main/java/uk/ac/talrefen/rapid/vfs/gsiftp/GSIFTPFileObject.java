/*
 * Maps commons-vfs file operations on one path onto GridFTP commands, sent through the client that
 * the owning GSIFTPClientFileSystem holds. Each operation is a lambda passed to call. call holds
 * the file system's monitor for the whole exchange, so the shared connection carries one command
 * or transfer at a time, and it drops the connection after an IOException so that the next call
 * reconnects. Listing, reading and writing first open a data channel. Contents pass whole through
 * in-memory byte arrays, so a read is complete before its stream is returned, and a write reaches
 * the server only when its stream is closed.
 */
package uk.ac.talrefen.rapid.vfs.gsiftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.AbstractFileObject;
import org.globus.ftp.DataSinkStream;
import org.globus.ftp.DataSourceStream;
import org.globus.ftp.GridFTPClient;
import org.globus.ftp.MlsxEntry;
import org.globus.ftp.exception.ServerException;

/**
 * A file or folder on a GridFTP server. Contents are read and written whole through the file
 * system's client.
 */
public class GSIFTPFileObject extends AbstractFileObject
{
    /**
     * Kept with its own type because getClient and reset are reached through it, and because it is
     * the monitor that call locks.
     */
    private final GSIFTPClientFileSystem fileSystem;

    protected GSIFTPFileObject( FileName name, GSIFTPClientFileSystem fileSystem )
    {
        super( name, fileSystem );
        this.fileSystem = fileSystem;
    }

    /** What every operation does on the client. */
    private interface Operation<T>
    {
        T run( GridFTPClient client, String path ) throws Exception;
    }

    /**
     * getClient and reset are synchronized on the same object, so holding it here stops other file
     * objects from using or replacing the client in the middle of an exchange. Only an IOException
     * resets the connection; any other exception passes through and the client is kept.
     */
    private <T> T call( Operation<T> operation ) throws Exception
    {
        synchronized ( fileSystem )
        {
            try
            {
                return operation.run( fileSystem.getClient(), getName().getPath() );
            }
            catch ( IOException ex )
            {
                fileSystem.reset();
                throw ex;
            }
        }
    }

    /** Readies a data channel for the next transfer. */
    private static void openData( GridFTPClient client ) throws Exception
    {
        // Before each data transfer the server is put into passive mode, and the client then
        // connects to the address it returned.
        client.setPassive();
        client.setLocalActive();
    }

    protected FileType doGetType() throws Exception
    {
        return call( ( client, path ) -> {
            try
            {
                // Only an MLST type of file gives FILE, and every other type gives FOLDER. A
                // ServerException, such as for a path that is not there, gives IMAGINARY.
                String type = client.mlst( path ).get( MlsxEntry.TYPE );
                return MlsxEntry.TYPE_FILE.equals( type ) ? FileType.FILE : FileType.FOLDER;
            }
            catch ( ServerException ex )
            {
                return FileType.IMAGINARY;
            }
        } );
    }

    protected String[] doListChildren() throws Exception
    {
        return call( ( client, path ) -> {
            openData( client );
            Vector<String> names = new Vector<String>();
            for ( Object entry : client.mlsd( path ) )
            {
                String type = ( (MlsxEntry) entry ).get( MlsxEntry.TYPE );
                // The current-folder and parent entries that MLSD returns are left out, so only
                // real children are named.
                if ( !MlsxEntry.TYPE_CDIR.equals( type ) && !MlsxEntry.TYPE_PDIR.equals( type ) )
                {
                    names.add( ( (MlsxEntry) entry ).getFileName() );
                }
            }
            return names.toArray( new String[ names.size() ] );
        } );
    }

    protected long doGetContentSize() throws Exception
    {
        return call( ( client, path ) -> client.getSize( path ) );
    }

    protected long doGetLastModifiedTime() throws Exception
    {
        return call( ( client, path ) -> client.getLastModified( path ).getTime() );
    }

    protected InputStream doGetInputStream() throws Exception
    {
        return call( ( client, path ) -> {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            openData( client );
            client.get( path, new DataSinkStream( content ), null );
            return new ByteArrayInputStream( content.toByteArray() );
        } );
    }

    /**
     * The content is sent to the server when the stream is closed.
     */
    protected OutputStream doGetOutputStream( boolean append ) throws Exception
    {
        return new ByteArrayOutputStream()
        {
            public void close() throws IOException
            {
                try
                {
                    call( ( client, path ) -> {
                        openData( client );
                        // append is passed on to put, so an appending write adds the buffer to the
                        // existing content.
                        client.put( path, new DataSourceStream( new ByteArrayInputStream( toByteArray() ) ), null, append );
                        return null;
                    } );
                }
                catch ( IOException ex )
                {
                    throw ex;
                }
                catch ( Exception ex )
                {
                    throw new IOException( ex.getMessage(), ex );
                }
            }
        };
    }

    protected void doDelete() throws Exception
    {
        call( ( client, path ) -> {
            // If getType has to ask the server, its nested call takes the same monitor again,
            // which Java's reentrant locks allow.
            if ( getType() == FileType.FOLDER )
            {
                client.deleteDir( path );
            }
            else
            {
                client.deleteFile( path );
            }
            return null;
        } );
    }

    protected void doCreateFolder() throws Exception
    {
        call( ( client, path ) -> {
            client.makeDir( path );
            return null;
        } );
    }
}
