package uk.ac.talrefen.rapid.jobsubmission.jobmanager;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;

/**
 * Create instances of JobManagers for given Job objects.
 * Instances of this object receive a Job instance and create a corresponding JobManager which can later
 * be used to monitor job execution.
 */
public interface JobManagerFactory {
    /**
     * Take a Job and create a corresponding JobManager.
     *
     * @param job             the Job to create a JobManager for.
     * @param fileSystemTable FileSystemTable used to look up filesystems by job manager
     * @return a newly initialised JobManager.
     * @throws RapidException
     */
    public JobManager newInstance(Job job, FileSystemTable fileSystemTable) throws RapidException;
}
