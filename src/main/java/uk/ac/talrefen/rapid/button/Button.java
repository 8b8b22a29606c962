package uk.ac.talrefen.rapid.button;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.exception.RapidException;

/**
 * A button of a page, named by its symbol. Pressing it acts on the session's Rapid data.
 */
public abstract class Button {

    private String name = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract void press(RapidData rapidData) throws RapidException;
}
