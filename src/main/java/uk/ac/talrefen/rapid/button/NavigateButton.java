/*
 * Switches the session to the configured next page; SubmitButton extends it and calls it last.
 */
package uk.ac.talrefen.rapid.button;

import uk.ac.talrefen.rapid.data.RapidData;
import uk.ac.talrefen.rapid.exception.RapidException;

/**
 * Moves to the next page; without one the page stays.
 */
public class NavigateButton extends Button {

    private String nextPage = null;

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public void press(RapidData rapidData) throws RapidException {
        // With no next page set the current page stays, so the same form shows again.
        if (nextPage != null) rapidData.setCurrentPage(nextPage);
    }
}
