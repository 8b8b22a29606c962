/*
 * Runs jobs from the example document end to end and checks what they leave behind. Each test
 * builds a RapidData from a symbol file that TestDocuments writes into a fresh temporary folder,
 * then sets variables on its current JobData. It hands that job to the job queue table, whose
 * JobManager runs it. The static run helper polls the job's BESState until it reaches FINISHED or
 * beyond, so results are inspected only after the job has ended. Other tests run the Submit
 * command in its own JVM with the input fetched over sftp, store a failing job through
 * JobPersistence, and check that unknown queue names are refused.
 */
package uk.ac.talrefen.rapid.jobsubmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.server.SshServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.talrefen.rapid.TestDocuments;
import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.JobManager;
import uk.ac.talrefen.rapid.jobsubmission.jobmanager.bes.BESState;
import uk.ac.talrefen.rapid.persistence.JobPersistence;

public class SubmissionTest {

    /**
     * A fresh root for each test keeps the results, work directories and symbol files of one test
     * out of the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RapidData rapidData;

    @Before
    public void readExample() throws Exception {
        File dir = folder.getRoot();
        // The input holds 2 lines, 4 words and 19 characters ("one two three\n" is 14, "four\n" is
        // 5), the counts the first test expects in its result files.
        Files.write(new File(dir, "input.txt").toPath(), "one two three\nfour\n".getBytes());
        // Runs before every test, so rapidData always starts from the unmodified example held in
        // this test's folder.
        rapidData = new RapidData(TestDocuments.symbolFile(dir, TestDocuments.example(dir)));
    }

    /** Runs the current job data on the queue it names and waits for its end. */
    public static BESState run(RapidData rapidData) throws Exception {
        // The job data is taken before the run, so the loop below polls the same object whose
        // state the run changes.
        JobData jobData = rapidData.getJobData();
        rapidData.getJobQueueTable().addJobManager(jobData).runJob();
        // 600 polls at 100 ms give the job about 60 seconds; a null state counts as not yet
        // started.
        for (int i = 0; i < 600; i++) {
            BESState state = (BESState) jobData.getState();
            // Any state numbered at or above FINISHED ends the wait, and the missing-input test
            // expects ERROR to be returned here.
            if (state != null && state.getState() >= BESState.FINISHED) return state;
            Thread.sleep(100);
        }
        // Reached only when 60 seconds pass without an ending state.
        throw new AssertionError("the job did not end");
    }

    @Test
    public void eachQueueRunsEverySubJobWithStageInAndOut() throws Exception {
        // The same assertions run once per queue name; newJobData gives each pass its own job, so
        // files from an earlier queue are not mistaken for this one's.
        for (String queue : new String[] { "fork", "condor", "sge" }) {
            rapidData.newJobData();
            JobData jobData = rapidData.getJobData();
            jobData.getVariable("queue").put(queue);
            // Read before the run because it names both the result files, for example
            // results/<run>-words.txt, and the work directory work/<run>.
            String run = jobData.getVariable("run").get();
            BESState state = run(rapidData);
            assertEquals(queue, BESState.FINISHED, state.getState());
            JobManager manager = rapidData.getJobQueueTable().getJobManager(jobData);
            assertEquals("The job has completed successfully", manager.monitor().get(0));
            // Pairs of result-file suffix and expected trimmed content, so the loop below steps by
            // 2: "lines" must hold "2 input.txt".
            String[] expected = { "lines", "2 input.txt", "words", "4 input.txt", "chars", "19 input.txt" };
            for (int i = 0; i < expected.length; i += 2) {
                File result = new File(folder.getRoot(), "results/" + run + "-" + expected[i] + ".txt");
                assertEquals(queue, expected[i + 1], new String(Files.readAllBytes(result.toPath())).trim());
            }
            // After the job, its work directory must still hold the staged-out file, must have
            // lost the staged-in input, and must contain no file whose name holds "submit-".
            File work = new File(folder.getRoot(), "work/" + run);
            assertTrue(new File(work, "out-words.txt").exists());
            assertFalse("deleted on termination", new File(work, "input.txt").exists());
            assertEquals(queue, Collections.emptyList(), Arrays.asList(work.list((d, name) -> name.contains("submit-"))));
        }
    }

    /** The input is staged in over sftp, whose open connection must not outlive the job. */
    @Test
    public void theSubmitCommandPrintsTheJobIDAndEndsWithItsJob() throws Exception {
        File dir = folder.getRoot();
        SshServer sftp = TestDocuments.startSftp(dir);
        try {
            // Rewrites the symbol file so the input is fetched from the test sftp server's port
            // with a password, and its source type changes from local to ftp.
            TestDocuments.symbolFile(dir, TestDocuments.example(dir)
                .replace("ftp://127.0.0.1:2121/", "sftp://127.0.0.1:" + sftp.getPort() + "/")
                .replace("<variable name=\"ftppass\"><single><value>", "<variable name=\"ftppass\"><single><value>secret")
                .replace("type=\"source\"><single><value>local", "type=\"source\"><single><value>ftp"));
            // The child JVM has the temporary folder first on its class path so it reads the
            // rewritten symbol file there, and vfs.sftp.sshdir points its ssh settings at the
            // folder's ssh directory.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dvfs.sftp.sshdir=" + new File(dir, "ssh"), "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"),
                "uk.ac.talrefen.rapid.main.Submit", "fork").start();
            // If Submit is still alive after 60 seconds it is killed and the test fails, which is
            // how a lingering sftp connection shows up.
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                fail("Submit outlives its job");
            }
            String output = new String(process.getInputStream().readAllBytes()).trim();
            assertEquals(0, process.exitValue());
            // The only output must be 36 hex digits and hyphens, the shape of a UUID job ID.
            assertTrue(output, output.matches("[0-9a-f-]{36}"));
        } finally {
            // The server is stopped even when an assertion above fails.
            sftp.stop();
        }
        // Exactly three result files must exist, each ending with " input.txt" and a newline.
        File[] results = new File(dir, "results").listFiles();
        assertEquals(3, results.length);
        for (File result : results) {
            assertTrue(new String(Files.readAllBytes(result.toPath())).endsWith(" input.txt\n"));
        }
    }

    /** The example keeps its jobs in an HSQLDB file under the test's folder. */
    @Test
    public void aMissingInputEndsInTheErrorStateAndIsStoredSo() throws Exception {
        JobData jobData = rapidData.getJobData();
        // Points the input at a file that is never created, so the run must end in ERROR.
        jobData.getVariable("input").put(folder.getRoot() + "/missing.txt");
        // The user name is the key under which the stored job is loaded back below.
        jobData.setUserName("failing");
        // The database must be open before newJobData, and the finally block closes it whatever
        // the outcome.
        JobPersistence.startDatabase();
        try {
            // Stored before it runs, so the later load by user finds this job and its updated
            // state.
            JobPersistence.newJobData(jobData);
            BESState state = run(rapidData);
            assertEquals(BESState.ERROR, state.getState());
            assertTrue(state.getMessage().get(), state.getMessage().get().startsWith("ERROR in accessing filesystem"));
            BESState stored = null;
            // The stored state can lag behind the in-memory one, so it is reloaded up to 50 times
            // at 100 ms intervals, about 5 seconds.
            for (int i = 0; i < 50; i++) {
                stored = (BESState) JobPersistence.loadJobDataTable("failing").getJobData(jobData.getJobID().getJobID()).getState();
                if (stored.getState() == BESState.ERROR) break;
                Thread.sleep(100);
            }
            assertEquals(BESState.ERROR, stored.getState());
            // The stored message must match the in-memory one exactly, not just start the same
            // way.
            assertEquals(state.getMessage().get(), stored.getMessage().get());
        } finally {
            JobPersistence.stopDatabase();
        }
    }

    @Test
    public void anUnknownQueueIsRefused() throws Exception {
        // Both a direct lookup and addJobManager refuse the name with the same message, so a bad
        // queue variable fails before runJob can be called.
        try {
            rapidData.getJobQueueTable().getJobQueue("nosuch");
            fail();
        } catch (RapidException ex) {
            assertEquals("No job queue named 'nosuch'", ex.getMessage());
        }
        rapidData.getJobData().getVariable("queue").put("nosuch");
        try {
            rapidData.getJobQueueTable().addJobManager(rapidData.getJobData());
            fail();
        } catch (RapidException ex) {
            assertEquals("No job queue named 'nosuch'", ex.getMessage());
        }
    }
}
