package uk.ac.talrefen.rapid.vfs.gsiftp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemConfigBuilder;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs.provider.HostFileNameParser;
import org.globus.gsi.gssapi.GlobusGSSContextImpl;

/**
 * A commons-vfs provider for gsiftp:// URLs: GridFTP servers reached with jglobus's
 * GridFTPClient, authenticated with the GSS credential of the file system options.
 */
public class GSIFTPFileProvider extends AbstractOriginatingFileProvider
{
    /** The GridFTP port */
    public static final int DEFAULT_PORT = 2811;

    static final Collection capabilities = Collections.unmodifiableCollection( Arrays.asList( new Capability[]
    {
        Capability.CREATE, Capability.DELETE, Capability.GET_TYPE, Capability.LIST_CHILDREN,
        Capability.READ_CONTENT, Capability.WRITE_CONTENT, Capability.GET_LAST_MODIFIED, Capability.URI
    } ) );

    static
    {
        // jglobus offers only TLSv1 and SSLv3, which Java and current GridFTP and MyProxy servers
        // refuse: it speaks TLSv1.2 instead.
        try
        {
            Field field = GlobusGSSContextImpl.class.getDeclaredField( "ENABLED_PROTOCOLS" );
            field.setAccessible( true );
            Arrays.fill( (String[]) field.get( null ), "TLSv1.2" );
        }
        catch ( ReflectiveOperationException ex )
        {
            throw new ExceptionInInitializerError( ex );
        }
    }

    public GSIFTPFileProvider()
    {
        super();
        setFileNameParser( new HostFileNameParser( DEFAULT_PORT ) );
    }

    protected FileSystem doCreateFileSystem( FileName name, FileSystemOptions opts ) throws FileSystemException
    {
        return new GSIFTPClientFileSystem( name, opts );
    }

    public FileSystemConfigBuilder getConfigBuilder()
    {
        return GSIFTPFileSystemConfigBuilder.getInstance();
    }

    public Collection getCapabilities()
    {
        return capabilities;
    }
}
