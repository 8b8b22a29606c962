/*
 * Keeps one current job outside the table and files jobs by ID string in a TreeMap. addJob stores
 * the previous current job under its ID, read through JobIDValue.getJobID, before making the new
 * job current, so the newest job enters the table only when another job follows it. The table also
 * acts as its own comparator, ordering jobs newest first by date.
 */
package uk.ac.talrefen.rapid.data.job.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.impl.JobIDValue;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.data.job.JobTable;

public class JobTableImpl implements JobTable, Comparator<Job> {
	Map<String, Job> jobTable;
	Job currentJob = null;

	public JobTableImpl() {
		jobTable = new TreeMap<String, Job>();
	}

	public Job getJob() {
		return currentJob;
	}

	public Job getJob(String id) throws RapidException {
		Job result = jobTable.get(id);
		if (result == null) throw new RapidException("No job with ID " + id + "in Job table.");
		return result;
	}

	public void deleteJob(String id) throws RapidException {
		if (jobTable.remove(id) == null) {
			throw new RapidException("Could not remove job with id " + id + " because it does not exist!");
		}
	}

	public void addJob(Job newJob) throws RapidException {
		// put current job into job table
		if (currentJob != null) {
			Value jobID = currentJob.getJobID();
			if (jobID == null) throw new RapidException("Submit job BEFORE adding a new one to the table!");
			// An existing entry with the same ID string is replaced.
			jobTable.put(JobIDValue.getJobID(jobID), currentJob);
		}
		// set current with newJob
		currentJob = newJob;
	}

	public int size() {
		// Counts table entries, so the current job is not included.
		return jobTable.values().size();
	}

	// distinct jobs, newest first
	public List<Job> getJobList() {
		Collection<Job> jobCollection = jobTable.values();
		// The HashSet drops jobs stored more than once, as judged by Job equality, before sorting.
		List<Job> jobList = new Vector<Job>(new HashSet<Job>(jobCollection));
		Collections.sort(jobList, this);
		return jobList;
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Job job0, Job job1) {		
		// The arguments are swapped so that later dates sort first.
		return job1.getDate().compareTo(job0.getDate());
	}

	public boolean exists(String id) {
		return jobTable.containsKey(id);
	}
}
