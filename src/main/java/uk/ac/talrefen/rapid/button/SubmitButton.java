package uk.ac.talrefen.rapid.button;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.persistence.JobPersistence;

/**
 * Submits the current job data to its queue, starts a fresh job data for the next job and moves
 * to the next page.
 */
public class SubmitButton extends NavigateButton {

    public void press(RapidData rapidData) throws RapidException {
        JobData jobData = rapidData.getJobData();
        jobData.setUserName(rapidData.getUserName());
        rapidData.getJobDataTable().addJobData(jobData);
        if (jobData.isDoPersist()) JobPersistence.newJobData(jobData);
        rapidData.getJobQueueTable().addJobManager(jobData).runJob();
        rapidData.newJobData();
        super.press(rapidData);
    }
}
