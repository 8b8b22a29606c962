/*
 * Files the GSS credential of a gsiftp file system in its FileSystemOptions and reads it back,
 * through one shared builder. GSIFTPClientFileSystem fetches the credential here when it
 * authenticates.
 */
package uk.ac.talrefen.rapid.vfs.gsiftp;

import org.apache.commons.vfs.FileSystemConfigBuilder;
import org.apache.commons.vfs.FileSystemOptions;
import org.ietf.jgss.GSSCredential;

/**
 * The options of a gsiftp file system: the GSS credential it authenticates with.
 */
public class GSIFTPFileSystemConfigBuilder extends FileSystemConfigBuilder
{
    private static final GSIFTPFileSystemConfigBuilder builder = new GSIFTPFileSystemConfigBuilder();

    private static final String CREDENTIAL = "credential";

    public static GSIFTPFileSystemConfigBuilder getInstance()
    {
        return builder;
    }

    public void setGSSCredential( FileSystemOptions opts, GSSCredential credential )
    {
        setParam( opts, CREDENTIAL, credential );
    }

    public GSSCredential getGSSCredential( FileSystemOptions opts )
    {
        return (GSSCredential) getParam( opts, CREDENTIAL );
    }

    /**
     * commons-vfs files each parameter under this class, so the credential belongs to the gsiftp
     * file system's options.
     */
    protected Class getConfigClass()
    {
        return GSIFTPClientFileSystem.class;
    }
}
