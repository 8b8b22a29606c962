package uk.ac.talrefen.rapid.xml;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.ac.talrefen.rapid.element.ElementTable;
import uk.ac.talrefen.rapid.element.impl.CreationFlagElement;
import uk.ac.talrefen.rapid.element.impl.DeleteOnTerminationElement;
import uk.ac.talrefen.rapid.element.impl.ElementTableImpl;
import uk.ac.talrefen.rapid.element.impl.EnvironmentNameElement;
import uk.ac.talrefen.rapid.element.impl.EnvironmentValueElement;
import uk.ac.talrefen.rapid.element.impl.ExecutableElement;
import uk.ac.talrefen.rapid.element.impl.FileNameElement;
import uk.ac.talrefen.rapid.element.impl.FileSystemElement;
import uk.ac.talrefen.rapid.element.impl.ParameterElement;
import uk.ac.talrefen.rapid.element.impl.PathElement;
import uk.ac.talrefen.rapid.element.impl.StderrElement;
import uk.ac.talrefen.rapid.element.impl.StdinElement;
import uk.ac.talrefen.rapid.element.impl.StdoutElement;
import uk.ac.talrefen.rapid.element.impl.SubmitToElement;
import uk.ac.talrefen.rapid.element.impl.VariableElement;
import uk.ac.talrefen.rapid.element.impl.WorkingDirElement;

/**
 * Holds only static members; read builds a fresh Digester and table on every call, so no state is
 * shared between parses.
 */
public class ElementTableReader {
	/**
	 * Factory for factory-create rules that pushes one attribute of the matched tag as a String;
	 * for page tags this String is the page name that nested elements receive through setPage.
	 */
	public static class AttributeFactory implements ObjectCreationFactory {
		private String attributeName = null;
		public AttributeFactory(String attributeName) {
			this.attributeName = attributeName;
		}
		/**
		 * Returns "" when the attribute is missing, so a String is pushed in every case and
		 * elements inside an unnamed page get "" as their page.
		 */
		public Object createObject(Attributes attributes) {
			String attr = attributes.getValue(attributeName);
			if ( attr != null ) return attr;
			return "";
		}
		/**
		 * Reads nothing but the tag's attributes, so it keeps no Digester and ignores the one it
		 * is given.
		 */
		public Digester getDigester() {
			return null;
		}
		public void setDigester(Digester digester) {
		}
	}
	/**
	 * Builds a PathElement from four Strings already on the Digester stack instead of from
	 * attributes: offset 0 is the data stage name, 1 the symbol, 2 the stage type and 3 the page,
	 * so the page String must have been pushed first and the data stage last; any other object at
	 * those offsets makes the casts throw ClassCastException.
	 */
	public static class PathElementFactory implements ObjectCreationFactory {
		Digester digester = null;
		public Object createObject(Attributes attributes) {
			String dataStage = (String)digester.peek( 0 );
			String symbol = (String)digester.peek( 1 );
			String type = (String)digester.peek( 2 );
			String page = (String)digester.peek( 3 );
			PathElement path = new PathElement();
			path.setDataStageName(dataStage);
			path.setStageType(type);
			path.setName(symbol);
			path.setPage(page);
			return path;
		}
		public Digester getDigester() {
			return digester;
		}
		/**
		 * createObject dereferences this field, so it must be set before any tag is parsed or peek
		 * fails with NullPointerException.
		 */
		public void setDigester(Digester digester) {
			this.digester = digester;
		}		
	}

	/**
	 * Commons Digester rules.
	 */
	public static ElementTable read( URL xmlFile ) throws IOException, SAXException {
		Digester digester = new Digester();
		digester.setValidating(false);		
		digester.setNamespaceAware(true);
		// The empty table is pushed before any rule fires, so it stays at the bottom of the stack;
		// every addSetRoot rule below calls addElement on it, and it is what read returns.
		ElementTable elementTable = new ElementTableImpl();
		digester.push(elementTable);				
		// Each page tag keeps its name String on the stack until the tag closes, so element rules
		// nested inside see it as their parent; for example, <page name="p1"> around an element
		// tag with symbol="s" gives that element name "s" and page "p1".
		digester.addFactoryCreate("*/page", new AttributeFactory("name"));
		// Each of the five control tags calls setReadOnly(false) on whatever object is on top of
		// the stack when the tag closes, which is the innermost enclosing object created by these
		// rules; the false comes from addObjectParam, not from the XML.
		digester.addCallMethod( "*/radio", "setReadOnly", 1 , new String[]{ "java.lang.Boolean" });
		digester.addObjectParam( "*/radio", 0, false );
		digester.addCallMethod( "*/checkbox", "setReadOnly", 1 , new String[]{ "java.lang.Boolean" });
		digester.addObjectParam( "*/checkbox", 0, false );
		digester.addCallMethod( "*/text", "setReadOnly", 1 , new String[]{ "java.lang.Boolean" });
		digester.addObjectParam( "*/text", 0, false );
		digester.addCallMethod( "*/browser", "setReadOnly", 1 , new String[]{ "java.lang.Boolean" });
		digester.addObjectParam( "*/browser", 0, false );
		digester.addCallMethod( "*/list", "setReadOnly", 1 , new String[]{ "java.lang.Boolean" });
		digester.addObjectParam( "*/list", 0, false );
		digester.addRule("rapid/initialise/"+ExecutableElement.getPattern(),new NoopRule());
		// This group repeats for each element type. Begin runs in registration order, so the
		// element is pushed and its attributes copied before its children are read; end runs in
		// reverse, so addElement on the root happens before setPage on the same object, and the
		// object is popped last.
		digester.addObjectCreate("*/"+ExecutableElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.ExecutableElement");
		digester.addSetTop("*/"+ExecutableElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+ExecutableElement.getPattern(),"symbol", "name");
		digester.addSetRoot("*/"+ExecutableElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+StdinElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+StdinElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.StdinElement");
		digester.addSetTop("*/"+StdinElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+StdinElement.getPattern(),"symbol", "name");
		digester.addSetRoot("*/"+StdinElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+StdoutElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+StdoutElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.StdoutElement");
		digester.addSetTop("*/"+StdoutElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+StdoutElement.getPattern(),"symbol", "name");
		digester.addSetRoot("*/"+StdoutElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+StderrElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+StderrElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.StderrElement");
		digester.addSetTop("*/"+StderrElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+StderrElement.getPattern(),"symbol", "name");
		digester.addSetRoot("*/"+StderrElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+WorkingDirElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+WorkingDirElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.WorkingDirElement");
		digester.addSetTop("*/"+WorkingDirElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+WorkingDirElement.getPattern(),"symbol", "name");
		digester.addSetRoot("*/"+WorkingDirElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+EnvironmentNameElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+EnvironmentNameElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.EnvironmentNameElement");
		digester.addSetTop("*/"+EnvironmentNameElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+EnvironmentNameElement.getPattern(),"symbol", "name");
		// A second set-properties rule copies the index attribute into index; a tag without index
		// leaves the property untouched.
		digester.addSetProperties("*/"+EnvironmentNameElement.getPattern(),"index", "index");
		digester.addSetRoot("*/"+EnvironmentNameElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+EnvironmentValueElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+EnvironmentValueElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.EnvironmentValueElement");
		digester.addSetTop("*/"+EnvironmentValueElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+EnvironmentValueElement.getPattern(),"symbol", "name");
		digester.addSetProperties("*/"+EnvironmentValueElement.getPattern(),"index", "index");
		digester.addSetRoot("*/"+EnvironmentValueElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+ParameterElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+ParameterElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.ParameterElement");
		digester.addSetTop("*/"+ParameterElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+ParameterElement.getPattern(),"symbol", "name");
		digester.addSetProperties("*/"+ParameterElement.getPattern(),"index", "index");
		digester.addSetRoot("*/"+ParameterElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+FileNameElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+FileNameElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.FileNameElement");
		digester.addSetTop("*/"+FileNameElement.getPattern(),"setPage","java.lang.String");
		// For example, symbol="f" datastage="d" sets name to "f" and dataStageName to "d";
		// attributes not listed are copied to properties of the same name.
		digester.addSetProperties("*/"+FileNameElement.getPattern(), new String[]{"symbol", "datastage"}, new String[]{"name","dataStageName"});
		digester.addSetRoot("*/"+FileNameElement.getPattern(),"addElement");
		digester.addRule("rapid/initialise/"+CreationFlagElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+CreationFlagElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.CreationFlagElement");
		digester.addSetTop("*/"+CreationFlagElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+CreationFlagElement.getPattern(), new String[]{"symbol", "datastage"}, new String[]{"name","dataStageName"});
		digester.addSetRoot("*/"+CreationFlagElement.getPattern(),"addElement");
		digester.addRule("rapid/initialise/"+DeleteOnTerminationElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+DeleteOnTerminationElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.DeleteOnTerminationElement");
		digester.addSetTop("*/"+DeleteOnTerminationElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+DeleteOnTerminationElement.getPattern(), new String[]{"symbol", "datastage"}, new String[]{"name","dataStageName"});
		digester.addSetRoot("*/"+DeleteOnTerminationElement.getPattern(),"addElement");
		digester.addRule("rapid/initialise/"+FileSystemElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+FileSystemElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.FileSystemElement");
		digester.addSetTop("*/"+FileSystemElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+FileSystemElement.getPattern(), new String[]{"symbol", "datastage"}, new String[]{"name","dataStageName"});
		// Digester skips a one-argument call whose only parameter is null, so a tag without a type
		// attribute leaves the stage type unset.
		digester.addCallMethod("*/"+FileSystemElement.getPattern(), "setStageType", 1, new String[]{"java.lang.String"}); 
		digester.addCallParam("*/"+FileSystemElement.getPattern(), 0, "type");
		digester.addSetRoot("*/"+FileSystemElement.getPattern(),"addElement");
		digester.addRule("rapid/initialise/"+PathElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+PathElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.PathElement");
		digester.addSetTop("*/"+PathElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+PathElement.getPattern(), new String[]{"symbol", "datastage"}, new String[]{"name","dataStageName"});
		digester.addCallMethod("*/"+PathElement.getPattern(), "setStageType", 1, new String[]{"java.lang.String"}); 
		digester.addCallParam("*/"+PathElement.getPattern(), 0, "type");
		digester.addSetRoot("*/"+PathElement.getPattern(),"addElement");
		digester.addRule("rapid/initialise/"+SubmitToElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+SubmitToElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.SubmitToElement");
		digester.addSetTop("*/"+SubmitToElement.getPattern(),"setPage","java.lang.String");
		digester.addSetProperties("*/"+SubmitToElement.getPattern(),"symbol", "name");
		digester.addSetRoot("*/"+SubmitToElement.getPattern(),"addElement");		
		digester.addRule("rapid/initialise/"+VariableElement.getPattern(),new NoopRule());
		digester.addObjectCreate("*/"+VariableElement.getPattern(),"uk.ac.talrefen.rapid.element.impl.VariableElement");
		digester.addSetTop("*/"+VariableElement.getPattern(),"setPage","java.lang.String");
		// Here symbol goes to name and the XML name attribute goes to variableName, e.g.
		// symbol="v1" name="x" gives name "v1" and variableName "x".
		digester.addSetProperties("*/"+VariableElement.getPattern(), new String[]{"symbol", "name"}, new String[]{"name","variableName"});
		digester.addSetRoot("*/"+VariableElement.getPattern(),"addElement");		
		// A selection tag creates two objects, the GlobalVariableElement and then an ArrayValue
		// above it. Set-properties runs at begin before the ArrayValue is pushed, so the
		// attributes land on the element; at end, setVariable hands the ArrayValue to the element
		// and pops it, and only then do addElement and setPage find the element on top.
		digester.addObjectCreate("*/selection","uk.ac.talrefen.rapid.element.impl.GlobalVariableElement");
		digester.addSetTop("*/selection","setPage","java.lang.String");
		digester.addSetProperties("*/selection", new String[]{"symbol", "name"}, new String[]{"name","variableName"});
		digester.addSetRoot("*/selection","addElement");		
		digester.addObjectCreate("*/selection","uk.ac.talrefen.rapid.data.impl.ArrayValue");
		digester.addSetNext("*/selection","setVariable","uk.ac.talrefen.rapid.data.Value");		
		digester.addObjectCreate("*/fileupload","uk.ac.talrefen.rapid.element.impl.FileUploadElement");
		digester.addSetTop("*/fileupload","setPage","java.lang.String");
		digester.addSetProperties("*/fileupload", new String[]{"symbol","size", "name", "action"}, new String[]{"name", "size", "fileUploadName", "action"});
		// setDestination receives the tag's body text, since addCallParam names no attribute;
		// size, name and action go to size, fileUploadName and action.
		digester.addCallMethod("*/fileupload", "setDestination", 1); 
		digester.addCallParam("*/fileupload", 0);
		digester.addSetRoot("*/fileupload","addElement");		
		// Password and username match only inside an authentication tag and have no
		// rapid/initialise rule; besides the symbol they record file system name, data stage type
		// and data stage name.
		digester.addObjectCreate("*/authentication/password","uk.ac.talrefen.rapid.element.impl.PasswordElement");
		digester.addSetTop("*/authentication/password","setPage","java.lang.String");
		digester.addSetProperties("*/authentication/password", new String[]{"symbol", "filesystem", "type", "datastage"}, new String[]{"name", "fileSystemName", "dataStageType", "dataStageName"});
		digester.addSetRoot("*/authentication/password","addElement");
		digester.addObjectCreate("*/authentication/username","uk.ac.talrefen.rapid.element.impl.UsernameElement");
		digester.addSetTop("*/authentication/username","setPage","java.lang.String");
		digester.addSetProperties("*/authentication/username", new String[]{"symbol", "filesystem", "type", "datastage"}, new String[]{"name", "fileSystemName", "dataStageType", "dataStageName"});
		digester.addSetRoot("*/authentication/username","addElement");		
		// Errors from reading the URL, from malformed XML or from rule calls propagate out of
		// parse, and no table is returned in that case.
		digester.parse( xmlFile );
		return elementTable;
	}
	
}
