/*
 * Reads a submission configuration file into a JobQueueTable of named job queues with Commons
 * Digester. Each queue tag directly under rapid creates a JobQueueImpl, names it and adds it to
 * the table, and attaches a job manager factory for that kind of queue. For condor, sungridengine
 * and fork, a properties object is pushed on top of the factory and filled from child tags; when
 * the tag closes, the properties go to the factory, the factory goes to the queue, and the queue
 * goes to the table.
 */
package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.jobsubmission.JobQueueTable;
import uk.ac.talrefen.rapid.jobsubmission.impl.JobQueueTableImpl;

/**
 * Holds only a static method; each call to read builds its own Digester and table.
 */
public class SubmissionReader {

	public static JobQueueTable read(URL configFile) throws IOException, SAXException {
		Digester digester = new Digester();
		digester.setValidating(false);		
		digester.setNamespaceAware(true);
		// Pushed first, so it stays at the bottom of the stack and receives every queue through
		// addJobQueue.
		JobQueueTable jobQueueTable = new JobQueueTableImpl();
		digester.push( jobQueueTable );				
		// The stack for a condor tag holds the queue, then the factory, then the properties on
		// top, so child tags call their setters on the properties. For example, <condor
		// name="c"><universe>u</universe></condor> calls setUniverse("u") on the CondorProperties
		// and names the queue "c".
		digester.addObjectCreate("rapid/condor","uk.ac.talrefen.rapid.jobsubmission.impl.JobQueueImpl");
		digester.addSetProperties("rapid/condor", new String[]{"name"}, new String[]{"name"});
		digester.addSetNext("rapid/condor", "addJobQueue", "uk.ac.talrefen.rapid.jobsubmission.JobQueue");
		digester.addObjectCreate("rapid/condor","uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.CondorFactory");
		digester.addSetNext("rapid/condor", "setFactory", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory");
		digester.addObjectCreate("rapid/condor","uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.CondorProperties");
		digester.addSetNext("rapid/condor", "setProperties", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.CondorProperties");
		digester.addCallMethod("rapid/condor/universe", "setUniverse", 1);
		digester.addCallParam("rapid/condor/universe", 0);
		digester.addCallMethod("rapid/condor/bin", "setBinDirectory", 1);
		digester.addCallParam("rapid/condor/bin", 0);
		digester.addCallMethod("rapid/condor/filesystemname", "setFileSystemName", 1);
		digester.addCallParam("rapid/condor/filesystemname", 0);
		// Called once for each submitline tag, so repeated tags add their lines in document order.
		digester.addCallMethod("rapid/condor/submitline", "addSubmitFileLine", 1);
		digester.addCallParam("rapid/condor/submitline", 0);
		digester.addCallMethod("rapid/condor/condorconfig", "setCondorConfig", 1);
		digester.addCallParam("rapid/condor/condorconfig", 0);
		digester.addObjectCreate("rapid/sungridengine","uk.ac.talrefen.rapid.jobsubmission.impl.JobQueueImpl");
		digester.addSetProperties("rapid/sungridengine", new String[]{"name"}, new String[]{"name"});
		digester.addSetNext("rapid/sungridengine", "addJobQueue", "uk.ac.talrefen.rapid.jobsubmission.JobQueue");
		digester.addObjectCreate("rapid/sungridengine","uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.SunGridEngineFactory");
		digester.addSetNext("rapid/sungridengine", "setFactory", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory");
		digester.addObjectCreate("rapid/sungridengine","uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.SunGridEngineProperties");
		digester.addSetNext("rapid/sungridengine", "setProperties", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.SunGridEngineProperties");
		// Registered after the properties object is created, so at begin this copies
		// workingdirectory and name onto the SunGridEngineProperties; the queue got its name from
		// the earlier rule.
		digester.addSetProperties("rapid/sungridengine", new String[]{"workingdirectory", "name"}, new String[]{"workingDirectory", "name"});
		digester.addCallMethod("rapid/sungridengine/sgeroot", "setSGERoot", 1);
		digester.addCallParam("rapid/sungridengine/sgeroot", 0);
		digester.addCallMethod("rapid/sungridengine/filesystemname", "setFileSystemName", 1);
		digester.addCallParam("rapid/sungridengine/filesystemname", 0);
		digester.addCallMethod("rapid/sungridengine/option", "addOption", 1);
		digester.addCallParam("rapid/sungridengine/option", 0);
		digester.addObjectCreate("rapid/fork","uk.ac.talrefen.rapid.jobsubmission.impl.JobQueueImpl");
		digester.addSetProperties("rapid/fork", new String[]{"name"}, new String[]{"name"});
		digester.addSetNext("rapid/fork", "addJobQueue", "uk.ac.talrefen.rapid.jobsubmission.JobQueue");
		digester.addObjectCreate("rapid/fork","uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.ForkFactory");
		digester.addSetNext("rapid/fork", "setFactory", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory");
		digester.addObjectCreate("rapid/fork","uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.ForkProperties");
		digester.addSetNext("rapid/fork", "setProperties", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.ForkProperties");
		digester.addSetProperties("rapid/fork", new String[]{"workingdirectory", "name"}, new String[]{"workingDirectory", "name"});
		digester.addCallMethod("rapid/fork/filesystemname", "setFileSystemName", 1);
		digester.addCallParam("rapid/fork/filesystemname", 0);
		digester.addObjectCreate("rapid/gridsam","uk.ac.talrefen.rapid.jobsubmission.impl.JobQueueImpl");
		digester.addSetProperties("rapid/gridsam", new String[]{"name"}, new String[]{"name"});
		digester.addSetNext("rapid/gridsam", "addJobQueue", "uk.ac.talrefen.rapid.jobsubmission.JobQueue");
		digester.addObjectCreate("rapid/gridsam","uk.ac.talrefen.rapid.jobsubmission.jobmanager.other.GridSamFactory");
		digester.addSetNext("rapid/gridsam", "setFactory", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory");
		// The URL is the body text of the gridsam tag itself; the call fires when the tag closes,
		// while the GridSamFactory is still on top and before setFactory pops it.
		digester.addCallMethod("rapid/gridsam", "setUrl", 1);
		digester.addCallParam("rapid/gridsam", 0);
		// A testhpc queue gets only a name and a factory; no properties object is created and no
		// child tags are read.
		digester.addObjectCreate("rapid/testhpc","uk.ac.talrefen.rapid.jobsubmission.impl.JobQueueImpl");
		digester.addSetProperties("rapid/testhpc", new String[]{"name"}, new String[]{"name"});
		digester.addSetNext("rapid/testhpc", "addJobQueue", "uk.ac.talrefen.rapid.jobsubmission.JobQueue");
		digester.addObjectCreate("rapid/testhpc","uk.ac.talrefen.rapid.jobsubmission.jobmanager.other.TestFactory");
		digester.addSetNext("rapid/testhpc", "setFactory", "uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManagerFactory");
		// All patterns are absolute, so queue tags are recognised only as direct children of the
		// root rapid element; tags anywhere else match no rule.
		digester.parse( configFile );
		return jobQueueTable;
	}

}
