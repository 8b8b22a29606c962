/*
 * Declares a table of job queues keyed by queue name, each created with a JobManagerFactory. Job
 * managers are added or looked up through JobData, which also selects the queue that handles it.
 */
package uk.ac.talrefen.rapid.jobsubmission;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory;

public interface JobQueueTable {
	
	/**
	 * Registers a queue under the given name whose managers the given factory creates.
	 */
	public void addJobQueue(String queueName, JobManagerFactory jmFactory) throws RapidException;

	public JobManager addJobManager(JobData jobData) throws RapidException;

	public JobManager getJobManager(JobData jobData) throws RapidException;

	public JobQueue getJobQueue(String queueName) throws RapidException;

	/**
	 * The queue that the job's submission server value names for this job data.
	 */
	public JobQueue getJobQueue(JobData jobData) throws RapidException;
	
	public int size();
}
