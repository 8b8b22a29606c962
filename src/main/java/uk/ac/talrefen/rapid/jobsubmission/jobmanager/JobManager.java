package uk.ac.talrefen.rapid.jobsubmission.jobmanager;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Abstract JobManager to be extended for different ways to execute a job.
 * Extending classes typically define how to submit jobs on the underlying execution hosts.
 * Instances are lightweight and only exist to contain a reference to a Job and a monitor() method.
 */
public abstract class JobManager implements Runnable {

    private Job job;
    private FileSystemTable fileSystemTable;
    private JobData jobData;

    public abstract Value monitor();

    public JobManager(Job job, FileSystemTable fileSystemTable) {
        this.job = job;
        this.fileSystemTable = fileSystemTable;
    }

    /* Accessors and Mutators */

    public final void setJobData(JobData jobData) {
        this.jobData = jobData;
    }

    public final JobData getJobData() {
        return jobData;
    }

    public FileSystemTable getFileSystemTable() {
        return fileSystemTable;
    }

    public Job getJob() {
        return job;
    }

    /**
     * Start a job.
     *
     * @throws RapidException if no JobData was pushed down prior to call
     */

    public void runJob() throws RapidException {

        // runJob() may only be called after setJobData(); it fails before finalising anything or
        // starting a thread.
        if (jobData == null) {
            throw new RapidException("No Job Data Set when running job");
        }

        // The data is finalised against the job before the thread starts, so run() only ever sees
        // finalised JobData. Each call starts a new thread running this same instance.
        jobData.finalise(job);

        Thread thread = new Thread(this);
        thread.start();
    }
}
