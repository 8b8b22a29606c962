package uk.ac.talrefen.rapid.jobdata;

import java.util.Set;

import uk.ac.talrefen.rapid.exception.RapidException;

/**
 * JobDataTable is a table of JobData objects, keyed by job ID.
 */
public interface JobDataTable {
    /**
     * Get a JobData object from the jobtable
     * @param jobID Job handle
     * @return the Job Data for the job handle
     */
    JobData getJobData(String jobID)
        throws RapidException;

    /**
     * Get all the JobIDs stored in the JobDataTable
     *
     * @return a Set of Job IDs
     */
    public Set<String> getJobIDSet();


    /**
     * Test if the job exists
     * @param handle Job handle to test for
     * @return true if the job exists, otherwise false
     */
    boolean exists(String handle);

    /**
     * Remove a JobData element from the jobTable
     * @param handle Job handle for the job to remove
     * @throws RapidException
     */
    public void delete(String handle)
        throws RapidException;

    /**
     * Add JobData to the jobData table
     * @param jobData
     */
    void addJobData(JobData jobData);
}
