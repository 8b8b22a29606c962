/*
 * Stores buttons in a hash map by name and finds them again; a second button with the same name
 * replaces the first.
 */
package uk.ac.talrefen.rapid.button;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.exception.RapidException;

public class ButtonTableImpl implements ButtonTable {

    private Map<String,Button> buttonMap = new HashMap<String,Button>();

    public void addButton(Button button) {
        buttonMap.put(button.getName(), button);
    }

    public Button getButton(String name) throws RapidException {
        Button result = buttonMap.get(name);
        // An unknown or null name throws rather than returning null, so callers can press the
        // result directly.
        if (result == null) throw new RapidException("Could not find button " + name + " in the button table");
        return result;
    }

    public int size() {
        return buttonMap.size();
    }
}
