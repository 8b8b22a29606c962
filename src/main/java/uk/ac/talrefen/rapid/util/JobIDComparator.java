package uk.ac.talrefen.rapid.util;

import java.util.Comparator;

import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.JobDataTable;

/**
 * Sorts JobData IDs in date order. The older ID is
 * assumed to be less than the newer.
 */
public class JobIDComparator implements Comparator<String> {

    private JobDataTable table = null;

    public JobIDComparator( JobDataTable table ) {
        this.table = table;
    }

    public int compare( String jobId1, String jobId2 ) {
        try {
            JobData data1 = table.getJobData(jobId1);
            JobData data2 = table.getJobData(jobId2);
            return data1.getDate().compareTo( data2.getDate() );
        } catch ( Exception ex ) {
            // Any lookup failure, including a null job or date, makes the two IDs compare as
            // equal.
            return 0;
        }
    }

}
