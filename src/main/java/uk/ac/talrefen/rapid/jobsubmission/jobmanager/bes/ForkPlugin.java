package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.util.List;
import java.util.Vector;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;

/**
 * Runs each sub job in a ForkThread of its own, which writes a shell script and runs it on the
 * file system of the plugin. The threads keep the plugin states themselves.
 */
public class ForkPlugin extends BESPlugin {

    private ForkProperties properties;
    private List<ForkThread> threads = new Vector<ForkThread>();

    public ForkPlugin(Job job, AbstractFileSystem fileSystem, ForkProperties properties) {
        super(job, fileSystem);
        this.properties = properties;
    }

    /**
     * Starts the thread of the sub job.
     *
     * @return the sub job's own ID
     */
    @Override
    protected String doSubmit(int subJob) throws RapidException {
        ForkThread thread = new ForkThread(getJobData(), getJob(), subJob, getFileSystem(), properties);
        threads.add(thread);
        new Thread(thread).start();
        return getJobData().getJobID().getSubJobID(subJob);
    }

    /**
     * Nothing to ask: each thread sets the state of its sub job as it runs.
     */
    @Override
    protected void updateStatus(int subJob) throws RapidException {
    }

    /**
     * Each thread removes its script.
     */
    @Override
    protected void doCleanUp() throws RapidException {
        for (ForkThread thread : threads) {
            thread.doCleanUp();
        }
    }
}
