package uk.ac.talrefen.rapid.button;

import uk.ac.talrefen.rapid.exception.RapidException;

/**
 * The buttons of all pages, by name.
 */
public interface ButtonTable {

    public void addButton(Button button);

    public Button getButton(String name) throws RapidException;

    public int size();
}
