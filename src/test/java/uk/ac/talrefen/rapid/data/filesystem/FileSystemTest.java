/*
 * Runs each kind of file system a Rapid document can name against real local servers. An FTP
 * server with two users, an sftp server and a small HTTP server are started once for the class. A
 * document naming them is transformed and read into the file-system table, the browser table and
 * the job. The tests connect through FileSystemConnector to write, list and read files. They also
 * check that http cannot run commands, that local commands return standard output, that browsers
 * follow their path variables and report errors, and that a gsiftp file system hides its password.
 */
package uk.ac.talrefen.rapid.data.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import uk.ac.talrefen.rapid.TestDocuments;
import uk.ac.talrefen.rapid.data.browser.FileBrowser;
import uk.ac.talrefen.rapid.data.browser.FileBrowserTable;
import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.job.Job;
import uk.ac.talrefen.rapid.jobdata.JobData;
import uk.ac.talrefen.rapid.jobdata.JobDataImpl;
import uk.ac.talrefen.rapid.value.impl.JobIDValue;
import uk.ac.talrefen.rapid.xml.FileBrowserReader;
import uk.ac.talrefen.rapid.xml.FileSystemReader;
import uk.ac.talrefen.rapid.xml.JobReader;

public class FileSystemTest {

    /**
     * This is a class rule, so the folder outlives each test and lasts as long as the servers
     * started in it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static FtpServer ftp;
    private static SshServer sftp;
    private static HttpServer http;
    private static FileSystemTable fileSystems;
    private static FileBrowserTable browsers;
    private static Job job;

    @BeforeClass
    public static void startServers() throws Exception {
        File ftpHome = folder.newFolder("ftp");
        // sub, with its single file, gives the browsers a folder to enter and a listing that can
        // be checked exactly.
        new File(ftpHome, "sub").mkdir();
        Files.write(new File(ftpHome, "sub/in-sub.txt").toPath(), "x".getBytes());
        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, and the document reads the real one back from
        // the listener.
        listener.setPort(0);
        ftpFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("rapid");
        user.setPassword("secret");
        user.setHomeDirectory(ftpHome.getPath());
        // Write permission is needed for the round trip's upload.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        // dollar copies rapid's home folder and permission. Its password holds a $ that names no
        // job variable.
        BaseUser dollar = new BaseUser(user);
        dollar.setName("dollar");
        dollar.setPassword("pa$word");
        users.save(dollar);
        ftpFactory.setUserManager(users);
        ftp = ftpFactory.createServer();
        ftp.start();

        sftp = TestDocuments.startSftp(folder.getRoot());
        // The sftp client of commons-vfs reads known_hosts from this folder, where startSftp wrote
        // the server's host key.
        System.setProperty("vfs.sftp.sshdir", new File(folder.getRoot(), "ssh").getPath());

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "served over http".getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/hello.txt");
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            // Only /hello.txt is found. A length of -1 sends no body, so HEAD and 404 replies
            // carry headers only, while a GET of /hello.txt gets the 16 bytes that Content-Length
            // announces.
            exchange.sendResponseHeaders(found ? 200 : 404, head || !found ? -1 : body.length);
            if (found && !head) exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();

        File dir = folder.newFolder("local");
        new File(dir, "sftp").mkdir();
        // ftp takes its login from the variables user and pass. sftp serves the sftp subfolder of
        // the local folder, so its files can be checked on disk. grid is only printed, never
        // connected. The browse page binds dir and literaldir to browsers on ftp and on literal.
        String document = "<rapid xmlns='http://www.talrefen.ac.uk/rapid'>"
            + "<local name='local'><url>file://" + dir + "</url></local>"
            + "<ftp name='ftp'><url>ftp://127.0.0.1:" + ftpFactory.getListener("default").getPort() + "/</url>"
            + "<username>$user</username><password>$pass</password></ftp>"
            + "<ftp name='sftp'><url>sftp://127.0.0.1:" + sftp.getPort() + dir + "/sftp</url>"
            + "<username>rapid</username><password>secret</password></ftp>"
            + "<ftp name='literal'><url>ftp://127.0.0.1:" + ftpFactory.getListener("default").getPort() + "/</url>"
            + "<username>dollar</username><password>pa$word</password></ftp>"
            + "<gsiftp name='grid'><url>gsiftp://127.0.0.1/</url><myproxyusername>griduser</myproxyusername>"
            + "<myproxypassword>gridsecret</myproxypassword></gsiftp>"
            + "<http name='web'><url>http://127.0.0.1:" + http.getAddress().getPort() + "/</url></http>"
            + "<initialise><variable name='user'><single><value>rapid</value></single></variable>"
            + "<variable name='pass'><single><value>secret</value></single></variable>"
            + "<variable name='dir'><single><value>/</value></single></variable>"
            + "<variable name='literaldir'><single><value>/sub</value></single></variable></initialise>"
            + "<page name='browse'><variable name='dir'><browser filesystem='ftp'/></variable>"
            + "<variable name='literaldir'><browser filesystem='literal'/></variable></page></rapid>";
        // The readers work on the symbol file that the transform writes, not on the document
        // itself.
        URL symbols = TestDocuments.symbolFile(folder.newFolder("doc"), document);
        fileSystems = FileSystemReader.read(symbols);
        browsers = FileBrowserReader.read(symbols);
        job = JobReader.read(symbols);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        ftp.stop();
        sftp.stop();
        http.stop(0);
    }

    private static FileObject connect(String name, JobData jobData) throws Exception {
        // Job data may be null for file systems whose settings name no variables.
        return FileSystemConnector.getInstance().connect(fileSystems.getFileSystem(name), jobData, 0);
    }

    /** Writes, lists and reads back a file. */
    private static void roundTrip(FileObject root) throws Exception {
        FileObject file = root.resolveFile("written.txt");
        OutputStream out = file.getContent().getOutputStream();
        out.write("round trip".getBytes());
        out.close();
        // Refreshing drops any listing cached before the write, so getChildren asks the server
        // again.
        root.refresh();
        assertTrue(Arrays.toString(root.getChildren()), Arrays.asList(root.getChildren()).contains(file));
        assertEquals("round trip", new String(root.resolveFile("written.txt").getContent().getInputStream().readAllBytes()));
    }

    @Test
    public void localFtpAndSftpListReadAndWrite() throws Exception {
        JobData jobData = new JobDataImpl(new JobIDValue(), job);
        // The $user and $pass in the ftp settings are listed as the variables that file system
        // needs.
        assertTrue(fileSystems.getFileSystem("ftp").getVariables().containsAll(Arrays.asList("user", "pass")));
        roundTrip(connect("local", null));
        roundTrip(connect("ftp", jobData));
        // The file on disk shows that the write went through the server into its home folder.
        assertTrue(new File(folder.getRoot(), "ftp/written.txt").exists());
        roundTrip(connect("sftp", null));
        assertTrue(new File(folder.getRoot(), "local/sftp/written.txt").exists());
        // Changing pass must make the next connection fail, so the test expects connect to use the
        // current value of pass and not the earlier login.
        jobData.getVariable("pass").put("wrong");
        try {
            connect("ftp", jobData).getChildren();
            fail();
        } catch (FileSystemException expected) {
        }
    }

    @Test
    public void httpIsReadOnly() throws Exception {
        FileObject hello = connect("web", null).resolveFile("hello.txt");
        assertEquals("served over http", new String(hello.getContent().getInputStream().readAllBytes()));
        try {
            // Running a command on http is refused with a RapidException that names the file
            // system.
            fileSystems.getFileSystem("web").execute("true", null, 0);
            fail();
        } catch (RapidException ex) {
            assertEquals("File system web cannot run commands", ex.getMessage());
        }
    }

    @Test
    public void localExecuteGivesTheStandardOutputWhateverTheStatus() throws Exception {
        AbstractFileSystem local = fileSystems.getFileSystem("local");
        // Only standard output comes back: err goes to standard error, and the exit status of 3
        // raises nothing.
        assertEquals("out\n", local.execute("echo out; echo err >&2; exit 3", null, 0));
    }

    @Test
    public void theBrowserFollowsItsPathVariableAndReportsAWrongPassword() throws Exception {
        JobData jobData = new JobDataImpl(new JobIDValue(), job);
        FileBrowser browser = browsers.getFileBrowser("dir");
        // update resolves each browser against the job data; with dir at its initial /, the ftp
        // root is listed.
        browsers.update(fileSystems, jobData);
        assertNull(browser.getErrorMessage());
        assertTrue(browser.getDirectories().contains("sub"));
        // a $ that names no job variable stays in the password, as the file system takes it
        FileBrowser literal = browsers.getFileBrowser("literaldir");
        assertNull(literal.getErrorMessage());
        // The round trip writes written.txt to the ftp root, not to sub, so this exact listing
        // holds in either test order.
        assertEquals(Arrays.asList("in-sub.txt"), literal.getFiles());
        jobData.getVariable("dir").put("sub");
        browsers.update(fileSystems, jobData);
        // The relative value sub is stored back as /sub.
        assertEquals("/sub", jobData.getVariable("dir").get());
        assertEquals(Arrays.asList("in-sub.txt"), browser.getFiles());
        jobData.getVariable("pass").put("wrong");
        browsers.update(fileSystems, jobData);
        // A failed login is reported as the browser's error message instead of being thrown.
        assertEquals("Invalid username or password.", browser.getErrorMessage());
    }

    @Test
    public void aGsiftpFileSystemShowsNoPassword() throws Exception {
        String shown = fileSystems.getFileSystem("grid").toString();
        // The MyProxy user name shows in the text, and the MyProxy password does not.
        assertTrue(shown, shown.contains("griduser") && !shown.contains("gridsecret"));
    }
}
