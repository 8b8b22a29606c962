/*
 * Builds the JSP pages of the web application from the Rapid XML description, in a fixed sequence:
 * it validates the document against its schema, transforms it, reads the resulting configuration,
 * generates one page per configured page, and writes each page to the destination directory. Each
 * step runs only if the previous one succeeded, because any failure prints a message and ends the
 * process with status 1. Generated pages and configured page names are paired by list index.
 */
package uk.ac.talrefen.rapid.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.iso_relax.verifier.VerifierConfigurationException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.ac.talrefen.rapid.data.RapidConfiguration;
import uk.ac.talrefen.rapid.jsp.Generator;
import uk.ac.talrefen.rapid.xml.RapidConfigurationReader;
import uk.ac.talrefen.rapid.xml.RapidSchema;
import uk.ac.talrefen.rapid.xml.RapidTransform;
import uk.ac.talrefen.rapid.xml.RapidXML;

public class Install {


    public static void main(String[] args)
    throws Exception {
        // The trailing slash matters because file paths are built by plain string concatenation.
        String jspdir = "webapp/jsp/";

        // After printing the usage text the install still runs with the default directory
        if(args.length > 0 && (args.length > 1 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("/?"))) {
            System.out.println("Usage: java uk.ac.talrefen.rapid.main.Install [destination directory]");
        }
        else if(args.length > 0) {
            jspdir = args[0];
            // For example, an argument of "out" becomes "out/", so each page is written as "out/"
            // + page name + ".jsp".
            if(!jspdir.endsWith("/")) jspdir += "/";
        }
        try {
            RapidSchema.validate(RapidXML.getXMLFile().toString());
        }
        catch(SAXParseException ex) {
            // The parse exception handler must come before the general SAXException handler,
            // because SAXParseException is a subclass of it and would otherwise never be reached.
            System.out.println("Error validating schema file at line: " + ex.getLineNumber() + " col: " + ex.getColumnNumber());
            System.out.println(ex.getMessage());
            System.exit(1);
        }
        catch(IOException ex) {
            System.out.println("Error loading XML file: " + ex.getMessage());
            System.exit(1);
        }
        catch (VerifierConfigurationException ex) {
            ex.printStackTrace();
            System.exit(1);
        } catch (SAXException ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        System.out.println("Rapid XML document validated.");
        try {
            // This step is only reached after validation has passed.
            RapidTransform.transform();
        }
        catch(FileNotFoundException ex) {
            System.out.println("Could not find XML file: " + ex.getMessage());
            System.exit(1);
        }
        catch(IOException ex) {
            System.out.println("Error loading XML file: " + ex.getMessage());
            System.exit(1);
        }
        catch(TransformerException ex) {
            System.out.println("Could not perform XML transformation: " + ex.getMessage());
            System.exit(1);
        }

        System.out.println("Successfully transformed XML document.");

        URL url = RapidXML.getXMLSymbolFile();
        // The initial null is needed for definite assignment, since the compiler does not treat
        // System.exit as ending the method.
        RapidConfiguration config = null;
        try {
            config = RapidConfigurationReader.read(url);
        }
        catch(SAXException ex) {
            System.out.println("Error reading in XML pages " + ex.getMessage());
            System.exit(1);
        }
        catch(IOException ex) {
            ex.printStackTrace();
            System.out.println("Error loading XML file: " + ex.getMessage());
            System.exit(1);
        }
        System.out.println("Read pages.");
        Generator generator = new Generator();
        try {
            // The generator reads the same symbol file URL as the configuration reader, which is
            // what lets its page list line up with the configuration's pages.
            generator.generate(url);
        }
        catch(SAXException ex) {
            System.out.println("Error generating XML pages " + ex.getMessage());
            System.exit(1);
        }
        catch(IOException ex) {
            ex.printStackTrace();
            System.out.println("Error loading XML file: " + ex.getMessage());
            System.exit(1);
        }
        System.out.println("Generated JSP");

        List<String> pages = generator.getPageList();

        // Page i of the generator's list is saved under config.getPage(i), so both lists must hold
        // the pages in the same order.
        for(int i = 0; i < pages.size(); i++) {
            try {
                String page = pages.get(i);
                System.out.println("Writing: " + jspdir + config.getPage(i) + ".jsp");
                System.out.println(page);
                File f = new File(jspdir + config.getPage(i) + ".jsp");
                // FileWriter replaces any existing file with this name.
                FileWriter fw = new FileWriter(f);
                fw.write(page);
                fw.close();
            }
            catch (IOException ex) {
                System.out.println("Cannot write jsp file " + jspdir + config.getPage(i) + ".jsp : " + ex.getMessage());
                // Pages written before a failure are left in place on disk.
                System.exit(1);
            }
        }

    }
}
