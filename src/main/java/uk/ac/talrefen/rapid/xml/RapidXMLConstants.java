/*
 * Shared resource names and namespace URIs; RapidSchema loads SCHEMA from the classpath, and
 * RapidTransform writes XMLFILE_SYMBOL beside the source XML.
 */
package uk.ac.talrefen.rapid.xml;

/** Some constant values for the Rapid Editor web project */
public class RapidXMLConstants {

	public static final String SCHEMA = "schema/rng/rapid.rng";
	public static final String XMLFILE_SYMBOL = "rapid-symbol.xml";
	public static final String XMLFILE = "rapid.xml";
	public static final String XSLFILE = "rapid.xsl";
	public static final String RAPID_NS = "http://www.talrefen.ac.uk/rapid";
	public static final String XHTML_NS = "http://www.w3.org/1999/xhtml";
}
