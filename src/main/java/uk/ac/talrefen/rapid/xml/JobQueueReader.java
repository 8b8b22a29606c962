package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobsubmission.JobQueueTable;
import uk.ac.talrefen.rapid.jobsubmission.impl.JobQueueTableImpl;

/**
 * Reads an XML file and creates and configures a job queue table
 *
 * The xml to the Properties elements is as follows
 * <pre>
    &lt;condor&gt;
      &lt;universe&gt;java&lt;/universe&gt;
      &lt;bin&gt;/local/bin&lt;/bin&gt;
      &lt;filesystemname&gt;local&lt;/filesystemname&gt;
      &lt;submitline&gt;More submit file text&lt;/submitline&gt;
      &lt;condorconfig&gt;/etc/condor/condor_config&lt;/condorconfig&gt;
    &lt;/condor&gt;
    &lt;sungridengine workingdirectory="" name="Local SGE"&gt;
      &lt;sgeroot&gt;/usr/local/sge&lt;/sgeroot&gt;
      &lt;filesystemname&gt;local&lt;/filesystemname&gt;
      &lt;option&gt;%OUTPUT_DIR%&lt;/option&gt;
      &lt;qsuboption&gt;-o /dev/null&lt;/qsuboption&gt;
    &lt;/sungridengine&gt;
    &lt;fork name="Local Fork" workingdirectory=""&gt;
      &lt;filesystemname&gt;local&lt;/filesystemname&gt;
    &lt;/fork&gt;

    where bin is the directory to the condor tools e.g. condor_submit,
    filesystemname refers to the file system submitting the job,
    submitline is a string that should be added to the submit file
    (can have multiple lines by repeating the tag) and condorconfig is
    the full path to the condor config file
 * </pre>
 */
public class JobQueueReader {

    /**
     * Creates and configures a job queue table.
     *
     * @param xmlFile the XML file containing the job queue table
     *                 configuration details.
     * @param job      the instance of the job submitting the jobs
     * @param fileSystemTable the instance of the file systems for staging
     *
     * @return a newly created and configured Job Queue Table
     *
     * @throws IOException Thrown if there is an error reading the
     *		       XML file.
     * @throws SAXException Thrown if there is an error parsing the
     *                      contents of the XML file.
     */

    public static JobQueueTable read(URL xmlFile, Job job, FileSystemTable fileSystemTable)
	throws IOException, SAXException
    {

	Digester digester = new Digester();
	digester.setValidating(false);
	digester.setNamespaceAware(true);

	JobQueueTable jobQueueTable = new JobQueueTableImpl(job, fileSystemTable);
	digester.push(jobQueueTable);

	// This is registered first because Digester runs end rules in reverse order, so addJobQueue
	// fires last, after the factory and properties objects have been popped and the table is on
	// top again. The name attribute is argument 0, and argument 1 is the factory.
	digester.addCallMethod("rapid/condor", "addJobQueue", 2, new String[] {"java.lang.String", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory"});
	digester.addCallParam("rapid/condor", 0, "name");
	digester.addObjectCreate( "rapid/condor", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.CondorFactory");
	// This must come right after the factory is created, so the factory is on top of the stack
	// when the rule runs.
	digester.addRule("rapid/condor", new StackToParamRule(1));
	digester.addObjectCreate("rapid/condor", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.CondorProperties");
	// The properties object is handed to the factory just beneath it. The child elements below
	// then call their setters on the properties object, which is on top.
	digester.addSetNext("rapid/condor", "setProperties", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.CondorProperties");

	// Each child element's body text is the single argument.
	digester.addCallMethod("rapid/condor/universe", "setUniverse", 1);
	digester.addCallParam("rapid/condor/universe", 0);
	digester.addCallMethod("rapid/condor/bin", "setBinDirectory", 1);
	digester.addCallParam("rapid/condor/bin", 0);
	digester.addCallMethod("rapid/condor/filesystemname", "setFileSystemName", 1);
	digester.addCallParam("rapid/condor/filesystemname", 0);
	// This is called once per submitline element, so repeating the element adds several lines.
	digester.addCallMethod("rapid/condor/submitline", "addSubmitFileLine", 1);
	digester.addCallParam("rapid/condor/submitline", 0);
	digester.addCallMethod("rapid/condor/condorconfig", "setCondorConfig", 1);
	digester.addCallParam("rapid/condor/condorconfig", 0);

	digester.addCallMethod("rapid/sungridengine", "addJobQueue", 2, new String[] {"java.lang.String", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory"});
	digester.addCallParam("rapid/sungridengine", 0, "name");
	digester.addObjectCreate( "rapid/sungridengine", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.SunGridEngineFactory");
	digester.addRule("rapid/sungridengine", new StackToParamRule(1));
	digester.addObjectCreate("rapid/sungridengine", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.SunGridEngineProperties");
	digester.addSetNext("rapid/sungridengine", "setProperties", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.SunGridEngineProperties");
	// This applies to the properties object on top of the stack, so the name attribute serves both
	// as the queue name and as a properties field.
	digester.addSetProperties("rapid/sungridengine", new String [] {"workingdirectory", "name"}, new String [] { "workingDirectory", "name" } );

	digester.addCallMethod("rapid/sungridengine/sgeroot", "setSGERoot", 1);
	digester.addCallParam("rapid/sungridengine/sgeroot", 0);
	digester.addCallMethod("rapid/sungridengine/filesystemname", "setFileSystemName", 1);
	digester.addCallParam("rapid/sungridengine/filesystemname", 0);
	digester.addCallMethod("rapid/sungridengine/option", "addOption", 1);
	digester.addCallParam("rapid/sungridengine/option", 0);
	digester.addCallMethod("rapid/sungridengine/qsuboption", "addQsubOption", 1);
	digester.addCallParam("rapid/sungridengine/qsuboption", 0);

	digester.addCallMethod("rapid/fork", "addJobQueue", 2, new String[] {"java.lang.String", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory"});
	digester.addCallParam("rapid/fork", 0, "name");
	digester.addObjectCreate( "rapid/fork", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.ForkFactory");
	digester.addRule("rapid/fork", new StackToParamRule(1));
	digester.addObjectCreate("rapid/fork", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.ForkProperties");
	digester.addSetNext("rapid/fork", "setProperties", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.ForkProperties");
	digester.addSetProperties("rapid/fork", new String [] {"workingdirectory", "name"}, new String [] { "workingDirectory", "name" } );
	digester.addCallMethod("rapid/fork/filesystemname", "setFileSystemName", 1);
	digester.addCallParam("rapid/fork/filesystemname", 0);

	// A file with no condor, sungridengine or fork element directly under rapid adds no queues.
	digester.parse(xmlFile);

	return jobQueueTable;
    }


}
