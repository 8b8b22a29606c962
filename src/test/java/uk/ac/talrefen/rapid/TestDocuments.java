package uk.ac.talrefen.rapid;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import uk.ac.talrefen.rapid.xml.RapidTransform;
import uk.ac.talrefen.rapid.xml.RapidXML;

/** Documents for the tests, written into a folder of the test's own. */
public class TestDocuments {

    /**
     * Writes a document into the folder, transforms it as Install does and returns the URL of
     * its symbol file.
     */
    public static URL symbolFile(File dir, String document) throws Exception {
        File xml = new File(dir, "rapid.xml");
        Files.write(xml.toPath(), document.getBytes("UTF-8"));
        RapidTransform.transform(xml.toURI().toURL(), RapidXML.getXSLFile());
        return new File(dir, "rapid-symbol.xml").toURI().toURL();
    }

    /** The example document, working under the folder instead of /tmp/rapid. */
    public static String example(File dir) throws Exception {
        return new String(Files.readAllBytes(Paths.get(RapidXML.getXMLFile().toURI())), "UTF-8")
            .replace("/tmp/rapid", dir.getPath());
    }

    /**
     * Starts an sftp server on 127.0.0.1 for the user rapid with the password secret. Its host
     * key is written into ssh/known_hosts under the folder, as a user's known_hosts would hold it.
     */
    public static SshServer startSftp(File dir) throws Exception {
        SshServer sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        sftp.setPort(0);
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "host.key").toPath()));
        sftp.setPasswordAuthenticator((name, password, session) -> "rapid".equals(name) && "secret".equals(password));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.start();
        File ssh = new File(dir, "ssh");
        ssh.mkdir();
        String key = PublicKeyEntry.toString(sftp.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
        Files.write(new File(ssh, "known_hosts").toPath(), ("[127.0.0.1]:" + sftp.getPort() + " " + key + "\n").getBytes());
        return sftp;
    }
}
