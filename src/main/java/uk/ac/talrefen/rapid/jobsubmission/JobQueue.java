/*
 * Declares a queue of job managers addressed by JobData: adding a job yields its manager, which
 * can later be fetched again or removed.
 */
package uk.ac.talrefen.rapid.jobsubmission;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;

public interface JobQueue {
	
	public JobManager addJob(JobData jobData) throws RapidException;
	
	public JobManager getJob(JobData jobData) throws RapidException;
	
	public void removeJob(JobData jobData) throws RapidException;
	
}
