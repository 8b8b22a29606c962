package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;

/**
 * Abstract Plugin to be extended that takes care of submitting and monitoring the job.
 */
public abstract class BESPlugin {


    private Job job = null;
    private JobData jobData = null;
    private AbstractFileSystem fileSystem = null;


    /**
     * Package-private, so subclasses must live in this package.
     */
    BESPlugin(Job job, AbstractFileSystem fileSystem) {
        this.job = job;
        this.fileSystem = fileSystem;
    }

    public void setJobData(JobData jobData) {
        this.jobData = jobData;
    }

    /**
     * Loops over all subjobs and calls doSubmit(int subjob) in the implementing class.
     * Stores the job ids of all of the subjobs via jobState.setRemoteJobID().
     * @throws RapidException if Job Data was not set or doSubmit in the implementing class fails to work.
     */

    public final synchronized void doSubmit() throws RapidException {
        // setJobData() must be called before submitting.
        if (jobData == null) {
            throw new RapidException("Job Data has not been set in plugin");
        }

        BESState jobState = (BESState) jobData.getState();

        final int numberOfSubJobs = jobData.getNumberOfSubJobs();

        String[] newSubJobIDArray = new String[numberOfSubJobs];

        try {
            for (int subJob = 0; subJob < numberOfSubJobs; subJob++) {

                // Each subjob is marked PLUGIN_SUBMITTED before it is submitted. The IDs are
                // stored even if one submission throws, so those already submitted are kept.
                jobState.setPluginState(subJob, BESState.PLUGIN_SUBMITTED);
                newSubJobIDArray[subJob] = doSubmit(subJob);

            }
        } finally {
            jobState.setRemoteJobID(newSubJobIDArray);
        }
    }

    /**
     *  doSubmit(int subjob) carries out the code to submit the subJob and
     *  returns a valid identifier for the (sub)job that it was given.
     *
     * @throws RapidException if plugin is unable to work correctly.
     * @param subJob Number of subJob that is currently being worked on
     * @return JobID of job submitted for a given subjob
     */

    protected abstract String doSubmit(int subJob) throws RapidException;


    /**
     * doCleanup method. Executed once all jobs have finished. Called after deletion of files to release resources taken up by submitted sbjobs.
     * @throws RapidException in case of plugin failure to work correctly.
     */

    protected abstract void doCleanUp() throws RapidException;


    /**
     * Update the status of a subjob that has been submitted during the "doSubmit" method.
     * Called before the target files are transferred.
     * @param subJob SubJob number to update 
     * @throws RapidException in case of inability to talk correctly to backend or plugin machinery
     */

    protected abstract void updateStatus(int subJob) throws RapidException;


    /**
     * Method to be called by the JobManager to trigger all Update Statuses for all subjobs.
     * Subjobs whose plugin state is already terminal (PLUGIN_FINISHED or PLUGIN_ERROR) are skipped.
     * @throws RapidException if Plugin fails to get data from Underlying Job Manager
     */

    public final void updateStatus() throws RapidException {

        // The state is re-read for every subjob. Subjobs in PLUGIN_FINISHED or PLUGIN_ERROR are
        // never polled again.
        for (int subJob = 0; subJob < getJobData().getNumberOfSubJobs(); subJob++) {
            BESState jobState = (BESState) jobData.getState();
            int currentState = jobState.getPluginState(subJob);
            if (currentState != BESState.PLUGIN_ERROR && currentState != BESState.PLUGIN_FINISHED)
                updateStatus(subJob);
        }
    }

    //*********************************************

    /**
     * Accessor method to get job
     * @return job
     */

    public Job getJob() {
        return job;
    }

    /**
     * Accessor method to get fileSystem
     * @return fileSystem
     */

    public AbstractFileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * Accessor method to get JobData
     * @return jobData
     */

    public JobData getJobData() {
        return jobData;
    }

    /**
     * @return a fixed description of the plugin.
     */
    
    public String toString() {
        String result = "BES Plugin: \n";


        return result;
    }
}
