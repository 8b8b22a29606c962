package uk.ac.talrefen.rapid.data.browser;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;

/**The file browsers set up in this experiment.
 * There's one per FileSystem parameter; we allow only one
 * independent controlling parameter: the pathVariable.
 */
public interface FileBrowserTable
{
	/**
	 * Browsers are identified by their path variable name.
	 */
	public void addFileBrowser( FileBrowser fileBrowser) throws RapidException;

	public FileBrowser getFileBrowser( String name ) throws RapidException;

	/**
	 * Updates every registered browser against the same file systems and job data.
	 */
	public void update( FileSystemTable fileSystems, JobData data ) throws RapidException;
	
	public int size();

	public void clear();
}
