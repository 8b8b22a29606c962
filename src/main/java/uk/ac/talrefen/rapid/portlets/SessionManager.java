package uk.ac.talrefen.rapid.portlets;

import javax.portlet.PortletSession;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.jobdata.JobDataTable;
import uk.ac.talrefen.rapid.persistence.JobPersistence;
import uk.ac.talrefen.rapid.xml.RapidXML;

/**
 * Keeps one RapidData in each portlet session. With persistence configured, a logged-in user's
 * stored jobs are loaded into it and their submissions restarted.
 */
public class SessionManager {

    private static final String RAPID_DATA = "uk.ac.talrefen.rapid.data.RapidData";

    private static boolean databaseStarted = false;

    public static synchronized RapidData getRapidData(PortletSession session, String user) throws Exception {
        RapidData rapidData = (RapidData) session.getAttribute(RAPID_DATA);
        if (rapidData == null) {
            rapidData = new RapidData(RapidXML.getXMLSymbolFile());
            rapidData.setUserName(user);
            if (user != null && JobPersistence.getDbms() != null) {
                JobPersistence.startDatabase();
                databaseStarted = true;
                JobDataTable jobDataTable = JobPersistence.loadJobDataTable(user);
                rapidData.setJobDataTable(jobDataTable);
                JobPersistence.restartJobSubmissions(rapidData.getJobQueueTable(), jobDataTable);
            }
            session.setAttribute(RAPID_DATA, rapidData);
        }
        return rapidData;
    }

    /**
     * Stops the database if a session started it.
     */
    public static synchronized void stopDatabase() {
        if (databaseStarted) {
            JobPersistence.stopDatabase();
            databaseStarted = false;
        }
    }
}
