/*
 * Runs one sub job of a fork-style job: run writes a shell script for it on the given file system,
 * executes that script there, and records progress in the BESState held by the JobData. The state
 * moves from SUBMITTED to RUNNING to FINISHED, or to ERROR with a message if any step fails.
 * generateSubmitFile builds the script text, and shellQuote wraps each resolved value so the shell
 * reads it literally. doCleanUp removes the script, and it only has something to delete after run
 * has resolved the script file.
 */
package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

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

public class ForkThread implements Runnable {

    private Job job;
    private int subJob;
    private ForkProperties properties;
    private AbstractFileSystem fileSystem = null;
    private FileObject submitFileObject = null;
    private JobData jobData = null;

    public ForkThread(JobData data, Job job, int subJob, AbstractFileSystem fileSystem, ForkProperties properties) {
        this.job = job;
        this.subJob = subJob;
        this.fileSystem = fileSystem;
        this.properties = properties;
        this.jobData = data;
    }

    public void run() {

        // The state object is shared through jobData, and this thread only writes the entry for
        // its own subJob index.
        BESState state = (BESState)jobData.getState();
        
        try {

            // This is the actual body of the Thread that will execute the job

            state.setPluginState(this.subJob,BESState.PLUGIN_SUBMITTED);

            submitFileObject = FileSystemConnector.getInstance().connect(fileSystem, jobData, subJob);
            Value workingDirValue = job.getWorkingDir();

            // Will put the submit file in the correct directory
            if (workingDirValue.size() != 0 && workingDirValue.size() > 0) {
                submitFileObject = submitFileObject.resolveFile(workingDirValue.resolve(jobData,subJob));
            }

            String subJobID = jobData.getJobID().getSubJobID(subJob);
            submitFileObject = submitFileObject.resolveFile(properties.getSubmitFileName() + subJobID + ".sh");

            // It turns out that resolveFile doesn't actually create the file!
            submitFileObject.createFile();
            FileContent submitFileContent = submitFileObject.getContent();
            OutputStream out = submitFileContent.getOutputStream();
            try {
                // The stream is closed in the finally block, so it is released even when the write
                // throws.
                out.write(this.generateSubmitFile().getBytes());
            } finally {
                out.close();
            }

            // RUNNING is recorded before the command is issued, and FINISHED only once execute
            // returns without throwing.
            state.setPluginState(this.subJob,BESState.PLUGIN_RUNNING);
            
            // source reads the script into the shell that runs the command, so the script file
            // itself does not need execute permission.
            String command = "source "+shellQuote(submitFileObject.getName().getPath());

            fileSystem.execute(command, jobData, subJob);
            
            state.setPluginState(this.subJob,BESState.PLUGIN_FINISHED);

        } catch (IOException ex) {
            // Runnable.run cannot throw checked exceptions, so each failure is recorded as an
            // ERROR state for this sub job instead of being rethrown.
            state.setPluginState(this.subJob,
                    BESState.PLUGIN_ERROR,
                    "Error connecting to filesystem "
                    + fileSystem.getName()
                    + " : cause " + ex.getMessage()
                    );
        } catch (MyProxyException ex) {
            state.setPluginState(this.subJob,BESState.PLUGIN_ERROR,"MYPROXY LOOKUPS IN FORK SHOULD NOT HAPPEN");

        } catch (RapidException ex) {
            state.setPluginState(this.subJob,BESState.PLUGIN_ERROR,"Error! cause: "+ex.getMessage());
        }

    }

    /**
     * Builds a script that optionally changes to the working directory, extends PATH, exports each
     * environment variable, makes the executable runnable, then runs it with its arguments and any
     * redirections on a single line.
     */
    private String generateSubmitFile () throws RapidException {

        String result = "";

        result += "#!/bin/sh\n";

        // The cd line is written only when the working directory resolves to a non-null string.
        String workingDir = job.getWorkingDir().resolve(jobData,subJob);
        if (workingDir != null) {
            result += "cd "+shellQuote(workingDir)+"\n";
        }

        // Appending "." lets an executable given as a bare name be found in the current directory.
        result += "export PATH=$PATH:.\n";

        Collection<EnvironmentVariable> envCollection;
        envCollection = job.getEnvironmentVariableCollection();
        for (EnvironmentVariable env : envCollection) {
            // Name and value are quoted together as one word, so A with value "b c" becomes export
            // 'A=b c'.
            result += "export " + shellQuote(env.getName().resolve(jobData,subJob) + "=" + env.getValue().resolve(jobData,subJob)) + "\n";
        }

        // Errors from chmod go to /dev/null, and the script goes on to run the executable either
        // way.
        result += "chmod u+x "+shellQuote(job.getExecutable().resolve(jobData,subJob)) + " 2> /dev/null\n";

        result += shellQuote(job.getExecutable().resolve(jobData,subJob));

        if (job.getParameterList().size() > 0) {
            result += " ";
            for (Value arg : job.getParameterList()) {
                String resolved = arg.resolve(jobData,subJob);
                if (resolved == null) {
                    continue;
                }
                // Each argument is split on whitespace and each token is quoted separately, so "-n
                // 5" becomes '-n' '5'; arguments that resolve to null are skipped.
                for (String token : resolved.trim().split("\\s+")) {
                    if (token.length() > 0) {
                        result += shellQuote(token) + " ";
                    }
                }
            }
        }

        Value stderrValue = job.getStderr();
        // Each redirection is added only when its Value is non-empty, and it is appended to the
        // same command line as the arguments.
        if (stderrValue.size() > 0) {
            result += " 2> "+shellQuote(stderrValue.resolve(jobData,subJob)) + " ";
        }

        Value stdoutValue = job.getStdout();
        if (stdoutValue.size() > 0) {
            result += " 1> "+shellQuote(stdoutValue.resolve(jobData,subJob)) + " ";
        }

        Value stdinValue = job.getStdin();
        if (stdinValue.size() > 0) {
            result += " < "+shellQuote(stdinValue.resolve(jobData,subJob)) + " ";
        }

        result += "\n";

        return result;
    }

    // Wraps a value in single quotes so the shell takes it literally.
    private static String shellQuote(String value) {
        if (value == null) {
            // A null value becomes an empty quoted word, so it still appears as an argument.
            return "''";
        }
        // Each embedded quote ends the quoted text, adds an escaped quote, and reopens the quotes,
        // so it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    // Removes the generated submission file if it exists.
    public void doCleanUp() throws RapidException {

        // submitFileObject stays null until run reaches connect, and the exists check skips
        // deletion when the file was never created.
        if (submitFileObject != null) {
            try {
                if (submitFileObject.exists()) {
                    submitFileObject.delete();
                }
            } catch (FileSystemException ex) {
                throw new RapidException("Error deleting submission file in Fork Plugin : "+ex.getMessage());
            }
        }

    }

}
