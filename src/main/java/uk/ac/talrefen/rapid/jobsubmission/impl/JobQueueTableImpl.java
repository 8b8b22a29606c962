/*
 * Maps queue names to job queues that each share the table's job template and file system table.
 * Calls that take job data pick the queue by resolving the template's submission server value for
 * that job data, then add, look up or fetch the job manager there.
 */
package uk.ac.talrefen.rapid.jobsubmission.impl;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.JobQueue;
import uk.ac.talrefen.rapid.jobsubmission.JobQueueTable;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory;

/**
 * The job queues by name. A job data goes to the queue that the job's submission server value
 * names for it.
 */
public class JobQueueTableImpl implements JobQueueTable {

	private Map<String,JobQueue> queueMap = new HashMap<String,JobQueue>();
	private Job job = null;
	private FileSystemTable fileSystemTable = null;

	public JobQueueTableImpl(final Job job, final FileSystemTable fileSystemTable) {
		this.job = job;
		this.fileSystemTable = fileSystemTable;
	}

	@Override
	public void addJobQueue(final String queueName, final JobManagerFactory jmFactory) throws RapidException {
		// A second queue with the same name replaces the first, and the jobs it held are no longer
		// reachable through this table.
		queueMap.put(queueName, new JobQueueImpl(job, fileSystemTable, jmFactory));
	}

	@Override
	public JobQueue getJobQueue(final String queueName) throws RapidException {
		JobQueue queue = queueMap.get(queueName);
		if ( queue == null ){
			throw new RapidException("No job queue named '" + queueName + "'");
		}
		return queue;
	}

	@Override
	public JobManager addJobManager(final JobData jobData) throws RapidException {
		return getJobQueue(jobData).addJob(jobData);
	}

	@Override
	public JobManager getJobManager(final JobData jobData) throws RapidException {
		return getJobQueue(jobData).getJob(jobData);
	}

	@Override
	public JobQueue getJobQueue(final JobData jobData) throws RapidException {
		// Resolved for sub-job 0 only, so every sub-job of a job goes to one queue; a server value
		// naming no queue throws from getJobQueue(String).
		return getJobQueue(job.getSubmissionServer().resolve(jobData, 0));
	}

	@Override
	public int size() {
		return queueMap.size();
	}
}
