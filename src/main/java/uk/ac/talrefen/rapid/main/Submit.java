package uk.ac.talrefen.rapid.main;

import java.net.URL;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.data.filesystem.FileSystemConnector;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.JobQueue;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.BESState;
import uk.ac.talrefen.rapid.xml.RapidXML;

public class Submit {

	public static void main(String[] args) throws Exception {
		URL xmlfile = RapidXML.getXMLSymbolFile();
		RapidData rapidData = new RapidData(xmlfile);
		// args[0] names the job queue to submit to. Running with no argument fails here with an
		// index error.
		JobQueue server = rapidData.getJobQueueTable().getJobQueue(args[0]);
		JobData jobData = rapidData.getJobData();
		server.addJob(jobData).runJob();
		System.out.println(rapidData.getJobID());
		// Once the job has ended, the connections that commons-vfs keeps open are closed: an sftp
		// one holds a thread that would keep this JVM alive.
		while (jobData.getState() == null || ((BESState) jobData.getState()).getState() < BESState.FINISHED) {
			Thread.sleep(500);
		}
		FileSystemConnector.getInstance().close();
	}

}
