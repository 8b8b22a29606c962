package uk.ac.talrefen.rapid.element.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.element.Element;
import uk.ac.talrefen.rapid.element.ElementTable;

/**
 * Defines a repository of all the elements to this point. This a simple name
 * lookup repository. The elements are retrieved simply by their name.
 */
public class ElementTableImpl implements ElementTable {

    // Attributes
    /**
     * The repository of all the elements in the current parse.
     */
    Map<String, Element> elementTable = new HashMap<String, Element>();

    /**
     * Adds the element to the element table.  NB. Only do this if the element
     * has an associated name.
     *
     * @param symbol The element to add.
     */
    public void addElement(Element symbol) throws RapidException {

        // Nameless elements are skipped without error, so size() counts only named elements.
        if (symbol.getName() != null) {
            // Check for an existing entry
            if (elementTable.get(symbol.getName()) != null) {
                // Names are unique across all pages. A second element with the same name throws
                // even if it sits on another page, and the first entry is kept.
                throw new RapidException("Attempt to add dupicate element: '" + symbol.getName() + "'");
            }

            elementTable.put(symbol.getName(), symbol);
        }
    }

    /**
     * Gets the element of the given name.
     */
    public Element getElement(String name) throws RapidException {

        // A missing name throws instead of returning null, so callers need not check the result.
        Element result = elementTable.get(name);
        if (result == null) {
            throw new RapidException("Unknown element found with name " + name);
        }

        return result;
    }

    /**
     * Return a list of elements that are set-able for the given page.
     */
    public List<Element> getElementsByPage(String page) {

        // Only writable elements on the page are returned. The order follows the HashMap, not the
        // order in which elements were added.
        Vector<Element> result = new Vector<Element>();
        Collection<Element> elementCollection = elementTable.values();

        Iterator<Element> it = elementCollection.iterator();
        while (it.hasNext()) {
            Element currentElement = it.next();

            if (currentElement.getPage().equals(page)) {
                if (!currentElement.isReadOnly()) {
                    result.add(currentElement);
                }
            }
        }

        return result;
    }

    /**
     * Check whether an element exists with the given name and page.
     *
     * @param symbolName The symbol name
     * @param pageName The name of the page where the symbol reference was
     * found.
     * @return true if the symbol was found.
     */
    public boolean exists(String symbolName, String pageName) {

        // Since names are unique, an element with this name on another page gives false; there is
        // no second entry to look for.
        Element element = elementTable.get(symbolName);

        return element != null && element.getPage() != null
                && element.getPage().equals(pageName);
    }

    /**
     * Returns the number of elements in the table.
     *
     * @return The number of elements in the table.
     */
    public int size() {
        return elementTable.size();
    }

    /**
     * Returns a string representation of the Element Table.
     *
     * @return The string representation.
     */
    @Override
    public String toString() {
        // Elements are listed in HashMap order, each followed by a separator line.
        String result = "ELEMENT TABLE:\n===================\n";

        Collection<Element> list = elementTable.values();

        Iterator<Element> it = list.iterator();

        while (it.hasNext()) {
            Element elem = it.next();
            result += elem.toString();
            result += "----------------------------\n";
        }

        return result;
    }
}
