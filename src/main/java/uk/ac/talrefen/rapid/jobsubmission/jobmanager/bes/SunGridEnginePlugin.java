package uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
import uk.ac.talrefen.rapid.jobdata.VariableAnalysis;
import uk.ac.talrefen.rapid.value.Value;

/**
 * Implements a job submission engine for Sun Grid Engine.
 *
 */
public class SunGridEnginePlugin extends BESPlugin
{

	private SunGridEngineProperties properties;
	private List<FileObject> submitFileObjects = new ArrayList<FileObject>();

	/**
	 * Constructs a submission plugin.
	 * 
	 * @param job the job to submit
	 * @param fileSystem the file system to use with the job
	 * @param properties the file system specific properties
	 */
	public SunGridEnginePlugin(Job job, AbstractFileSystem fileSystem, SunGridEngineProperties properties)
	{
		super(job, fileSystem);
		this.properties = properties;
	}

	@Override
	public String doSubmit(int subJob)
			throws RapidException
	{
		try
		{
			JobData jobData = getJobData();
			// create file object on file system
			FileObject submitFileObject = FileSystemConnector.getInstance().connect(getFileSystem(), jobData, subJob);
			Value workingDirValue = getJob().getWorkingDir();
			if (workingDirValue != null && workingDirValue.size() > 0)
			{
				submitFileObject = submitFileObject.resolveFile(workingDirValue.resolve(jobData, subJob));
			}
			// save working dir
			String jobWorkingDir = submitFileObject.getName().getPath();
			String subJobID = jobData.getJobID().getSubJobID(subJob);
			submitFileObject = submitFileObject.resolveFile(properties.getSubmitFileName() + subJobID);
			submitFileObject.createFile();
			submitFileObjects.add(submitFileObject);
			// write submit file
			FileContent submitFileContent = submitFileObject.getContent();
			OutputStream out = submitFileContent.getOutputStream();
			String submitFile = generateSubmitFile(jobData, jobWorkingDir, subJob);
			// perform variable substitution
			VariableAnalysis analysis = new VariableAnalysis(jobData);
			analysis.setInput(submitFile);
			submitFile = analysis.getOutput(subJob);
			try {
				out.write(submitFile.getBytes());
			} finally {
				out.close();
			}
			// generate submit command
			String command = "export SGE_ROOT=" + properties.getSGERoot() + ";" +
					" export ARCH=$$($SGE_ROOT/util/arch); ";
			command +="$SGE_ROOT/bin/$ARCH/qsub ";
			for (String option : properties.getQsubOptions())
				command+=option + " ";
			command += submitFileObject.getName().getPath();
			// perform variable substitution on execute
			analysis.setInput(command);
			command = analysis.getOutput(subJob);
			// execute the command
			String result = getFileSystem().execute(command, getJobData(), subJob);
			// extract the job id
			return getJobID(result);
		} catch (IOException ex)
		{
			throw new RapidException("Error connecting to filesystem " + this.getFileSystem().getName() + " : cause " + ex.getMessage());
		} catch (MyProxyException ex)
		{
			throw new RapidException("Unable to get MyProxy credential for filesystem " + getFileSystem().getName() + " : cause " + ex.getMessage());
		}
	}

	private String getJobID(String sgeOutput)
			throws RapidException
	{
		// return SGE job ID. qsub output should contain following string:'Your job 244 ("echo.sh") has been submitted'
		String[] subStrings = sgeOutput == null ? null : sgeOutput.split(" ");
		if (subStrings!=null && subStrings.length==7)
		{
			try
			{
				Integer.parseInt(subStrings[2]);
				return subStrings[2];
			} catch(NumberFormatException numberFormatException)
			{
				throw new RapidException("Could not parse SGE job ID: Message was: "+sgeOutput);
			}
		}
		else throw new RapidException("Could not parse SGE job ID: Message was: "+sgeOutput);
	}

	@Override
	public void updateStatus(int subJob)
			throws RapidException
	{
		JobData jobData = getJobData();
		BESState state = (BESState) jobData.getState();
		// get the ID for this sub job
		String[] remoteJobID = state.getRemoteJobID();
		if (subJob >= remoteJobID.length)
		{
			throw new RapidException("Remote Job ID as stored in JobSubmission does not contain "+subJob+" subjobs for Sun Grid Engine Plugin");
		}
		String command = "export SGE_ROOT=" + properties.getSGERoot() + ";" +
				" export ARCH=$($SGE_ROOT/util/arch); ";
		command +="$SGE_ROOT/bin/$ARCH/qstat -xml -j "+remoteJobID[subJob];

		// execute the command
		String result = getFileSystem().execute(command, getJobData(), subJob);
		if (result == null)
		{
			// error
			state.setPluginState(subJob, BESState.PLUGIN_ERROR, "ERROR No result retrieved by executing '" + command + "'");
		}
		else if (result.contains("<unknown_jobs"))
		{
			// job no longer known to SGE: complete
			state.setPluginState(subJob, BESState.PLUGIN_FINISHED);
		}
		else if (result.contains("<JB_ja_tasks>"))
		{
			// tasks running: active
			state.setPluginState(subJob, BESState.PLUGIN_RUNNING);
		}
		else
		{
			// pending
			state.setPluginState(subJob, BESState.PLUGIN_SUSPENDED);
		}
	}

	private String generateSubmitFile(JobData jobData, String workingDir, int subJob)
			throws RapidException
	{
		String result = "#!/bin/sh\n";
		// add comment to say that this submit file was generated by RAPID
		result += "#This is a submit file generated by the RAPID job submission system\n";
		// add plugin specific options
		for (String line : properties.getOptions())
		{
			result += line + "\n";
		}
		// add working directory if set
		if (workingDir != null)
		{
			result += "#$-wd " + workingDir + "\n";
		}
		// add comma separated environment variables to set
		Collection<EnvironmentVariable> envCollection = getJob().getEnvironmentVariableCollection();
		if (envCollection.size() > 0)
		{
			result += "#$-v ";
			int index = 0;

			for (EnvironmentVariable env : envCollection)
			{
				result += env.getName().resolve(jobData, subJob) + "=" + env.getValue().resolve(jobData, subJob);

				index++;
				if (index != envCollection.size())
				{
					result += ",";
				}
			}
			result += "\n";
		}
		//add output for stderror
		Value stderrValue = getJob().getStderr();
		if (stderrValue.size() > 0)
			result += "#$-e " + stderrValue.resolve(jobData, subJob) + "\n";
		// add stdin
		Value stdinValue = getJob().getStdin();
		if (stdinValue.size() > 0)
			result += "#$-i " + stdinValue.resolve(jobData, subJob) + "\n";
		// add stdout
		Value stdoutValue = getJob().getStdout();
		if (stdoutValue.size() > 0)
			result += "#$-o " + stdoutValue.resolve(jobData, subJob) + "\n";

		// add executable
		result += getJob().getExecutable().resolve(jobData, subJob) + " ";
		// add all parameters
		for (Value arg : getJob().getParameterList())
		{
			result += arg.resolve(jobData, subJob) + " ";
		}
		result += "\n";
		return result;
	}

	@Override
	protected void doCleanUp()
			throws RapidException
	{
		for (FileObject submitFileObject : submitFileObjects)
		{
			try
			{
				submitFileObject.delete();
			} catch (FileSystemException ex)
			{
				throw new RapidException("Error cleaning files in SunGrid Engine plugin! " + ex.getMessage());
			}
		}
	}
}
