/*
 * Keeps the job managers for one job and its file system table, keyed by the job ID string of each
 * JobData. addJob creates a manager from the factory, binds the JobData to it and stores it.
 * getJob and removeJob look the manager up by the same ID and throw RapidException when none is
 * stored.
 */
package uk.ac.talrefen.rapid.jobsubmission.impl;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.JobQueue;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory;

public class JobQueueImpl implements JobQueue {

	private JobManagerFactory factory;
	private Map<String,JobManager> managerMap = new HashMap<String,JobManager>();
	/**
	 * Each manager the factory creates receives this same job and file system table.
	 */
	private Job job = null;
	private FileSystemTable fileSystemTable = null;
	
	public JobQueueImpl(final Job job, final FileSystemTable fileSystemTable, final JobManagerFactory factory){
		this.factory = factory;
		this.fileSystemTable = fileSystemTable;
		this.job = job;
	}
	
	@Override
	public JobManager addJob(final JobData jobData) throws RapidException {
		JobManager manager = factory.newInstance(job, fileSystemTable);
		manager.setJobData(jobData);
		// Adding a second JobData with an ID already present replaces the earlier manager without
		// any error.
		managerMap.put(jobData.getJobID().getJobID(), manager);
		return manager;
	}

	@Override
	public JobManager getJob(final JobData jobData) throws RapidException {
		String jobID = jobData.getJobID().getJobID();
		JobManager manager = managerMap.get(jobID);
		if ( manager == null ){
			String error = "No Job with job ID " + jobID;
			// The message uses factory.toString() to name the queue and then lists every stored
			// ID, each followed by " ; ".
			error = error + " in job queue " + factory.toString() + " when trying to get a job ";
			error = error + "IDs available: ";
			for ( String id : managerMap.keySet() ){
				error = error + id + " ; ";
			}
			throw new RapidException(error);
		}
		return manager;
	}

	@Override
	public void removeJob(final JobData jobData) throws RapidException {
		String jobID = jobData.getJobID().getJobID();
		JobManager manager = managerMap.get(jobID);
		if ( manager == null ){
			throw new RapidException(  "No Job with job ID " + jobID 
									  + " in Job Manager when trying to remove a job" );
		}
		// Removal only drops the map entry; no method is called on the removed manager.
		managerMap.remove(jobID);
	}

}
