/*
 * Contract for a table of jobs keyed by ID string, plus a single current job.
 */
package uk.ac.talrefen.rapid.data.job;

import java.util.List;

import uk.ac.talrefen.rapid.data.RapidException;

public interface JobTable {
	Job getJob();
	Job getJob(String jobid) throws RapidException;
	void addJob(Job job) throws RapidException;
	void deleteJob(String jobid) throws RapidException;
	int size();
	boolean exists(String id);
	List<Job> getJobList();
}
