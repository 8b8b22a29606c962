package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;

/**
 * Used to create jobs of type Fork. Jobs are run using the ForkPlugin.
 */
public class ForkFactory extends AbstractBESFactory {

    private ForkProperties properties = new ForkProperties();

    public void setProperties(ForkProperties properties) {
        this.properties = properties;
    }

    public ForkProperties getProperties() {
        return properties;
    }

    public JobManager newInstance(Job job, FileSystemTable fileSystemTable) throws RapidException {

        // Perform file staging etc.
        BESJobManager besJobManager = new BESJobManager(job,fileSystemTable,properties);

        // Specify a plugin to execute the job
        String name = properties.getFileSystemName();
        ForkPlugin plugin = new ForkPlugin(job, fileSystemTable.getFileSystem(name), properties);
        besJobManager.setBESPlugin(plugin);

        return besJobManager;
    }

    @Override
    public String toString() {
        return "Fork";
    }

}
