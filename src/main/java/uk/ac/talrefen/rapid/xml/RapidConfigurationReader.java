package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.data.RapidConfiguration;

/**
 * Creates and configures a RapidConfiguration object
 */
public class RapidConfigurationReader {

    /**
     * Creates and configures a RapidConfiguration object
     *
     * @param xmlFile the XML file containing the RapidConfiguration table
     *		      configuration details.
     *
     * @return a newly created and configured RapidConfiguration object
     *
     * @throws IOException Thrown if there is an error reading the
     *		       XML file.
     * @throws SAXException Thrown if there is an error parsing the
     *                      contents of the XML file.
     */
    public static RapidConfiguration read(URL xmlFile) throws IOException, SAXException
    {
        Digester digester = new Digester();
        digester.setValidating(false);
        digester.setNamespaceAware(true);

        // Nothing is pushed before parsing, so this created object becomes the root that parse
        // returns.
        digester.addObjectCreate( "rapid/",
				  "uk.ac.talrefen.rapid.data.RapidConfiguration" );

	// Each page element passes its name attribute to addPage on the configuration object.
	digester.addCallMethod("rapid/page/", "addPage", 1);
	digester.addCallParam("rapid/page/", 0, "name");

        return (RapidConfiguration)digester.parse(xmlFile);
    }

}
