package uk.ac.talrefen.rapid.element;

import org.apache.commons.fileupload.FileItem;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;

/**
 * All gateway elements in a page are represented internally as objects that
 * implement the &quot;Element&quot; objects. The job builder extracts all the fields
 * out of the gateway file and correctly constructs the objects.
 *
 * The &quot;Element&quot; object  therefore refers to a certain bit of interesting
 * information on the page that, when queried, will return the current state of the
 * job.
 */
public abstract class Element {

    /**
     * The name of the input element.
     */
    private String name;
    /**
     * The gateway filename of the page where the element is to be set.
     */
    private String page;

    /**
     * Elements are assumed to be read only unless specified.
     */
    private boolean readOnly = true;

    /**
     * Name and page stay null until set, and readOnly starts true, so a subclass that accepts
     * input must clear the flag itself.
     */
    public Element() {
    }

    /**
     * Return the associated element name.
     *
     * @return The element name.
     */
    public final String getName() {
        return name;
    }

    /**
     * Set the element name.
     *
     * @param name The name to set.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Get the currently associated page.
     *
     * @return The page filename.
     */
    public final String getPage() {
        return page;
    }

    /**
     * Sets or changes the page associated with this element.
     *
     * @param page The new page filename.
     */
    public final void setPage(String page) {
        this.page = page;
    }

    /**
     * @return The readOnly value.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Set the readOnly value.
     *
     * @param readOnly The new value.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Gets the current element value.
     *
     * @param job The current job object.
     * @return The current value.
     */
    public abstract Value get(Job job) throws RapidException;

    /**
     * Puts an given value into the element. The default action is to raise a
     * Rapid Exception.
     *
     * @param job The current job object
     * @param value The value to be set
     */
    public void put(Job job, Value value) throws RapidException {

        // Default for elements that cannot hold a value; writable subclasses override this. The
        // message names the value, symbol and page, and any of them may print as null.
        throw new RapidException("Value " + value + " cannot be set for symbol "
                + name + " at page " + page);
    }

    /**
     * Puts an uploaded file into the system. The default action is to raise a
     * Rapid Exception.
     *
     * @param job The job object
     * @param uploadFile The file to put.
     */
    public void put(Job job, FileItem uploadFile) throws RapidException {

        // Only elements that take uploads override this, so every other element rejects a file.
        throw new RapidException("Symbol " + name + " at page " + page
                + " does not upload files");
    }

    /**
     * Returns a string representation of a Element.
     *
     * @return The string representation of the element.
     */
    @Override
    public String toString() {

        // Each field goes on its own line with a leading space. Subclasses print a heading, then
        // this block, then their own lines.
        String result = "";

        result += " Page: " + page + "\n";
        result += " Symbol: " + name + "\n";
        result += " ReadOnly: " + readOnly + "\n";
        return result;
    }
}
