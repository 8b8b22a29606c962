package uk.ac.talrefen.rapid.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** Convenience fascade for the Transforming the Rapid Document from XML into an HTML view. */
public class RapidTransform {

	/** Transform a Rapid Document from a valid XML file into the XHTML view. */
	public static void transform() throws TransformerException, TransformerConfigurationException, FileNotFoundException, IOException {
		
		URL xmlURL = RapidXML.getXMLFile();
		URL xslURL = RapidXML.getXSLFile();
		transform(xmlURL, xslURL);
	}
	
	/** Transform a Rapid Document from a valid XML file into the XHTML view. 
	 * This method also assumes that RapidXMLConstants.XMLFILE_SYMBOL is used as the filename for the destination file.
	 */
	public static void transform(URL xmlURL, URL xslURL) throws TransformerException, TransformerConfigurationException, FileNotFoundException, IOException {
	
		// work out the symbol table location
		String xmlSymbolFileName = xmlURL.toString();
		// For example, "file:/a/b/rapid.xml" becomes "file:/a/b/rapid-symbol.xml". With no slash,
		// or a slash only at the start, the XML URL is kept unchanged as the destination.
		int index = xmlSymbolFileName.lastIndexOf("/");
		if (index > 0) // assume it has to be on the end, and it can't be first char
			xmlSymbolFileName = xmlSymbolFileName.substring(0,index) + "/" + RapidXMLConstants.XMLFILE_SYMBOL;
		
		// This overload works only when xmlURL has a URL protocol that new URL accepts.
		transform(xmlURL, xslURL, new URL(xmlSymbolFileName));
	}

	/**
	 * Transform a Rapid Document from a valid XML file into the XHTML view.
	 * 
	 * @param xmlURL
	 *            URL of Rapid Document XML file
	 * @param xslURL
	 *            URL of XSL stylesheet
	 * @param resultURL
	 *            URL of a new xml file containing the view
	 * @throws TransformerException
	 * @throws TransformerConfigurationException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void transform(URL xmlURL, URL xslURL, URL resultURL) throws TransformerException, TransformerConfigurationException, FileNotFoundException, IOException {
		
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer(new StreamSource(xslURL.toString()));
		// The output goes to a local file, so resultURL must denote a file location. An existing
		// file there is truncated and overwritten.
		FileOutputStream output = new FileOutputStream(new File(URI.create(resultURL.toString())));
		try {
			transformer.transform(new StreamSource(xmlURL.toString()), new StreamResult(output));
		} finally {
			output.close();
		}
	}
}
