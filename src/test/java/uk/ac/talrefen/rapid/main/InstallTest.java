/*
 * Checks the Install main class, which validates a rapid.xml found on the class path and generates
 * JSP pages into an output folder. The install helper runs it in a child JVM, merges its error
 * stream into the returned output, and asserts the exit status. The example helper reads the
 * bundled example document through RapidXML. One test installs the example and matches the
 * generated pages against the symbol file found beside it afterwards. The other feeds documents
 * that break the schema and expects status 1 with nothing written.
 */
package uk.ac.talrefen.rapid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.ac.talrefen.rapid.xml.RapidXML;

public class InstallTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs Install in a JVM of its own, with the folder first on the class path. */
    private String install(File classes, File out, int status) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            classes + File.pathSeparator + System.getProperty("java.class.path"),
            "uk.ac.talrefen.rapid.main.Install", out.getPath()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a child that fills its pipe cannot
        // stall the wait.
        String output = new String(process.getInputStream().readAllBytes());
        // The child's output is the failure message, so an unexpected status shows what Install
        // printed.
        assertEquals(output, status, process.waitFor());
        return output;
    }

    private String example() throws Exception {
        // Read as UTF-8, matching the encoding used when the tests write it back out.
        return new String(Files.readAllBytes(new File(RapidXML.getXMLFile().toURI()).toPath()), "UTF-8");
    }

    /** The document lies in a folder whose name holds a space. */
    @Test
    public void writesOnePagePerPageWithTheSymbolsOfTheSymbolFile() throws Exception {
        // The space in the folder name tests that Install can locate the document through a class
        // path entry containing a space.
        File classes = folder.newFolder("my classes");
        File out = folder.newFolder("out");
        Files.write(new File(classes, "rapid.xml").toPath(), example().getBytes("UTF-8"));
        String output = install(classes, out, 0);
        assertTrue(output.contains("Rapid XML document validated."));
        assertTrue(output.contains("Generated JSP"));
        String symbols = new String(Files.readAllBytes(new File(classes, "rapid-symbol.xml").toPath()), "UTF-8");
        String job = new String(Files.readAllBytes(new File(out, "job.jsp").toPath()), "UTF-8");
        String jobs = new String(Files.readAllBytes(new File(out, "jobs.jsp").toPath()), "UTF-8");
        assertTrue(job.contains("name='job'  method='post' enctype='multipart/form-data'"));
        assertTrue(jobs.contains("name='jobs'  method='post'"));
        // The generated Java string must keep the template's inner quotes escaped as \" so the JSP
        // compiles.
        assertTrue(job.contains("analysis.setInput(\"Job \\\"$title\\\" counts the $mode of $input.\");"));
        // Symbols are not known in advance, so they are read from the symbol file by regex;
        // job.jsp must use the same symbol for the title printer and the submit button.
        java.util.regex.Matcher title = java.util.regex.Pattern.compile("<variable name=\"title\" symbol=\"(\\w+)\"><text").matcher(symbols);
        assertTrue(title.find());
        assertTrue(job.contains("new JSPTextPrinter(\"" + title.group(1) + "\""));
        java.util.regex.Matcher submit = java.util.regex.Pattern.compile("<submit [^>]*symbol=\"(\\w+)\"").matcher(symbols);
        assertTrue(submit.find());
        assertTrue(job.contains("document.job.button.value='" + submit.group(1) + "'"));
    }

    @Test
    public void documentsThatBreakTheSchemaStopWithLineAndColumn() throws Exception {
        // One document adds an element the schema does not allow after uuid, and the other drops
        // the name from a page.
        String[] broken = {
            example().replace("<uuid/>", "<uuid/><unknown/>"),
            example().replace("<page name=\"jobs\">", "<page>")
        };
        for (String document : broken) {
            File classes = folder.newFolder();
            Files.write(new File(classes, "rapid.xml").toPath(), document.getBytes("UTF-8"));
            File out = folder.newFolder();
            assertTrue(install(classes, out, 1).contains("Error validating schema file at line: "));
            // An empty output folder shows that validation stops Install before any page is
            // written.
            assertEquals(0, out.list().length);
        }
    }
}
