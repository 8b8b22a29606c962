/*
 * Compiles the RELAX NG schema found on the classpath at RapidXMLConstants.SCHEMA and validates
 * XML documents against it. getSchema and validate build the single instance on first use, and the
 * private constructor fills the static schema and validator fields as a side effect. The factory
 * and the validator both use SchemaErrorHandler, which rethrows errors, fatal errors and warnings
 * alike, so compiling or validating stops at the first problem, even a warning.
 */
package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.iso_relax.verifier.VerifierConfigurationException;
import org.iso_relax.verifier.jaxp.validation.RELAXNGSchemaFactoryImpl;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RapidSchema {

	/** Singleton holding the compiled RELAX NG schema and its validator */ 
	static RapidSchema instance = null;
	static Schema schema = null;
	static Validator validator = null;
	
	/** Constructor is responsible for creating the SchemaFactory, schema and validator */
	private RapidSchema() throws SAXParseException, SAXException, VerifierConfigurationException {
		
		SchemaFactory schemaFactory = null;
		schemaFactory = new RELAXNGSchemaFactoryImpl();
		URL schemaURL = RapidSchema.class.getClassLoader().getResource(RapidXMLConstants.SCHEMA);

		schemaFactory.setErrorHandler(new SchemaErrorHandler());
		schema = schemaFactory.newSchema(schemaURL);
		validator = schema.newValidator();
		validator.setErrorHandler(new SchemaErrorHandler());
	}
	
	public static Schema getSchema() throws SAXParseException, SAXException, VerifierConfigurationException {
		
		// If either field is still null, the constructor runs again and reassigns schema and
		// validator itself.
		if (schema == null || instance == null)
			instance = new RapidSchema();
		return schema;
	}
	
	public static void validate(String xmlFile) throws SAXParseException, SAXException, IOException, VerifierConfigurationException {
		
		// validator is only set by the constructor, so it must run before the validate call below.
		if (RapidSchema.schema == null || instance == null)
			RapidSchema.getSchema();
		// The string is taken as a system ID, so it should be a URI rather than a bare file path.
		StreamSource source = new StreamSource(xmlFile);
		validator.validate(source);
	}
	
	/** Simple Error Handler to handle non-compliant Rapid Document. Just rethrows the exception. */
	public static class SchemaErrorHandler implements ErrorHandler {
		
		public void error(SAXParseException exception) throws SAXParseException {
			throw exception;
		}

		public void fatalError(SAXParseException exception) throws SAXParseException {
			throw exception;
		}

		public void warning(SAXParseException exception) throws SAXParseException {
			throw exception;
		}
	}
}
