/*
 * Keeps JobData objects in memory in a HashMap keyed by the job ID string from each object's
 * JobIDValue, and turns an unknown key into a RapidException on lookup and delete.
 */
package uk.ac.talrefen.rapid.jobdata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import uk.ac.talrefen.rapid.exception.RapidException;

public class JobDataTableImpl
        implements JobDataTable {
    Map<String,JobData> values = new HashMap<String,JobData>();

    public JobDataTableImpl() {
    }

    public JobData getJobData(String jobID)
            throws RapidException {
        JobData result = values.get(jobID);
        if (result == null) {
            throw new RapidException("No Job with job ID " + jobID + " in table");
        }
        return result;
    }

    public boolean exists(String jobID) {
        return values.containsKey(jobID);
    }

    public Set<String> getJobIDSet() {
        // Returns the map's live key view, so later adds and deletes show through it, and removing
        // a key from it removes that entry.
        return values.keySet();
    }

    /**
     * Deleting a job ID
     * @param jobID Job Id to be deleted
     */
    public void delete(String jobID)
            throws RapidException {
        // An unknown ID is reported as an error instead of being ignored.
        if (values.get(jobID) == null) {
            throw new RapidException(
                    "Could not find job with ID " + jobID + " in table when attempting to delete a job");
        } else {
            values.remove(jobID);
        }
    }

    public void addJobData(JobData jobData) {
        // The key comes from the object's own JobIDValue, which must be set; a second JobData with
        // the same ID replaces the first.
        values.put(jobData.getJobID().getJobID(), jobData);
    }

    /**
     * Print out list of jobs in the jobdata table
     * @return description of all jobs in the table
     */
    @Override
    public String toString() {
        String result = "\nJob Data Table\n";
        for (String jobID : values.keySet()) {
            // Each entry is appended through its own toString(), in HashMap order.
            result += values.get(jobID);
        }
        return result;
    }
}
