package uk.ac.talrefen.rapid.data;

import java.util.List;
import java.util.Vector;

/**
 * The pages of a Rapid portal, in document order.
 */
public class RapidConfiguration {

    private List<String> pages = new Vector<String>();

    public void addPage(String name) {
        pages.add(name);
    }

    public String getPage(int index) {
        return pages.get(index);
    }
}
