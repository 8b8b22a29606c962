package uk.ac.talrefen.rapid.util;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import uk.ac.talrefen.rapid.jobdata.JobDataTable;

/**
 * Utility functions for job data tables
 */
public class JobTableUtil {

    /**
     * Gets an ordered collection of job ids contained in JobTable.
     * The oldest to newest order is determined by the date of each job's data.
     *
     * @return Collection of job ids
     */
    public static List<String> getOrderedJobIDs( JobDataTable jobDataTable ) {
        Set<String> jobIDSet = jobDataTable.getJobIDSet();
        // Copies the IDs into a new list so the table's own set is never reordered.
        List<String> jobIDList = new Vector<String>( jobIDSet );
        // Collections.sort is stable, so jobs with equal dates keep their set iteration order.
        Collections.sort( jobIDList, new JobIDComparator(jobDataTable) );
        return jobIDList;
    }
}
