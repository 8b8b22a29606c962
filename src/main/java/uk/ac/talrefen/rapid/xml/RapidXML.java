package uk.ac.talrefen.rapid.xml;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locates the Rapid document, its stylesheet and the symbol file that RapidTransform writes
 * beside the document. The document and stylesheet are class-path resources.
 */
public class RapidXML {

	public static URL getXMLFile() {
		return RapidXML.class.getClassLoader().getResource(RapidXMLConstants.XMLFILE);
	}

	public static URL getXSLFile() {
		return RapidXML.class.getClassLoader().getResource(RapidXMLConstants.XSLFILE);
	}

	public static URL getXMLSymbolFile() throws MalformedURLException {
		return new URL(getXMLFile(), RapidXMLConstants.XMLFILE_SYMBOL);
	}
}
