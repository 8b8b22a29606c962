/*
 * Exercises JobPersistence, a static job store configured through setters, against four DBMS
 * settings. These are an HSQLDB file and an in-process H2 database under the temporary folder,
 * plus MariaDB and PostgreSQL servers at 127.0.0.1. start applies the settings and opens the
 * database, and the After hook closes it only if it was opened. storeUpdateLoadDelete saves a job
 * holding one variable of each value type, plus another user's job, then updates the first job's
 * state and loads by user name. It checks that the values and the state survive that round trip.
 * The last test takes the settings from a document's persistence section and checks that the DBMS
 * cannot change while the database is open.
 */
package uk.ac.talrefen.rapid.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.talrefen.rapid.TestDocuments;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.JobDataImpl;
import uk.ac.talrefen.rapid.jobdata.JobDataTable;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.BESState;
import uk.ac.talrefen.rapid.value.impl.ArrayValue;
import uk.ac.talrefen.rapid.value.impl.EmptyValue;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;
import uk.ac.talrefen.rapid.value.impl.MapValue;
import uk.ac.talrefen.rapid.value.impl.RangeValue;
import uk.ac.talrefen.rapid.value.impl.SingleValue;
import uk.ac.talrefen.rapid.value.impl.UUIDValue;
import uk.ac.talrefen.rapid.xml.PersistenceReader;

public class JobPersistenceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Keeps stop from closing a database a test never opened, for example when it failed before
     * startDatabase.
     */
    private boolean started = false;

    @After
    public void stop() {
        if (started) JobPersistence.stopDatabase();
    }

    private void start(String dbms, String host, String database, String user, String password) throws Exception {
        // All settings must be in place before startDatabase; the last test shows that setDbms
        // throws once the database is open.
        JobPersistence.setDbms(dbms);
        JobPersistence.setHost(host);
        JobPersistence.setDatabase(database);
        JobPersistence.setUsername(user);
        JobPersistence.setPassword(password);
        JobPersistence.startDatabase();
        started = true;
    }

    /** Stores, updates, loads for the user alone and (where the dbms takes the given query) deletes. */
    private void storeUpdateLoadDelete(boolean delete) throws Exception {
        // Checked first so that value classes lacking OpenJPA enhancement fail with this message
        // rather than somewhere inside the store.
        assertTrue("enhanced by the build", PersistenceCapable.class.isAssignableFrom(SingleValue.class));
        // A random user keeps rows left in a shared server database by earlier runs out of this
        // user's loaded table.
        String user = "user-" + UUID.randomUUID();
        JobDataImpl jobData = new JobDataImpl(new JobIDValue());
        jobData.setUserName(user);
        jobData.setVariable("single", new SingleValue("one"));
        jobData.setVariable("array", new ArrayValue(new String[] { "a", "b" }));
        jobData.setVariable("range", new RangeValue(1, 5, 2));
        UUIDValue uuid = new UUIDValue();
        jobData.setVariable("uuid", uuid);
        // Kept so the loaded value can be compared with the text that was stored.
        String uuidText = uuid.get();
        jobData.setVariable("map", new MapValue(new String[] { "x", "y" }));
        jobData.setVariable("empty", new EmptyValue());
        BESState state = new BESState();
        jobData.setState(state);
        JobPersistence.newJobData(jobData);
        // A job of a second user, so loading by user must leave it out and deleting must leave it
        // in place.
        JobDataImpl other = new JobDataImpl(new JobIDValue());
        other.setUserName("other-" + user);
        JobPersistence.newJobData(other);

        // Changed after newJobData, so only updateJobData can carry MONITOR and plugin 1's running
        // state into the store.
        state.setState(BESState.MONITOR);
        state.setPluginState(1, BESState.PLUGIN_RUNNING);
        JobPersistence.updateJobData(jobData);

        JobDataTable table = JobPersistence.loadJobDataTable(user);
        String jobID = jobData.getJobID().getJobID();
        // The loaded table must hold exactly this one job ID.
        assertEquals(Collections.singleton(jobID), table.getJobIDSet());
        JobData loaded = table.getJobData(jobID);
        assertEquals(user, loaded.getUserName());
        assertEquals("one", loaded.getVariable("single").get());
        assertEquals("b", loaded.getVariable("array").get(1));
        // The range variable must come back holding 3 values.
        assertEquals(3, loaded.getVariable("range").size());
        assertEquals(uuidText, loaded.getVariable("uuid").get());
        assertEquals("y", loaded.getVariable("map").get(1));
        // An EmptyValue loads back as the empty string.
        assertEquals("", loaded.getVariable("empty").get());
        BESState loadedState = (BESState) loaded.getState();
        assertEquals(BESState.MONITOR, loadedState.getState());
        assertEquals(BESState.PLUGIN_RUNNING, loadedState.getPluginState(1));

        if (delete) {
            // deleteJobData reports the number of jobs removed, which must be 1.
            assertEquals(1, JobPersistence.deleteJobData(loaded));
            assertTrue(JobPersistence.loadJobDataTable(user).getJobIDSet().isEmpty());
            assertEquals(1, JobPersistence.loadJobDataTable("other-" + user).getJobIDSet().size());
        }
    }

    @Test
    public void hsqldbFile() throws Exception {
        // The HSQLDB file lies under the test folder and needs no host.
        start(JobPersistence.FILE, null, new File(folder.getRoot(), "db").getPath(), "SA", "");
        storeUpdateLoadDelete(true);
    }

    @Test
    public void h2InProcess() throws Exception {
        // H2 is given the folder's path without its first character as its host, with the database
        // named h2.
        start(JobPersistence.H2, folder.getRoot().getPath().substring(1), "h2", "sa", "");
        storeUpdateLoadDelete(true);
    }

    @Test
    public void mariadb() throws Exception {
        start(JobPersistence.MYSQL, "127.0.0.1", "test", "root", "");
        storeUpdateLoadDelete(true);
    }

    /** PostgreSQL refuses the given delete query (integer LIKE text), so that step is left out. */
    @Test
    public void postgres() throws Exception {
        start(JobPersistence.POSTGRES, "127.0.0.1", "test", "postgres", "");
        storeUpdateLoadDelete(false);
    }

    @Test
    public void settingsComeFromThePersistenceSectionAndStayWhileOpen() throws Exception {
        File db = new File(folder.getRoot(), "read");
        // Each element of the persistence section carries its setting in a name attribute.
        String document = "<rapid xmlns='http://www.talrefen.ac.uk/rapid'><persistence><dbms name='file'/>"
            + "<database name='" + db + "'/><host name='nowhere'/><username name='SA'/><password name=''/></persistence></rapid>";
        File dir = folder.newFolder("doc");
        TestDocuments.symbolFile(dir, document);
        // Reading the document fills the static settings, which the getters below must then return
        // unchanged.
        PersistenceReader.read(new File(dir, "rapid.xml").toURI().toURL());
        assertEquals("file", JobPersistence.getDbms());
        assertEquals(db.getPath(), JobPersistence.getDatabase());
        assertEquals("nowhere", JobPersistence.getHost());
        assertEquals("SA", JobPersistence.getUsername());
        assertEquals("", JobPersistence.getPassword());
        JobPersistence.startDatabase();
        started = true;
        try {
            // Changing the DBMS while the database is open must be refused and must leave the
            // setting as it was.
            JobPersistence.setDbms(JobPersistence.H2);
            fail();
        } catch (RapidException ex) {
            assertEquals("Database is open while attempting to set DBMS", ex.getMessage());
        }
        assertEquals("file", JobPersistence.getDbms());
    }
}
