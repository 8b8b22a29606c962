package uk.ac.talrefen.rapid.jobsubmission.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.icenigrid.gridsam.client.common.ClientSideJobManager;
import org.icenigrid.gridsam.core.ConfigurationException;
import org.icenigrid.gridsam.core.JobInstance;
import org.icenigrid.gridsam.core.JobManagerException;
import org.icenigrid.gridsam.core.UnknownJobException;
import org.icenigrid.schema.jsdl.y2005.m11.JobDefinitionDocument;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.data.job.Job;
import uk.ac.talrefen.rapid.jobsubmission.SubmissionServer;

public class GridsamSubmissionServer implements SubmissionServer {

	private URL url = null;
	private String name = null;
	private String workingDirectory = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public URL getURL() {
		return url;
	}


	public void setURL(URL url) {
		this.url = url;
	}


	/**
	 * A malformed URL string is ignored and the previously set URL is kept.
	 */
	public void setURL(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException mfue) {
		}
	}


	/**
	 * Any failure, including having no URL set, reaches the caller as a RapidException.
	 */
	public void submit(Job job, FileSystemTable fileSystemTable) throws RapidException {

		try {
			// get a connection to the gridsam webservice
			
			ClientSideJobManager jobManager = new ClientSideJobManager(getURL().toString());
			// submit the job to gridsam and get the resulting job instance back
			JobDefinitionDocument jsdlDocument = JSDLGenerator.getJSDL(job,fileSystemTable);
			
			// The job ID is only set once the job manager has accepted the job, so a failed submit
			// leaves the job's existing ID unchanged.
			JobInstance jobInstance = jobManager.submitJob(jsdlDocument);
			// write the job details out including the gridsam id
			
			job.setJobID(jobInstance.getID());
			
		}
		catch (Exception ex) {
			throw new RapidException("Error submitting job to " + getName() + ": " + ex.getMessage());
		}
	
		
	}  // end submit()
	
	
	
	/**
	 * Opens a fresh job manager connection on each call and reports job manager errors as text
	 * prefixed with their kind, rather than throwing.
	 */
	public String monitor(Job job) {

		 try {
	            // get a connection to the gridsam webservice
	            ClientSideJobManager jobmanager = new ClientSideJobManager(getURL().toString());

	            // now load the required job instance
	            JobInstance jobinstance = jobmanager.findJobInstance(job.getJobID());

	            // if we get a valid jobinstance, we will write out some details
	            if (jobinstance != null) {
	                // and we get a list of all known stages
	                List stages = jobinstance.getJobStages();

	                // if no stages are reported, this might be due to the job
	                // instance not
	                // returning a status report yet
	                if (stages.isEmpty()) {
	                    // A job instance can exist before any stage has been reported for it.
	                    return "Unknown";
	                } else {
	                    // get the last reported status
	                    return jobinstance.getLastKnownStage().getDescription();
	                }     // if..else
	            } else {
	                // The job manager returned no instance for this job ID.
	                return "Error retrieving job";
	            }
	        } catch (ConfigurationException cfe) {
	            return ("Configuration Error: " + cfe.getMessage());
	        } catch (UnknownJobException uje) {
	            return ("Unknown Job: " + uje.getMessage());
	        } catch (JobManagerException jme) {
	            return ("Error in Job Manager: " + jme.getMessage());

	        }

	}
	
	
	/**
	 * Unset URL and working directory print as markers instead of failing, while an unset name
	 * prints as "null".
	 */
	public String toString()
	{
	    return "GridSam Server"+
	      "\nName "+getName()+
	      "\nURL: "+((url == null ) ? "NULL!" : url.toString()) +
	      "\n" +
	      "workingdirectory "+ ((workingDirectory == null) ?  "NULL" : workingDirectory )+
	          "\n";
	}


public String getWorkingDirectory() {
	return workingDirectory;
}


public void setWorkingDirectory(String workingDirectory) {
	this.workingDirectory = workingDirectory;
}
	
}
