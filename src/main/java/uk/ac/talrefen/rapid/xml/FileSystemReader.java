package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.data.filesystem.FileSystemTable;
import uk.ac.talrefen.rapid.data.filesystem.impl.FileSystemTableImpl;

/**
 * Reads an XML file and creates and configures a file system table
 */
public class FileSystemReader {

    /**
     * Creates and configures a file system table.
     *
     * @param xmlFile the XML file containing the file system table
     *                configuration details.
     *
     * @return a newly created and configured FileSystem Table
     *
     * @throws IOException Thrown if there is an error reading the
     *		       XML file.
     * @throws SAXException Thrown if there is an error parsing the
     *                      contents of the XML file.
     */

    public static FileSystemTable read (URL xmlFile)
        throws IOException, SAXException
    {
	Digester digester = new Digester();
	digester.setValidating(false);
	digester.setNamespaceAware(true);

	FileSystemTable fileSystemTable = new FileSystemTableImpl();
	// The table sits directly under each created file system, so addSetNext adds the file system
	// to it when the element ends.
	digester.push(fileSystemTable);

	// rapid/ftp

	digester.addObjectCreate( "rapid/ftp",
				  "uk.ac.talrefen.rapid.data.filesystem.impl.FTPFileSystem" );

	// Every attribute on the element is copied to the property of the same name.
	digester.addSetProperties("rapid/ftp");

	// With zero parameters, the element's body text is passed as the single argument.
	digester.addCallMethod("rapid/ftp/url", "setURL", 0);
	digester.addCallMethod("rapid/ftp/username", "setUsername", 0);
	digester.addCallMethod("rapid/ftp/password", "setPassword", 0);

        // This fires when the element ends, after the child elements have already set url,
        // username and password.
        digester.addSetNext( "rapid/ftp",
                             "addFileSystem",
                             "uk.ac.talrefen.rapid.data.filesystem.impl.FTPFileSystem" );

	// rapid/http

	digester.addObjectCreate( "rapid/http",
				  "uk.ac.talrefen.rapid.data.filesystem.impl.HTTPFileSystem" );

	digester.addSetProperties("rapid/http");

	digester.addCallMethod("rapid/http/url", "setURL", 0);

        digester.addSetNext( "rapid/http",
                             "addFileSystem",
                             "uk.ac.talrefen.rapid.data.filesystem.impl.HTTPFileSystem" );

	// rapid/local

	digester.addObjectCreate( "rapid/local",
				  "uk.ac.talrefen.rapid.data.filesystem.impl.LocalFileSystem" );

	digester.addSetProperties("rapid/local");

	digester.addCallMethod("rapid/local/url", "setURL", 0);

        digester.addSetNext( "rapid/local",
                             "addFileSystem",
                             "uk.ac.talrefen.rapid.data.filesystem.impl.LocalFileSystem" );

	// rapid/gsiftp

	digester.addObjectCreate( "rapid/gsiftp",
				  "uk.ac.talrefen.rapid.data.filesystem.impl.GSIFTPFileSystem" );

	digester.addSetProperties("rapid/gsiftp");

	digester.addCallMethod("rapid/gsiftp/url", "setURL", 0);

	// the myproxy username and password are mapped onto the
	// file system's username and password
	digester.addCallMethod("rapid/gsiftp/myproxyusername", "setUsername", 0);
	digester.addCallMethod("rapid/gsiftp/myproxypassword", "setPassword", 0);
	// Host and port are separate child elements, and each sets its own property from its body
	// text.
	digester.addCallMethod("rapid/gsiftp/myproxyhost", "setMyProxyURL", 0);
	digester.addCallMethod("rapid/gsiftp/myproxyport", "setMyProxyPort", 0);

        digester.addSetNext( "rapid/gsiftp",
                             "addFileSystem",
                             "uk.ac.talrefen.rapid.data.filesystem.impl.GSIFTPFileSystem" );

	// Only elements directly under rapid match these absolute patterns; file systems nested deeper
	// are ignored.
	digester.parse(xmlFile);
	return fileSystemTable;
    }


}
