package uk.ac.talrefen.rapid;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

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
}
