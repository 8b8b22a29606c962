package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.globus.myproxy.MyProxyException;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemConnector;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.EnvironmentVariable;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.value.Value;

/**
 * The CondorPlugin is used to submit jobs to Condor. The actual
 * submission is carried out by writing a Condor submit file
 * to the filesystem associated with the plugin and running a
 * condor_submit command on that filesystem. If a working directory
 * is specified in the program description the submit file is
 * written there.
 *
 * All the Condor properties are set when the CondorPlugin is
 * created. The properties can include: the location of Condor bin
 * directory; the Condor submit file to use; the name of the file system
 * associated with this plugin.
 *
 */
public class CondorPlugin extends BESPlugin {

    private CondorProperties properties;
    private List<FileObject> submissionFiles = new ArrayList<FileObject>();

    /**
     * Create an instance of the CondorPlugin to run the given Job using the
     * FileSystem specified in the CondorProperties object. A Condor submit file will be
     * written using the SubmitFileLines parameter stored in the properties.
     * 
     * @param job The job to run
     * @param fileSystem The file system associated with this task, e.g. the file system for which a condor_q command must be run
     * @param properties Contains among others: Bin Directory (e.g. $CONDOR_HOME/bin); Submit File Name; Lines for condor submit file
     */
    public CondorPlugin(Job job, AbstractFileSystem fileSystem, CondorProperties properties) {
        super(job, fileSystem);
        this.properties = properties;
    }

    /**
     * Submits the job to the Condor resource associated with this plugin and
     * returns the Condor Job ID. A Condor submit file will be generated and
     * then condor_submit will be used to run the file.
     * 
     * @return BES Job ID (Condor Job ID)
     * @throws RapidException
     */
    @Override
    public String doSubmit(int subJob) throws RapidException {

        try {

            FileObject submitFileObject;

            submitFileObject = FileSystemConnector.getInstance().connect(getFileSystem(), getJobData(),subJob);

            Value workingDirValue = getJob().getWorkingDir();

            // Will put the submit file in the correct directory
            if (workingDirValue.size()!= 0) {
                submitFileObject = submitFileObject.resolveFile(workingDirValue.resolve(getJobData(),subJob));
            }

            String subJobID = getJobData().getJobID().getSubJobID(subJob);
            submitFileObject = submitFileObject.resolveFile(properties.getSubmitFileName() + subJobID);

            // It turns out that resolveFile doesn't actually create the file!
            submitFileObject.createFile();
            FileContent submitFileContent = submitFileObject.getContent();
            OutputStream out = submitFileContent.getOutputStream();
            try {
                out.write(this.generateSubmitFile(subJob).getBytes());
            } finally {
                out.close();
            }


            // Submit the job to condor
            String command = "";
            // Only include export if one is specified in properties
            if (properties.getCondorConfig() != null) {
                command += "export CONDOR_CONFIG=" + properties.getCondorConfig() + "; ";
            }
            command += "export PATH=$PATH:"+ properties.getBinDirectory() + "; ";
            command += properties.getBinDirectory() + "/" + CondorProperties.condorSubmit
                    + " " + submitFileObject.getName().getPath();

            submissionFiles.add(submitFileObject);
            String result = getFileSystem().execute(command,getJobData(),subJob);

            return getJobID(result);
        } catch (IOException ex) {
            throw new RapidException("Error connecting to filesystem "
                    + getFileSystem().getName()
                    + " : cause " + ex.getMessage());
        } catch (MyProxyException ex) {
            throw new RapidException("Unable to get MyProxy credential for filesystem "
                    + getFileSystem().getName()
                    + " : cause " + ex.getMessage());
        }
    }

    /**
     * Updates the JobSubmission with the status from Condor. The condor_q
     * command is run with the Job ID as the argument. The -xml flag is
     * given to return an XML classad. This XML classad is parsed to determine
     * the value set in the JobStatus attribute. The following state is set in
     * the JobSubmission:
     * 
     * Value : State
     * 1 : Pending
     * 2, 6 : Active
     * 4 or no JobStatus : Finished
     * 3, 5, 7 : Error
     * 
     * @throws RapidException If the Condor JobStatus engine returns an unknown state
     * @param subJob The sub job whose status is to be updated.
     */
    @Override
    public void updateStatus(int subJob) throws RapidException {

        JobData jobData = getJobData();

        BESState state = (BESState)jobData.getState();
        String[] remoteJobID = state.getRemoteJobID();

        if (subJob >= remoteJobID.length) {
            throw new RapidException("Remote Job ID as stored in JobSubmission does not contain " + subJob + " subjobs for Condor Plugin");
        }

        String command = "";
        if (properties.getCondorConfig() != null) {
            command = "export CONDOR_CONFIG=" + properties.getCondorConfig() + "; ";
        }
        command += "export PATH=$PATH:" + properties.getBinDirectory() + "; ";

        command += CondorProperties.condorQuery + " " + remoteJobID[subJob] + " -xml";

        String classad = getFileSystem().execute(command,getJobData(),subJob);

        Pattern varPattern = Pattern.compile("<a n=\"JobStatus\"><i>\\d</i></a>");
        Matcher varMatch = varPattern.matcher(classad);

        if (varMatch.find()) {
            String jobStatusLine = classad.substring(varMatch.start(),varMatch.end());

            if (jobStatusLine == null || jobStatusLine.length() != 29) {
                throw new RapidException("Condor returned a classadd without a job status field.");
            }

            char jobStatusID = jobStatusLine.charAt(20);
            switch (jobStatusID) {
                case '1': {
                    state.setPluginState(subJob,BESState.PLUGIN_SUSPENDED);
                    break;
                }
                case '2':
                case '6': {
                    state.setPluginState(subJob,BESState.PLUGIN_RUNNING);
                    break;
                }
                case '4': {
                    state.setPluginState(subJob,BESState.PLUGIN_FINISHED);
                    break;
                }
                case '3': {
                    state.setPluginState(subJob,BESState.PLUGIN_ERROR,"Condor Error - Job was removed!");
                    break;
                }
                case '5':
                case '7': {
                    state.setPluginState(subJob,BESState.PLUGIN_ERROR,"Condor Error - Job is suspended!");
                    break;
                }
                default: {
                    // This should never happen !
                    throw new RapidException("Error retrieving job status from Condor ClassAd: State: "+ jobStatusID);
                }
            }
        } else {
            state.setPluginState(subJob,BESState.PLUGIN_FINISHED);
        }
    }

    private String getJobID(String condorOutput) {

        int start = condorOutput.lastIndexOf(" ");

        if (start > 0) {
            return condorOutput.substring(start + 1,condorOutput.length()-1);
        }

        return "ERROR";
    }

    private String generateSubmitFile(int subJob) throws RapidException {

        String result = "";

        if (this.properties.getUniverse() != null) {
            result += "Universe = " + this.properties.getUniverse() + "\n";
        }

        for (String line : this.properties.getSubmitFileLines()) {
            result = result + line + "\n";
        }

        Collection<EnvironmentVariable> envCollection;


        JobData data = getJobData();

        Value workingDir = getJob().getWorkingDir();
        if (workingDir != null && workingDir.size() > 0) {
            result += "Initialdir = " + workingDir.resolve(getJobData(),subJob) + "\n";
        }

        envCollection = getJob().getEnvironmentVariableCollection();
        if (envCollection.size() > 0) {

            result += "Environment = \"";
            
            int index = 0;
            for (EnvironmentVariable env : envCollection) {
                result += env.getName().resolve(data,subJob) + "=" + env.getValue().resolve(data,subJob);
                index++;
                if (index != envCollection.size()) {
                    result += ";";
                }
            }

            result += "\"\n";
        }

        if (getJob().getParameterList().size() > 0) {
            result += "Arguments = ";
            for (Value arg : getJob().getParameterList()) {
                result += arg.resolve(data,subJob) + " ";
            }
            result += "\n";
        }

        if (getJob().getStderr() != null) {
            result += "Error = " + getJob().getStderr().resolve(data,subJob) + "\n";
        }
        if (getJob().getStdin() != null) {
            result += "Input = " + getJob().getStdin().resolve(data,subJob) + "\n";
        }
        if (getJob().getStdout() != null) {
            result += "Output = " + getJob().getStdout().resolve(data,subJob) + "\n";
        }

        result += "Executable = " + getJob().getExecutable().resolve(data,subJob) + "\n";

        result += "Queue\n";

        return result;
    }

    @Override
    protected void doCleanUp() throws RapidException {

        try {
            for (FileObject submissionFile : submissionFiles) {
                submissionFile.delete();
            }
        } catch (FileSystemException ex) {
            throw new RapidException("FileSystem Error when cleaning up Condor submit file: "+ex.getMessage());
        }
 
    }

}
