package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.button.ButtonTable;
import uk.ac.talrefen.rapid.button.ButtonTableImpl;

/**
 * Reads an XML file and creates and configures a button table
 */
public class ButtonTableReader {

    /**
     * Creates and configures a button table.
     *
     * @param xmlFile the XML file containing the button table
     *                configuration details.
     *
     * @return a newly created and configured Button Table
     *
     * @throws IOException Thrown if there is an error reading the
     *		       XML file.
     * @throws SAXException Thrown if there is an error parsing the
     *                      contents of the XML file.
     */

    public static ButtonTable read (URL xmlFile)
        throws IOException, SAXException
    {
	Digester digester = new Digester();
	digester.setValidating(false);
	digester.setNamespaceAware(true);

	// The table is pushed before parsing so it becomes the Digester root; every addSetRoot rule
	// below calls addButton on it, however deeply the button element is nested.
	ButtonTable buttonTable = new ButtonTableImpl();
	digester.push(buttonTable);

	digester.addObjectCreate( "*/navigate", "uk.ac.talrefen.rapid.button.NavigateButton" );
	// The symbol attribute sets the button's name property and nextpage sets nextPage; attributes
	// not listed are copied to properties of the same name.
	digester.addSetProperties( "*/navigate", new String [] {"symbol", "nextpage" }, new String [] { "name", "nextPage" } );
	digester.addSetRoot( "*/navigate", "addButton" );

	digester.addObjectCreate( "*/submit", "uk.ac.talrefen.rapid.button.SubmitButton" );
	digester.addSetProperties( "*/submit", new String [] {"symbol", "nextpage" }, new String [] { "name", "nextPage" } );
	digester.addSetRoot( "*/submit", "addButton" );

	digester.addObjectCreate( "*/deletejob", "uk.ac.talrefen.rapid.button.DeleteJobButton" );
	digester.addSetProperties( "*/deletejob", new String [] {"symbol", "selection" }, new String [] { "name", "selection" } );
	digester.addSetRoot( "*/deletejob", "addButton" );

	digester.addObjectCreate( "*/loadfile", "uk.ac.talrefen.rapid.button.LoadFileButton" );
	digester.addSetProperties( "*/loadfile", new String [] {"symbol", "variable", "path", "filesystem" }, new String [] { "name", "variable", "path", "fileSystem" } );
	digester.addSetRoot( "*/loadfile", "addButton" );

	digester.addObjectCreate( "*/savefile", "uk.ac.talrefen.rapid.button.SaveFileButton" );
	digester.addSetProperties( "*/savefile", new String [] {"symbol", "variable", "path", "filesystem" }, new String [] { "name", "variable", "path", "fileSystem" } );
	digester.addSetRoot( "*/savefile", "addButton" );


	// Each matched element creates one button and adds it to the table when the element ends; a
	// file with no button elements yields an empty table.
	digester.parse(xmlFile);

	return buttonTable;
    }

}
