/*
 * Builds the job managers for Sun Grid Engine jobs: each BESJobManager is given these properties
 * and a SunGridEnginePlugin bound to the file system that the properties name.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;

public class SunGridEngineFactory extends AbstractBESFactory {

    /**
     * Defaults are used until setProperties replaces this object; managers already created keep
     * the object they were given.
     */
    private SunGridEngineProperties properties = new SunGridEngineProperties();

    public void setProperties(SunGridEngineProperties properties) {
        this.properties = properties;
    }

    public SunGridEngineProperties getProperties() {
        return properties;
    }

    public JobManager newInstance(Job job, FileSystemTable fileSystemTable) throws RapidException {

        // Perform file staging etc.
        BESJobManager besJobManager = new BESJobManager(job,fileSystemTable,properties);

        // Specify a plugin to execute the job
        String name = properties.getFileSystemName();
        // The plugin runs on the file system whose name is stored in the properties, as looked up
        // in the table that is passed in.
        SunGridEnginePlugin plugin = new SunGridEnginePlugin(job, fileSystemTable.getFileSystem(name), properties);
        besJobManager.setBESPlugin(plugin);

        return besJobManager;
    }

    @Override
    public String toString () {
        return "Sun Grid Engine";
    }

}
