package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.util.Set;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.globus.myproxy.MyProxyException;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemConnector;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.CreationFlag;
import uk.ac.talrefen.rapid.job.DataStage;
import uk.ac.talrefen.rapid.job.DataStageURL;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;
import uk.ac.talrefen.rapid.persistence.JobPersistence;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Job manager that implements the worker based on flexible plugins.
 */
public class BESJobManager extends JobManager {

    private String fileSystemName = null;

    private BESPlugin plugin = null;

    /**
     * The constructor does not set the plugin. setBESPlugin() must be called before runJob(),
     * because run() uses the plugin on its first line.
     */
    public BESJobManager(Job job, FileSystemTable fileSystemTable, BESProperties besProperties) {
        super(job, fileSystemTable);

        this.fileSystemName = besProperties.getFileSystemName();
    }

    /* Accessors and Mutators */

    public String getFileSystemName() {
        return fileSystemName;
    }

    public void setFileSystemName(String fileSystemName) {
        this.fileSystemName = fileSystemName;
    }

    public BESPlugin getBESPlugin() {
        return plugin;
    }

    public void setBESPlugin(BESPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Iterate over DataStages looking for those with a sourceURL to do the filetransfers from those sourceURLs to
     * either explicitly specified or generated working dir.
     *
     * @param fileSystem AbstractFileSystem with which to connect to the working dir (the remote file system)
     * @throws FileSystemException if can't contact source or destination file systems.
     * @throws MyProxyException    if can't contact MyProxy Server
     * @throws RapidException      general exception
     */

    private void doSourceFileTransfers(AbstractFileSystem fileSystem) throws FileSystemException, MyProxyException, RapidException {

        JobData jobData = getJobData();
        int fileTransfer;
        int numberOfFileTransfers;
        Set<String> dataStageSet = getJob().getDataStages();

        for (String dataStageName : dataStageSet) {
            DataStage dataStage = getJob().getDataStage(dataStageName);
            Value fileName = dataStage.getFileName();

            if (dataStage.existsSourceURL()) {
                DataStageURL dataStageURL = dataStage.getSourceURL();

                Value sourceFileSystemValue = dataStageURL.getFileSystem();
                Value sourcePathValue = dataStageURL.getPath();

                // Get the highest dimension
                numberOfFileTransfers = Math.max(sourceFileSystemValue.resolveSize(jobData), sourcePathValue.resolveSize(jobData));
                // The loop runs once per element of the largest of the three values. For example,
                // file system size 1, path size 3 and file name size 2 give transfers 0, 1 and 2.
                // The same index is passed to every resolve.
                numberOfFileTransfers = Math.max(numberOfFileTransfers, fileName.resolveSize(jobData));

                for (fileTransfer = 0; fileTransfer < numberOfFileTransfers; fileTransfer++) {

                    String sourceFileSystemName = dataStageURL.getFileSystem().resolve(jobData, fileTransfer);
                    AbstractFileSystem sourceFileSystem = getFileSystemTable().getFileSystem(sourceFileSystemName);

                    FileObject sourceFileObject = FileSystemConnector.getInstance().connect(sourceFileSystem, jobData, fileTransfer);

                    String sourcePath = dataStageURL.getPath().resolve(jobData, fileTransfer);
                    sourceFileObject = sourceFileObject.resolveFile(sourcePath);

                    FileObject destinationFileObject = FileSystemConnector.getInstance().connect(fileSystem, jobData, fileTransfer);
                    Value workingDirValue = getJob().getWorkingDir();
                    // If no working directory is set, files land relative to the connection's
                    // root.
                    if (workingDirValue.size() != 0) {
                        String workingDir = getJob().getWorkingDir().resolve(jobData, fileTransfer);
                        destinationFileObject = destinationFileObject.resolveFile(workingDir);
                    }

                    if (dataStage.getFileName().size() != 0) {
                        String resolvedFileName = dataStage.getFileName().resolve(jobData, fileTransfer);
                        destinationFileObject = destinationFileObject.resolveFile(resolvedFileName);
                    }

                    String creationFlag = dataStage.getCreationFlag().resolve(jobData, fileTransfer);
                    // Without the OVERWRITE flag, an existing destination file is left untouched
                    // and not copied over.
                    try {
                        if (!destinationFileObject.exists() || CreationFlag.OVERWRITE.toString().equals(creationFlag)) {
                            destinationFileObject.copyFrom(sourceFileObject, new AllFileSelector());
                        }
                    } finally {
                        // Both file objects are closed after every transfer rather than once per
                        // stage, a failed one too.
                        destinationFileObject.close();
                        sourceFileObject.close();
                    }

                }
            }
        }
    }

    /**
     * Iterate over DataStages looking for those with a targetURL to do the filetransfers from the
     * either explicitly specified or generated working dir to those targetURLs.
     *
     * @param fileSystem AbstractFileSystem with which to connect to the working dir (the remote file system)
     * @throws FileSystemException if can't contact source or destination file systems.
     * @throws MyProxyException    if can't contact MyProxy Server
     * @throws RapidException      general exception
     */

    private void doTargetFileTransfers(AbstractFileSystem fileSystem) throws FileSystemException, MyProxyException, RapidException {

        JobData jobData = getJobData();
        int fileTransfer;
        int numberOfFileTransfers;
        Set<String> dataStageSet = getJob().getDataStages();

        for (String dataStageName : dataStageSet) {
            DataStage dataStage = getJob().getDataStage(dataStageName);
            Value fileName = dataStage.getFileName();

            if (dataStage.existsTargetURL()) {
                DataStageURL dataStageURL = dataStage.getTargetURL();

                Value targetFileSystem = dataStageURL.getFileSystem();
                Value targetPath = dataStageURL.getPath();

                // Get the highest dimension
                numberOfFileTransfers = Math.max(targetFileSystem.resolveSize(jobData), targetPath.resolveSize(jobData));
                numberOfFileTransfers = Math.max(numberOfFileTransfers, fileName.resolveSize(jobData));

                for (fileTransfer = 0; fileTransfer < numberOfFileTransfers; fileTransfer++) {

                    FileObject sourceFileObject = FileSystemConnector.getInstance().connect(fileSystem, jobData, fileTransfer);

                    if (getJob().getWorkingDir().size() != 0) {
                        String workingDir = getJob().getWorkingDir().resolve(jobData, fileTransfer);
                        sourceFileObject = sourceFileObject.resolveFile(workingDir);
                    }

                    if (dataStage.getFileName().size() != 0) {
                        String resolvedFileName = dataStage.getFileName().resolve(jobData, fileTransfer);
                        sourceFileObject = sourceFileObject.resolveFile(resolvedFileName);
                    }

                    String destinationFileSystemName = dataStageURL.getFileSystem().resolve(jobData, fileTransfer);
                    AbstractFileSystem destinationFileSystem = getFileSystemTable().getFileSystem(destinationFileSystemName);
                    FileObject destinationFileObject = FileSystemConnector.getInstance().connect(destinationFileSystem, jobData, fileTransfer);

                    String destinationPath = dataStageURL.getPath().resolve(jobData, fileTransfer);
                    destinationFileObject = destinationFileObject.resolveFile(destinationPath);

                    // Stage-out copies regardless of whether the destination exists, replacing any
                    // existing target.
                    try {
                        destinationFileObject.copyFrom(sourceFileObject, new AllFileSelector());
                    } finally {
                        destinationFileObject.close();
                        sourceFileObject.close();
                    }

                }
            }
        }
    }

    /**
     * Iterate over DataStages looking for those with a deleteOnTermination flag set.
     *
     * @param fileSystem AbstractFileSystem to connect to
     * @throws FileSystemException if can't contact source or destination file systems.
     * @throws MyProxyException    if can't contact MyProxy Server
     * @throws RapidException      general exception
     */

    private void doCleanUp(AbstractFileSystem fileSystem) throws FileSystemException, MyProxyException, RapidException {

        JobData jobData = getJobData();
        int fileNumber;
        Set<String> dataStageSet = getJob().getDataStages();

        for (String dataStageName : dataStageSet) {
            DataStage dataStage = getJob().getDataStage(dataStageName);

            if (dataStage.isDeleteOnTermination()) {
                // The number of files to delete comes only from the file name value. This
                // connection is opened without JobData.
                int numberOfFiles = dataStage.getFileName().resolveSize(jobData);
                for (fileNumber = 0; fileNumber < numberOfFiles; fileNumber++) {
                    FileObject fileObject = FileSystemConnector.getInstance().connect(fileSystem);

                    if (getJob().getWorkingDir().size() != 0) {
                        String workingDir = getJob().getWorkingDir().resolve(jobData, fileNumber);
                        fileObject = fileObject.resolveFile(workingDir);
                    }

                    if (dataStage.getFileName().size() != 0) {
                        String resolvedFileName = dataStage.getFileName().resolve(jobData, fileNumber);
                        fileObject = fileObject.resolveFile(resolvedFileName);
                    }
                    if (fileObject.exists()) {
                        fileObject.delete(new AllFileSelector());
                    }
                    fileObject.close();
                }
            }
        }

        // Plugin clean-up runs only after the marked files are deleted, and is skipped when no
        // plugin is set.
        if (plugin != null) {
            plugin.doCleanUp();
        }
    }

    /**
     * Monitor the status of an executing Job.
     *
     * @return Value summarising status of services
     */

    @Override
    public Value monitor() {
        // This requires JobData whose state is a BESState. run() ensures that when it starts.
        BESState jobState = (BESState) getJobData().getState();
        return jobState.getMessage();
    }

    /**
     * Manage BES Jobs. From STAGE_IN run it submits and monitors the job, and issues STAGE_OUT.
     */

    @Override
    public void run() {

        // The plugin needs the JobData before doSubmit(), which throws if none is set.
        getBESPlugin().setJobData(getJobData());

        // An existing state is reused, so the loop resumes from whatever state is stored. For
        // example, a stored MONITOR state goes straight back to monitoring.
        if (getJobData().getState() == null) {
            getJobData().setState(new BESState());
        }

        BESState jobState = (BESState) getJobData().getState();

        try {
            AbstractFileSystem fileSystem = getFileSystemTable().getFileSystem(getFileSystemName());

            // FINISHED and ERROR are terminal
            while (jobState.getState() < BESState.FINISHED) {

                // The states run in order: START, SOURCE (stage in), EXECUTE (submit), MONITOR,
                // TARGET (stage out), CLEAN (clean up), FINISHED. ERROR is the error state. Each
                // step sets the next state only after its work succeeds.
                switch (jobState.getState()) {

                    case BESState.START:
                        jobState.setState(BESState.SOURCE);
                        break;

                    case BESState.SOURCE:
                        // Do StageIn FileTransfers
                        doSourceFileTransfers(fileSystem);
                        jobState.setState(BESState.EXECUTE);
                        break;

                    case BESState.EXECUTE:
                        // Submit the Job
                        plugin.doSubmit();
                        jobState.setState(BESState.MONITOR);
                        break;

                    case BESState.MONITOR:
                        // Monitor the Job

                        boolean done = false;
                        jobState.setPluginActive(true);
                        while (!done) {
                            try {
                                // The loop sleeps before the first status update, so results are
                                // polled every 2 seconds.
                                Thread.sleep(2000);
                                plugin.updateStatus();
                                done = jobState.pluginDone();
                            } catch (InterruptedException ex) {
                                done = true;
                                jobState.setState(BESState.ERROR, "Submission thread was interrupted: " + ex.getMessage());
                                jobState.setPluginActive(false);
                                // Returning here skips the persistence call below, so the
                                // interrupted ERROR state is not persisted in this method.
                                return;
                            }
                        }
                        if (jobState.pluginError())
                            jobState.setState(BESState.ERROR);
                        else {
                            jobState.setPluginActive(false);
                            jobState.setState(BESState.TARGET);
                        }
                        break;

                    case BESState.TARGET:
                        // Do StageOut FileTransfers
                        doTargetFileTransfers(fileSystem);
                        jobState.setState(BESState.CLEAN);
                        break;

                    case BESState.CLEAN:
                        // Delete all Marked files.
                        doCleanUp(fileSystem);
                        jobState.setState(BESState.FINISHED);
                        break;

                    default:
                        // Unknown State - should never get here.
                        jobState.setState(BESState.ERROR, "Unknown State");
                        break;
                }
                // When persistence is enabled, the state is persisted after every transition. This
                // includes the ERROR state, which the default case sets before the loop ends.
                if (getJobData().isDoPersist()) {
                    JobPersistence.updateJobData(getJobData());
                }
            }
            return;

        } catch (FileSystemException ex) {
                // Failures set the ERROR state and end the thread. Runtime exceptions are not caught.
                jobState.setState(BESState.ERROR, "ERROR in accessing filesystem. Cause: " + ex.getMessage());
        } catch (MyProxyException ex) {
                jobState.setState(BESState.ERROR, "ERROR obtaining MyProxy credentials. Cause: " + ex.getMessage());
        } catch (RapidException ex) {
                jobState.setState(BESState.ERROR, "General Error "+ ex.getMessage());
        }
        // Only a failure caught above gets here. Its ERROR state is persisted like every other
        // state.
        if (getJobData().isDoPersist()) {
            try {
                JobPersistence.updateJobData(getJobData());
            } catch (RapidException ex) {
                // The job keeps its ERROR state and message in memory.
            }
        }
    }

}
