/*
 * Builds a job manager for Condor. It takes the file system named in its CondorProperties from the
 * given table and creates a CondorPlugin for it, then attaches that plugin to a new BESJobManager
 * that shares the same job and properties.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;

public class CondorFactory extends AbstractBESFactory {

    private CondorProperties properties = new CondorProperties();

    public void setProperties(CondorProperties properties) {
        this.properties = properties;
    }

    public CondorProperties getProperties() {
        return properties;
    }

    public JobManager newInstance(Job job, FileSystemTable fileSystemTable) throws RapidException {

        // The name comes from the properties, so it should be set before newInstance is called.
        String name = properties.getFileSystemName();

        CondorPlugin plugin = new CondorPlugin(job, fileSystemTable.getFileSystem(name), properties);
        BESJobManager besJobManager = new BESJobManager(job, fileSystemTable, properties);

        besJobManager.setBESPlugin(plugin);

        return besJobManager;
    }

    @Override
    public String toString() {
        return "Condor";
    }
}
