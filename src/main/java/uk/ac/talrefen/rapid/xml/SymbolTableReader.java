package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.symbol.SymbolTable;
import uk.ac.talrefen.rapid.symbol.impl.SymbolTableImpl;

/**
 * Reads a Rapid Symbol XML file into a SymbolTable. The following code uses the
 * Apache Commons Digester to read in the XML file.
 * 
 */
public class SymbolTableReader {

	public static SymbolTable read(URL xmlFile) throws IOException,
			SAXException {

		Digester digester = new Digester();
		// No DTD validation is done here. Namespace awareness makes the patterns match element
		// local names.
		digester.setValidating(false);
		digester.setNamespaceAware(true);

		// Define object to populate with variables
		SymbolTable symbolTable = new SymbolTableImpl();
		// This is the stack root, so every addSetRoot below calls addSymbol on this table.
		digester.push(symbolTable);

		// Each page pushes its name string, or "" when absent, so elements nested inside it see a
		// String as their parent for setPage.
		digester.addFactoryCreate("*/page", new AttributeFactory("name"));

		digester.addCallMethod("*/radio", "setReadOnly", 1,
				new String[] { "java.lang.Boolean" });
		// Passes Boolean.FALSE, so setReadOnly(false) is called on the object on top of the stack
		// when the element ends.
		digester.addObjectParam("*/radio", 0, false);
		digester.addCallMethod("*/checkbox", "setReadOnly", 1,
				new String[] { "java.lang.Boolean" });
		digester.addObjectParam("*/checkbox", 0, false);
		digester.addCallMethod("*/text", "setReadOnly", 1,
				new String[] { "java.lang.Boolean" });
		digester.addObjectParam("*/text", 0, false);
		digester.addCallMethod("*/browser", "setReadOnly", 1,
				new String[] { "java.lang.Boolean" });
		digester.addObjectParam("*/browser", 0, false);
		digester.addCallMethod("*/list", "setReadOnly", 1,
				new String[] { "java.lang.Boolean" });
		digester.addObjectParam("*/list", 0, false);

		// <variable> elements
		String variable = "variable";

		// ignore <variable> elements in the rapid/initialise section
		digester.addRule("rapid/initialise/variable", new NoopRule());
		
		digester.addObjectCreate("*/" + variable,
				"uk.ac.talrefen.rapid.symbol.impl.SymbolImpl");
		// Only symbol and name are renamed. Other attributes set properties of the same name.
		digester.addSetProperties("*/" + variable,
				new String[] { "symbol", "name" }, new String[] {
						"symbolName", "variableName" });
		digester.addSetRoot("*/" + variable, "addSymbol");
		digester.addSetTop("*/" + variable, "setPage", "java.lang.String");

		digester
				.addObjectCreate("*/fileupload",
						"uk.ac.talrefen.rapid.symbol.impl.FileUploadSymbol");
		digester.addSetProperties("*/fileupload",
				new String[] { "symbol", "name" }, new String[] {
						"symbolName", "variableName" });
		// The destination is the element's body text.
		digester.addCallMethod("*/fileupload", "setDestination", 1);
		digester.addCallParam("*/fileupload", 0);
		digester.addSetRoot("*/fileupload", "addSymbol");
		digester.addSetTop("*/fileupload", "setPage", "java.lang.String");

		digester
				.addObjectCreate("*/selection",
						"uk.ac.talrefen.rapid.symbol.impl.GlobalVariableSymbol");
		digester.addSetProperties("*/selection",
				new String[] { "symbol", "name" }, new String[] {
						"symbolName", "variableName" });
		digester.addSetRoot("*/selection", "addSymbol");
		digester.addSetTop("*/selection", "setPage", "java.lang.String");

		// map the index attribute of radio and text elements to subJob
		digester.addSetProperties("*/radio", new String[] { "index" },
				new String[] { "subJob" });
		digester.addSetProperties("*/text", new String[] { "index" },
				new String[] { "subJob" });

		// parse the symbol xml file
		digester.parse(xmlFile);

		return symbolTable;

	}

	/**
	 * Factory that creates the value of the given attribute of the matched
	 * element, or an empty string when the attribute is absent.
	 */
	public static class AttributeFactory implements ObjectCreationFactory {

		public AttributeFactory(String attributeName) {
			this.attributeName = attributeName;
		}

		private String attributeName = null;

		public Object createObject(Attributes attributes) {

			// find the configured attribute of the element
			String attr = attributes.getValue(this.attributeName);
			if (attr != null)
				return attr;
			return "";
		}

		/**
		 * This factory never uses the digester, so the digester is neither kept nor returned.
		 */
		public Digester getDigester() {
			return null;
		}

		public void setDigester(Digester digester) {
		}
	}
}
