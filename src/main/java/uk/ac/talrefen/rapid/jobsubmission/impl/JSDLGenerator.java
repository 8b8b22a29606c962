/*
 * Builds a JSDL job definition XML document from a Job, reading each Value with the given array
 * context. getJSDL creates the document and adds one data staging element per job data stage. It
 * then adds a POSIX application and, when the file system table holds a GSIFTP file system, an
 * empty MyProxy element on the job definition. The POSIX and MyProxy parts are built in separate
 * XmlBeans documents and moved into place with cursors. Staging URIs join the scheme and authority
 * of the file system's auth URL to the stage path.
 */
package uk.ac.talrefen.rapid.jobsubmission.impl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.apache.xmlbeans.XmlCursor;
import org.icenigrid.schema.jsdl.posix.y2005.m11.ArgumentType;
import org.icenigrid.schema.jsdl.posix.y2005.m11.EnvironmentType;
import org.icenigrid.schema.jsdl.posix.y2005.m11.FileNameType;
import org.icenigrid.schema.jsdl.posix.y2005.m11.POSIXApplicationDocument;
import org.icenigrid.schema.jsdl.posix.y2005.m11.POSIXApplicationType;
import org.icenigrid.schema.jsdl.y2005.m11.ApplicationType;
import org.icenigrid.schema.jsdl.y2005.m11.CreationFlagEnumeration;
import org.icenigrid.schema.jsdl.y2005.m11.DataStagingType;
import org.icenigrid.schema.jsdl.y2005.m11.JobDefinitionDocument;
import org.icenigrid.schema.jsdl.y2005.m11.JobDefinitionType;
import org.icenigrid.schema.jsdl.y2005.m11.JobDescriptionType;
import org.icenigrid.schema.jsdl.y2005.m11.SourceTargetType;
import org.icenigrid.schema.myproxy.MyProxyDocument;
import org.icenigrid.schema.myproxy.MyProxyType;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.data.filesystem.impl.GSIFTPFileSystem;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.DataStage;
import uk.ac.talrefen.rapid.job.DataStageURL;
import uk.ac.talrefen.rapid.job.EnvironmentVariable;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.value.Value;

public class JSDLGenerator {
	
	public static JobDefinitionDocument getJSDL(Job job, FileSystemTable fileStorageTable) throws RapidException {
		// Delegates with array context 1, so every Value is resolved with get(1).
		return getJSDL(job, fileStorageTable, 1);
	}
	
	public static JobDefinitionDocument getJSDL(Job job, FileSystemTable fileStorageTable, int arrayContext)  throws RapidException {
		
		JobDefinitionDocument doc = JobDefinitionDocument.Factory.newInstance();
		JobDefinitionType jobdefinition = doc.addNewJobDefinition();
		
		// Create job description
		JobDescriptionType description = jobdefinition.addNewJobDescription();	
		// The file system table maps each stage's file system name to the server whose auth URL
		// forms the staging URI.
		AddFileStaging(description, job, fileStorageTable, arrayContext);	
		ApplicationType application = description.addNewApplication();
		
		// Add Application Information to file
		AddPOSIXApplication(application, job, arrayContext);
		
		AddMyproxy(jobdefinition, fileStorageTable);
		
		return doc;
	}
	
	private static void AddPOSIXApplication(ApplicationType application, Job job,
			int arrayContext) throws RapidException{

		// Add POSIX application to XML
		POSIXApplicationDocument posixdocument
		  = POSIXApplicationDocument.Factory.newInstance();
		POSIXApplicationType posixapplication = posixdocument.addNewPOSIXApplication();

		// Excecutable path
		FileNameType filename = posixapplication.addNewExecutable();
		filename.setStringValue(job.getExecutable().get(arrayContext));
		
	    // Parameters		
		for(Value parameter:job.getParameterList()){
			ArgumentType argument = posixapplication.addNewArgument();
			argument.setStringValue(parameter.get(arrayContext));	
		}
		   
		for(EnvironmentVariable environmentVariable:job.getEnvironmentVariableCollection()){  
			EnvironmentType environment = posixapplication.addNewEnvironment();
			environment.setName(environmentVariable.getName().get(arrayContext));
			environment.setStringValue(environmentVariable.getValue().get(arrayContext));		
		}  
		
		// Stderr, stdin, stdout and working directory are written only when the job sets them.
		if (job.getStderr() != null){
			FileNameType stderr = posixapplication.addNewError();
			stderr.setStringValue(job.getStderr().get(arrayContext));
		}	

		if (job.getStdin() != null){
			FileNameType stdin = posixapplication.addNewInput();
			stdin.setStringValue(job.getStdin().get(arrayContext));
    	}
		  
		if (job.getStdout() !=null){
			FileNameType stdout = posixapplication.addNewOutput();
		  	stdout.setStringValue(job.getStdout().get(arrayContext));
		}
		  
		if (job.getWorkingDir() != null){
		    posixapplication.addNewWorkingDirectory().setStringValue(job.getWorkingDir().get(arrayContext));
		}  
		  
	    // Inserts POSIX XML apllication into JSDL product XML apllication field	  
		XmlCursor tocursor=application.newCursor();
		// Placing the target cursor on the application's end token puts the moved content after
		// any existing children.
		tocursor.toEndToken();
		XmlCursor fromcursor=posixapplication.newCursor();
		fromcursor.toStartDoc();
		// Starting from the document start, moveXmlContents moves the whole POSIXApplication
		// element out of its scratch document into the application element.
		fromcursor.moveXmlContents(tocursor);
		  
	}
	
	// Add myproxy in case of gsiftp 
	private static void AddMyproxy(JobDefinitionType jobdefinition,
		  FileSystemTable fileStorageTable) throws RapidException {
		
		// Scanning stops at the first GSIFTP file system in name-iteration order; only its
		// presence matters, since no MyProxy fields are set here.
		Iterator<String> iterator = fileStorageTable.getFileSystemNames().iterator();
		
		GSIFTPFileSystem gsiFileSystem = null;
		
		while (iterator.hasNext() && gsiFileSystem == null){
			AbstractFileSystem fileSystem = fileStorageTable.getFileSystem(iterator.next());
			if (fileSystem instanceof GSIFTPFileSystem)
				gsiFileSystem = (GSIFTPFileSystem) fileSystem;
		}
		
		// Without a GSIFTP file system, no MyProxy element is added.
		if (gsiFileSystem != null){
			MyProxyDocument myproxydocument 
				= MyProxyDocument.Factory.newInstance();
			MyProxyType myproxy = myproxydocument.addNewMyProxy();  

	       // Inserts MyProxy XML into JSDL parent document
	       XmlCursor tocursor=jobdefinition.newCursor();
		   tocursor.toEndToken();
		   XmlCursor fromcursor=myproxy.newCursor();
		   fromcursor.toStartDoc();
		   fromcursor.moveXmlContents(tocursor);	
		}
			  
	}

	private static void AddFileStaging(JobDescriptionType description, Job job,
			FileSystemTable fileStorageTable, int arrayContext) throws RapidException {
		
		// Each named stage gets a DataStaging element, even one with neither a source nor a target
		// URL.
		for(String dataStageName:job.getDataStages()){
			DataStage dataStage = job.getDataStage(dataStageName) ;
			
			DataStagingType datastagingtype = description.addNewDataStaging();

			DataStageURL sourceURL = null; 
			int existsSourceURL = 0;

			if (dataStage.existsSourceURL()){
				existsSourceURL = 1;
				sourceURL = dataStage.getSourceURL();		    
		    }
			
			if ( existsSourceURL == 1){

		    	  SourceTargetType source = datastagingtype.addNewSource();
		    	  String fsname = sourceURL.getFileSystem().get(arrayContext);
		    	  
		    	  // If the name is not in the table, the Source element is kept but gets no URI.
		    	  AbstractFileSystem fs = fileStorageTable.getFileSystem(fsname);

		    	  if (fs !=null){
		    		  
		    		  try {
						URI authURI = new URI(fs.getAuthURL());
						String path = sourceURL.getPath().get(arrayContext);
						if (path != null && ! path.startsWith("/"))
							path = "/~/" + path;
						source.setURI(authURI.getScheme() + "://" + authURI.getAuthority() + path);
					} catch (URISyntaxException e) {
						// A malformed auth URL is only printed; the Source element keeps no URI
						// and generation goes on.
						e.printStackTrace();
					}
		    	  }
			}	
			
			int existsTargetURL = 0;
			
			DataStageURL targetURL = null;

			if (dataStage.existsTargetURL()){
				existsTargetURL = 1;
				targetURL = dataStage.getTargetURL();		    
		    }

			if (existsTargetURL == 1){

		    	  SourceTargetType target = datastagingtype.addNewTarget();
		    	  String targetFileSystemName = targetURL.getFileSystem().get(arrayContext);
		    	  // Targets follow the same rules as sources: an unknown file system name leaves
		    	  // the Target element without a URI.
		    	  AbstractFileSystem targetFileSystem = fileStorageTable.getFileSystem(targetFileSystemName);
		    	  
		    	  if (targetFileSystem != null){
		    		  
		    		  try {
		    		      String path = targetURL.getPath().get(arrayContext);	
		    			  // Relative target paths get the same "/~/" prefix as source paths.
		    			  if (path != null && ! path.startsWith("/"))
		    					path = "/~/" + path;
		    			  URI authURI = new URI(targetFileSystem.getAuthURL());
						  target.setURI(authURI.getScheme() + "://" + authURI.getAuthority() + path);
					  } catch (URISyntaxException e) {
						e.printStackTrace();
					}
		    		 
		    	  }	    	 	    
			}
		    
			// Delete-on-termination is a plain boolean and does not vary with the array context.
			datastagingtype.setDeleteOnTermination(dataStage.isDeleteOnTermination());
			String jobCF = dataStage.getCreationFlag().get(arrayContext);

			// The creation flag string is matched against the JSDL CreationFlag enumeration values
			// overwrite, dontOverwrite and append.
			CreationFlagEnumeration.Enum creationFlag = CreationFlagEnumeration.Enum.forString(jobCF);
			datastagingtype.setCreationFlag(creationFlag);
			// The file name is read per array element like the other staged values.
			datastagingtype.setFileName(dataStage.getFileName().get(arrayContext));
			
		}
		
	}

}
