package uk.ac.talrefen.rapid.element;

import java.util.List;

import uk.ac.talrefen.rapid.data.RapidException;

/**
 * Defines a repository of all the elements to this point. This a simple name
 * lookup repository. The elements are retrieved simply by their name.
 */
public interface ElementTable {

    /**
     * Add an element to the table
     *
     * @param element The element required to be added
     */
    public void addElement(Element element) throws RapidException;

    /**
     * Get the element with the given name
     *
     * @param name The name of the element required
     * @return The element in the table.
     */
    public Element getElement(String name) throws RapidException;

    /**
     * Searches for an element of the given name that is associated with a
     * specific gateway page.
     *
     * @param name The name of the element
     * @param page The associated page.
     * @return true if an element exists for the gateway page.
     */
    public boolean exists(String name, String page);

    /**
     * Returns the number of elements in the table.
     *
     * @return The number of elements in the table.
     */
    public int size();

    /**
     * Return a list of elements that are set-able for the given page.
     */
    public List<Element> getElementsByPage(String page);
}
