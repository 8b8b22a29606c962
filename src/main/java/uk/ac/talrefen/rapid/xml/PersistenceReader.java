package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.persistence.JobPersistence;

/**
 * class to parse the persistence part of a rapid config file
 *
 * the persistence xml can appear in any tag and in any order, and so
 * we use a SAX parser.
 *
 * we assume there is only one persistence xml, and that is is ok to
 * parse every start element (if we are in the persistence xml) rather
 * than just the immediate children
 */
public class PersistenceReader extends DefaultHandler {

    private SAXParser parser = null;
    /**
     * This is true between the start and end of a persistence element, and any rapid-namespace
     * element nested inside it, at any depth, is read as a setting.
     */
    private boolean inPersistence = false;

    /**
     * create a persistence reader from a rapid xml
     */
    public PersistenceReader(URL url) throws ParserConfigurationException, SAXException, IOException {
	SAXParserFactoryImpl factory = new SAXParserFactoryImpl();
	// This is needed so that uri and localName are filled in, since the checks below compare both.
	factory.setNamespaceAware(true);
	// external entities are not resolved
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	// The parse below runs to the end of the document before the constructor returns, so all
	// settings are applied by then.
	this.parser = factory.newSAXParser();

	// parse url
	this.parser.parse(url.getPath(), this);
    }


    /**
     * read the rapid config xml and set up the persistence settings if it exists
     */
    public static void read(URL url) throws SAXException, IOException, ParserConfigurationException {
	// ignore returned value, just need to create one for side-effects
	new PersistenceReader(url);
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
	// A RapidException from a setter is dropped, and parsing continues with the next element.
	try {
	// Elements outside the rapid namespace are ignored, even inside persistence.
	if (uri.equals(RapidXMLConstants.RAPID_NS)) {

	    if (this.inPersistence) {
		// Each setting is read from the name attribute, not the element text, and goes to static
		// JobPersistence state; a repeated element overwrites the earlier value.
		if (localName.equals("username"))
		    JobPersistence.setUsername(attributes.getValue("name"));
		if (localName.equals("password"))
		    JobPersistence.setPassword(attributes.getValue("name"));
		if (localName.equals("dbms"))
		    JobPersistence.setDbms(attributes.getValue("name"));
		if (localName.equals("database"))
		    JobPersistence.setDatabase(attributes.getValue("name"));
		if (localName.equals("host"))
		    JobPersistence.setHost(attributes.getValue("name"));
	    }
	    else {
		// not in persistence, so we want to check if we have one
		if (localName.equals("persistence"))
		    this.inPersistence = true;
	    }

	}
	} catch (RapidException re) {}
    }

    @Override
    public void endElement(String uri, String localName, String qname) {
	if (uri.equals(RapidXMLConstants.RAPID_NS)) {
	    // Any closing persistence tag ends the section.
	    if (localName.equals("persistence"))
		this.inPersistence = false;
	}
    }


}
