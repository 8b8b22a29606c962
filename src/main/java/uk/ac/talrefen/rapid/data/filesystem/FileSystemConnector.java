/*
 * Wraps one lazily built Commons VFS file-system manager that resolves file-system URLs over ftp,
 * sftp, http, gsiftp and local files. Callers get the instance through getInstance, then connect
 * with an AbstractFileSystem, which fills per-connection options, such as the GSI-FTP credential,
 * before the manager resolves its URL.
 */
package uk.ac.talrefen.rapid.data.filesystem;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.impl.DefaultFileSystemManager;
import org.apache.commons.vfs.provider.ftp.FtpFileProvider;
import org.apache.commons.vfs.provider.http.HttpFileProvider;
import org.apache.commons.vfs.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs.provider.sftp.SftpFileProvider;
import org.globus.myproxy.MyProxyException;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.vfs.gsiftp.GSIFTPFileProvider;

/** The single instance of this class handles
 * remote file viewing over various protocols.
 */
public class FileSystemConnector
{
    /* Our connection to the system */
    private DefaultFileSystemManager fsManager = null;

    /** initialize and create the manager */
    private FileSystemConnector()
        throws FileSystemException
    {
        fsManager = new DefaultFileSystemManager();

		fsManager.addProvider("ftp",   new FtpFileProvider());
		fsManager.addProvider("sftp",  new SftpFileProvider());
		fsManager.addProvider("http",  new HttpFileProvider());
		fsManager.addProvider("gsiftp",new GSIFTPFileProvider());
		fsManager.addProvider("file",  new DefaultLocalFileProvider());

        // init must follow the provider registrations; the URL scheme passed to resolveFile
        // selects one of these providers.
        fsManager.init();
    }

	private static FileSystemConnector singleton = null;

	/**
	 * Synchronized so concurrent first calls build only one manager; a failing constructor leaves
	 * singleton null, so the next call tries again.
	 */
	public static synchronized FileSystemConnector getInstance() throws FileSystemException
	{
        if ( singleton == null )
		{
			singleton = new FileSystemConnector();
		}

		return singleton;
	}

	public FileObject connect( AbstractFileSystem fileSystem ) throws FileSystemException,MyProxyException,RapidException
	{
		FileObject result = null;

		FileSystemOptions options = new FileSystemOptions();

		fileSystem.addVFSOptions( options );

		result = fsManager.resolveFile( fileSystem.getURL(), options );

		return result;
	}

	public FileObject connect( AbstractFileSystem fileSystem, JobData table, int subJob ) throws FileSystemException,MyProxyException,RapidException
	{
        FileObject result = null;

		FileSystemOptions options = new FileSystemOptions();

		// Without job data the plain form of the options is used; otherwise variables are resolved
		// for the given sub-job.
		if ( table == null )
		{
		    fileSystem.addVFSOptions( options );
		}
		else
		{
		    fileSystem.addVFSOptions( options, table, subJob );
		}

		result = fsManager.resolveFile( fileSystem.getURL(), options );

		return result;
	}

	/**
	 * Closes every file system that the manager holds open.
	 */
	public void close()
	{
		// The singleton is not reset, so getInstance keeps returning this instance afterwards.
		fsManager.close();
	}

}
