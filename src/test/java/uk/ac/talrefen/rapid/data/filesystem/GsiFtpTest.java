/*
 * Exercises the gsiftp file system from end to end against a GridFTP server and a MyProxy server
 * prepared outside the build. The proxy is fetched with a user name and password taken from job
 * variables. The test then reads the type and listing of the data folder, reads a file, copies a
 * file up and back down, creates an empty file and deletes a folder, checking each change on the
 * server's disk. Without the test bed the test is skipped rather than failed.
 */
package uk.ac.talrefen.rapid.data.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.talrefen.rapid.TestDocuments;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.JobDataImpl;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;
import uk.ac.talrefen.rapid.xml.FileSystemReader;
import uk.ac.talrefen.rapid.xml.JobReader;

/** Needs the GridFTP and MyProxy servers of src/test/gsi/setup.sh. */
public class GsiFtpTest {

    /**
     * The test bed's folder comes from the gsi.base property. The server's data folder lies under
     * it, so the test can check the server's files directly on disk.
     */
    private static final String GSI = System.getProperty("gsi.base", "/tmp/rapid-gsi");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void browsesReadsWritesAndCopiesWithAProxyFromMyProxy() throws Exception {
        // Assume skips the test when the GridFTP pid file is missing.
        Assume.assumeTrue("GridFTP test bed not set up", new File(GSI, "gridftp.pid").exists());
        // Points the Globus security code at the test bed's certificate folder.
        System.setProperty("X509_CERT_DIR", GSI + "/certificates");
        File local = folder.newFolder("local");
        Files.write(new File(local, "up.txt").toPath(), "sent over gsiftp".getBytes());
        String document = "<rapid xmlns='http://www.talrefen.ac.uk/rapid'>"
            + "<local name='local'><url>file://" + local + "</url></local>"
            + "<gsiftp name='grid'><url>gsiftp://localhost:12811" + GSI + "/data</url>"
            + "<myproxyusername>$user</myproxyusername><myproxypassword>$pass</myproxypassword>"
            + "<myproxyhost>localhost</myproxyhost><myproxyport>17512</myproxyport></gsiftp>"
            + "<initialise><variable name='user'><single><value>testuser</value></single></variable>"
            + "<variable name='pass'><single><value>testpass123</value></single></variable></initialise></rapid>";
        java.net.URL symbols = TestDocuments.symbolFile(folder.newFolder("doc"), document);
        FileSystemTable fileSystems = FileSystemReader.read(symbols);
        JobData jobData = new JobDataImpl(new JobIDValue(), JobReader.read(symbols));
        FileSystemConnector connector = FileSystemConnector.getInstance();

        FileObject data = connector.connect(fileSystems.getFileSystem("grid"), jobData, 0);
        assertEquals(FileType.FOLDER, data.getType());
        FileObject hello = data.resolveFile("hello.txt");
        assertTrue(Arrays.asList(data.getChildren()).contains(hello));
        assertEquals(FileType.FILE, hello.getType());
        assertEquals(data, hello.getParent());
        assertTrue(new String(hello.getContent().getInputStream().readAllBytes()).startsWith("hello from gridftp"));

        // The copy creates the copies folder on the server on the way if it is absent.
        FileObject target = data.resolveFile("copies/up.txt");
        target.copyFrom(connector.connect(fileSystems.getFileSystem("local"), null, 0).resolveFile("up.txt"), new AllFileSelector());
        assertEquals("sent over gsiftp", new String(Files.readAllBytes(new File(GSI, "data/copies/up.txt").toPath())));
        FileObject back = connector.connect(fileSystems.getFileSystem("local"), null, 0).resolveFile("back.txt");
        back.copyFrom(target, new AllFileSelector());
        assertEquals("sent over gsiftp", new String(Files.readAllBytes(new File(local, "back.txt").toPath())));

        FileObject created = data.resolveFile("copies/empty.txt");
        created.createFile();
        assertTrue(new File(GSI, "data/copies/empty.txt").exists());
        // Deleting with AllFileSelector removes the folder and everything in it, so the next run
        // starts without copies.
        data.resolveFile("copies").delete(new AllFileSelector());
        assertFalse(new File(GSI, "data/copies").exists());
    }
}
