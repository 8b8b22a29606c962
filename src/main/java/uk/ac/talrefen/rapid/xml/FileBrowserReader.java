package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.data.browser.FileBrowser;
import uk.ac.talrefen.rapid.data.browser.FileBrowserTable;
import uk.ac.talrefen.rapid.data.browser.impl.FileBrowserImpl;
import uk.ac.talrefen.rapid.data.browser.impl.FileBrowserTableImpl;

/**
 * Reads an XML file and creates and configures a file browser table
 */
public class FileBrowserReader {

    /**
     * An ObjectCreationFactory to create FileBrowsers.  The peek(0)
     * must provide the String that the filesystem is required for.
     */
    public static class FileBrowserFactory implements ObjectCreationFactory {

        /**
         * The Digester being used to parse the file
         */
	Digester digester=null;

	/**
	 * The cast holds only while an enclosing variable element's string is on top of the stack,
	 * which the variable/browser pattern below ensures.
	 */
	public Object createObject(Attributes attributes) {
	    String name = (String)this.digester.peek(0);
	    // A missing filesystem attribute gives null, which is passed on to the browser unchanged.
	    String filesystem = attributes.getValue("filesystem");
	    FileBrowser browser = new FileBrowserImpl();
	    browser.setPathVariableName(name);
	    browser.setFileSystemName(filesystem);
	    return browser;
	}
	public Digester getDigester() {
	    return digester;
	}
	/**
	 * Digester calls this when the factory is registered, which gives createObject access to the
	 * stack.
	 */
	public void setDigester(Digester digester) {
	    this.digester = digester;
	}
    }

    /**
     * Returns the value of a given attribute.  Returns a blank string
     * if attribute could not be found.
     */
    public static class AttributeFactory implements ObjectCreationFactory
    {

        /**
         * The name of the attribute we are interesting in creating an object from
         */
	private String attributeName = null;

	/**
	 * Create a new object for the given attribute
	 *
	 * @param attributeName  The name of the attribute we are interested
	 * in returning an object from.
	 */
	public AttributeFactory (final String attributeName) {
	    this.attributeName = attributeName;
	}

        /**
         * create a new object where the object is the value of the attribute
         * specified in the constructor.
         *
         * @param attributes  The SAX attributes that the correct value can
         * be found in.
         *
         * @return  The value of the given attribute, or a blank string
         * if that attribute could not be found.
         */
	public Object createObject (final Attributes attributes) {
	    // Returning an empty string rather than null means a variable without a name still pushes
	    // a value for nested browsers to read.
	    String attr = attributes.getValue(this.attributeName);
	    if (attr != null) {
		return attr;
	    }
	    return "";
	}

        /**
         * Returns null
         */
	public Digester getDigester() {
	    return null;
	}

        /**
         * Sets the digester - doesn't do anything
         */
	public void setDigester(Digester digester) {
	}

    }

    /**
     * Creates and configures a file browser table.
     *
     * @param xmlFile the XML file containing the filebrowser table
     *                configuration details.
     *
     * @return a newly created and configured FileBrowser Table
     *
     * @throws IOException Thrown if there is an error reading the
     *		       XML file.
     * @throws SAXException Thrown if there is an error parsing the
     *                      contents of the XML file.
     */

    public static FileBrowserTable read (URL xmlFile)
        throws IOException, SAXException
    {
	Digester digester = new Digester();
	digester.setValidating(false);
	digester.setNamespaceAware(true);

	FileBrowserTable fileBrowserTable = new FileBrowserTableImpl();
	digester.push(fileBrowserTable);

	// The name string pushed here stays on the stack until the variable element ends, so each
	// nested browser element sees its own variable's name.
	digester.addFactoryCreate("*/variable", new AttributeFactory("name"));
	digester.addFactoryCreate("*/variable/browser"
				  , new FileBrowserFactory() );
	// addFileBrowser is called on the table pushed above, not on the name string directly beneath
	// the browser.
	digester.addSetRoot("*/variable/browser", "addFileBrowser");

	digester.parse(xmlFile);

	return fileBrowserTable;
    }

}
