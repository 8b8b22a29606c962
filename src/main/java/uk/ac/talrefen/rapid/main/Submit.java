package uk.ac.talrefen.rapid.main;

import java.net.URL;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.jobsubmission.JobQueue;
import uk.ac.talrefen.rapid.xml.RapidXML;

public class Submit {

	public static void main(String[] args) throws Exception {
		URL xmlfile = RapidXML.getXMLSymbolFile();
		RapidData rapidData = new RapidData(xmlfile);
		// args[0] names the job queue to submit to. Running with no argument fails here with an
		// index error.
		JobQueue server = rapidData.getJobQueueTable().getJobQueue(args[0]);
		server.addJob(rapidData.getJobData()).runJob();
		System.out.println(rapidData.getJobID());
	}

}
