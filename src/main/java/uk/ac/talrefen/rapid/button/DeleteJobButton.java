/*
 * Deletes the jobs picked in a global variable: each selected item is reduced to a job ID, and an
 * ID still in the job data table is removed from that table, from its job queue and, when it is
 * persisted and a database is set up, from the database.
 */
package uk.ac.talrefen.rapid.button;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.GlobalVariables;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.JobDataTable;
import uk.ac.talrefen.rapid.persistence.JobPersistence;
import uk.ac.talrefen.rapid.value.Value;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;

/**
 * Deletes every job whose job or sub-job ID the selection holds, from the job data table, its
 * job queue and the database.
 */
public class DeleteJobButton extends Button {

    private String selection = null;

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void press(RapidData rapidData) throws RapidException {
        Value selected = GlobalVariables.getGlobalVariable(selection);
        JobDataTable jobDataTable = rapidData.getJobDataTable();
        for (int i = 0; i < selected.size(); i++) {
            String jobID = JobIDValue.getJobID(selected.get(i));
            // IDs no longer in the table are skipped, so a job selected twice, or through two of
            // its sub-jobs, is deleted only once.
            if (!jobDataTable.exists(jobID)) continue;
            // The job data is fetched before the table entry goes because the queue is then found
            // from it.
            JobData jobData = jobDataTable.getJobData(jobID);
            jobDataTable.delete(jobID);
            rapidData.getJobQueueTable().getJobQueue(jobData).removeJob(jobData);
            if (jobData.isDoPersist() && JobPersistence.getDbms() != null) JobPersistence.deleteJobData(jobData);
        }
    }
}
