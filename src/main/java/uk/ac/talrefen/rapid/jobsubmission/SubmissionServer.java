/*
 * Declares a named job-submission endpoint at a URL: submit sends a Job with its FileSystemTable,
 * and monitor reports that job's state as text.
 */
package uk.ac.talrefen.rapid.jobsubmission;

import java.net.URL;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.data.job.Job;

public interface SubmissionServer {
	
	public void submit(Job job, FileSystemTable fileSystemTable) throws RapidException;
	
	public String monitor(Job job);
	
	public void setName( String name );
	
	public String getName();
	
	public void setURL( String url);
	
	public void setURL( URL url );

	public URL getURL();

}
