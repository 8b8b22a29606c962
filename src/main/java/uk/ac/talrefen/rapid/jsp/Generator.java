/*
 * Turns RAPID XML pages into JSP source as a SAX handler: generate parses a URL, and the callbacks
 * append JSP fragments from JSPOutput to a per-page buffer that is pretty-printed into pageList
 * when each page element closes. Two stacks carry context between callbacks: elementStack holds
 * the open RAPID elements, which decide where text and XHTML go, and symbolStack holds the symbols
 * of the enclosing fileupload, variable or selection elements. Flags and fields set in
 * startElement are read later by characters and endElement. Construct, call generate one or more
 * times, then read getPageList.
 */
package uk.ac.talrefen.rapid.jsp;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.talrefen.rapid.xml.RapidXMLConstants;

/**
 * Parses a RAPID XML page and creates a JSP from it.
 *
 */
public class Generator extends DefaultHandler
{

  private SAXParser parser = null;
  /**
   * One pretty-printed JSP per closed page element; never cleared, so repeated generate calls
   * accumulate pages.
   */
  private List<String> pageList = null;
  /**
   * JSP for the page being built; reset when a page element starts.
   */
  private String output = null;
  /**
   * Non-null only between a page's start and end; RAPID elements outside that span produce no
   * output.
   */
  private String pageName = null;
  /**
   * Raw text and XHTML found inside a pre element of the current output element.
   */
  private String pre = null;
  private String post = null;
  private String value = null;
  private String itemContents = null;
  /**
   * Set from the refresh attribute of radio or checkbox and cleared by list; passed to endItem for
   * each item.
   */
  private boolean refresh = false;
  /**
   * Local names of open RAPID elements only; XHTML elements are not pushed, so peek gives the
   * nearest enclosing RAPID element.
   */
  private Stack<String> elementStack = null;
  /**
   * Entries may be null when the element has no symbol attribute, so callers check peek() for
   * null.
   */
  private Stack<String> symbolStack = null;
  /**
   * Alternating search strings and replacement texts for the current output element.
   */
  private List<String> replace = null;
  private boolean inSelection = false;
  private boolean inSubSelection = false;
  private String selection = null;
  private String index = null;
  private String variableName = null;

  /**
   * Namespace awareness is required because the handlers dispatch on uri and localName, which are
   * only filled in when namespaces are processed.
   */
  public Generator() throws ParserConfigurationException
  {
    SAXParserFactoryImpl factory = new SAXParserFactoryImpl();
    factory.setNamespaceAware(true);
    parser = factory.newSAXParser();
    pageList = new Vector<String>();
    elementStack = new Stack<String>();
    symbolStack = new Stack<String>();
  }

  public List<String> getPageList()
  {
    return pageList;
  }

  public void generate(URL url)
      throws SAXException, IOException
  {
    parser.parse(url.toString(), this);
  }

  @Override
  public void startDocument()
  {
  }

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes)
  {
    // document in the rapid namespace
    if (uri.equals(RapidXMLConstants.RAPID_NS))
    {
      // A page start discards whatever output held before.
      if (localName.equals("page"))
      {
        String name = attributes.getValue("name");
        pageName = name;
        output = "";
        output += JSPOutput.startPage(name);
      }
      if (pageName != null)
      {
        // save symbol name
        if (localName.equals("fileupload") ||
            localName.equals("variable") ||
            localName.equals("selection"))
        {
          // Pushed even when the attribute is missing, so pop in endElement stays balanced with
          // this push.
          symbolStack.push(attributes.getValue("symbol"));
        }
        // save variable name
        if (localName.equals("variable"))
          variableName = attributes.getValue("name");
        // print appropriate command for selection output
        if (inSelection && localName.equals("variable"))
          output += JSPOutput.startSelectionOutput(symbolStack.peek());

        if (localName.equals("fileupload"))
        {
          String size = attributes.getValue("size");
          String action = attributes.getValue("action");
          output += JSPOutput.startFileUpload(symbolStack.peek(), size, action);
        }
        if (localName.equals("deletejob") ||
            localName.equals("navigate") ||
            localName.equals("submit") ||
            localName.equals("savefile") ||
            localName.equals("loadfile"))
        {
          String symbol = attributes.getValue("symbol");
          String display = attributes.getValue("display");
          output += JSPOutput.startButton(display, symbol, pageName);
        }
        // Needs an enclosing symbol-bearing element, since peek on an empty Stack throws
        // EmptyStackException.
        if (localName.equals("text") && symbolStack.peek() != null)
        {
          String cols = attributes.getValue("cols");
          String rows = attributes.getValue("rows");
          index = attributes.getValue("index");//not very elegant as we may be retrieving attribute multiple times for an item
          output += JSPOutput.startText(symbolStack.peek(), rows, cols, index,
              attributes.getValue("password"));
        }
        if (localName.equals("list") && symbolStack.peek() != null)
        {
          String size = attributes.getValue("size");
          refresh = false;
          // A list with no size attribute is rendered 10 rows high.
          if (size == null)
            size = "10";
          output += JSPOutput.startList(symbolStack.peek(),
              size, pageName,
              attributes.getValue("refresh"));
        }
        if (localName.equals("radio") || localName.equals("checkbox"))
        {
          refresh = "true".equalsIgnoreCase(attributes.getValue("refresh"));
          index = attributes.getValue("index");//not very elegant as we may be retrieving attribute multiple times for an item
        }
        // The value and contents gathered here are consumed by endItem when the item closes.
        if (localName.equals("item") &&
            symbolStack.peek() != null)
        {
          value = attributes.getValue("value");
          itemContents = "";
        }
        if (localName.equals("output"))
        {
          pre = "";
          post = "";
          replace = new Vector<String>();
        }
        if (localName.equals("replace"))
        {
          replace.add(attributes.getValue("search"));
          replace.add(""); // add a dummy to save having to test for same length
          // later.
        }
        if (localName.equals("browser") && symbolStack.peek() != null)
        {

          output += JSPOutput.startBrowser(pageName,
              variableName,
              symbolStack.peek());
        }
        if (localName.equals("selection") && symbolStack.peek() != null)
        {
          // Inside a subjoblist a selection renders the sub-job variant instead of the typed one.
          if (inSubSelection)
          {
            output += JSPOutput.startSelectionSubJob(pageName,
                    symbolStack.peek());
          }
          else
          {
            output += JSPOutput.startSelection(pageName,
                    symbolStack.peek(),
                    attributes.getValue("type"));
          }
        }
        if (localName.equals("joblist"))
        {
          output += JSPOutput.startJobList();
          // While set, variables inside emit selection output first.
          inSelection = true;
        }
        if (localName.equals("subjoblist"))
        {
          selection = attributes.getValue("selection");
          output += JSPOutput.startSubJobList(selection);
          inSelection = true;
          inSubSelection = true;
        }
        if (localName.equals("jobid"))
        {
          output += JSPOutput.startJobID();
        }
        if (localName.equals("status"))
        {
          output += JSPOutput.startJobStatus();
        }
        if (localName.equals("date"))
        {
          output += JSPOutput.startDate();
        }
        if (localName.equals("setjob"))
        {
          inSelection = true;
          output += JSPOutput.startSetJob(attributes.getValue("selection"));
        }
      }
      // Pushed after handling, so the checks above see the parent and characters sees this
      // element.
      elementStack.push(localName);
    }

    // handle generated xhtml elements
    if (uri.equals(RapidXMLConstants.XHTML_NS))
    {
      // XHTML elements are copied back as start tags, keeping the prefixed qName and passing each
      // attribute value through insertVariables; they go into pre, post or the page output by
      // enclosing RAPID element.
      String xhtml = "";
      xhtml += "<" + localName;
      // add xhtml attributes
      for (int i = 0; i < attributes.getLength(); i++)
      {
        xhtml += " " + attributes.getQName(i) + "=\"" + JSPOutput.insertVariables(attributes.getValue(i)) + "\"";
      }
      xhtml += ">";
      String element = elementStack.peek();
      if ("pre".equals(element))
        pre += xhtml;
      else if ("post".equals(element))
        post += xhtml;
      else
        output += xhtml;
    }
  }

  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException
  {
    // SAX may split one text run into several calls, hence every branch appends; text directly
    // inside other RAPID elements, such as list or text, is dropped, and only page-level text gets
    // variable insertion.
    String element = elementStack.peek();
    if ("page".equals(element) ||
        "joblist".equals(element) ||
        "checkbox".equals(element) || "radio".equals(element) ||
        "setjob".equals(element))
      output += JSPOutput.insertVariables(new String(ch, start, length));
    if ("pre".equals(element))
      pre += new String(ch, start, length);
    if ("post".equals(element))
      post += new String(ch, start, length);
    if ("item".equals(element))
      itemContents += new String(ch, start, length);
    if ("replace".equals(element))
      // append text to the replacement for the last search string
      replace.set(replace.size() - 1, replace.get(replace.size() - 1) + new String(ch, start, length));
  }

  @Override
  public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException
  {
  }

  @Override
  public void endElement(String uri, String localName, String qname)
  {
    if (uri.equals(RapidXMLConstants.RAPID_NS))
    {
      // pop first so peek returns the parent element
      elementStack.pop();
      if (pageName != null)
      {
        // pageName is cleared after the gate above, so the remaining branches for this element
        // still run once.
        if (localName.equals("page"))
        {
          pageName = null;
          output += JSPOutput.endPage();
          pageList.add(JSPOutput.prettyPrint(output));
        }
        // Read before popping, so a closing variable sees its own symbol while output, which
        // pushes none, sees its enclosing owner's.
        String symbol = symbolStack.size() == 0 ? null : symbolStack.peek();
        if (localName.equals("fileupload") ||
            localName.equals("variable") ||
            localName.equals("selection"))
        {
          symbolStack.pop();
        }
        if (localName.equals("joblist"))
        {
          output += JSPOutput.endJobList();
          inSelection = false;
        }
        if (localName.equals("subjoblist"))
        {
          output += JSPOutput.endSubJobList(selection);
          inSelection = false;
          inSubSelection = false;
        }
        if (localName.equals("list"))
          output += JSPOutput.endList();
        // With this item already popped, elementStack.peek() names its parent, such as list, radio
        // or checkbox.
        if (localName.equals("item"))
          output += JSPOutput.endItem(symbolStack.peek(),
              elementStack.peek(),
              pageName, value, refresh, itemContents, index);
        if (localName.equals("output"))
          output += JSPOutput.endOutput(symbol, pre, post, replace);
        if (localName.equals("setjob"))
        {
          output += JSPOutput.endSetJob();
          inSelection = false;
        }
        if (localName.equals("variable"))
          variableName = null;
      }
    }

    if (uri.equals(RapidXMLConstants.XHTML_NS))
    {
      // Size check guards peek for XHTML closing outside any RAPID element.
      String element = elementStack.size() == 0 ? null : elementStack.peek();
      String xhtml = "</" + localName + ">";
      if ("pre".equals(element))
        pre += xhtml;
      else if ("post".equals(element))
        post += xhtml;
      else
        output += xhtml;
    }
  }
}
