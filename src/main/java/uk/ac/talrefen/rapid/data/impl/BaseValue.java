/*
 * Common base that gives values a stored error message and default behaviour: validate accepts
 * everything and finalise does nothing until a subclass overrides them.
 */
package uk.ac.talrefen.rapid.data.impl;

import uk.ac.talrefen.rapid.data.RapidException;
import uk.ac.talrefen.rapid.data.Value;
import uk.ac.talrefen.rapid.data.job.Job;

public abstract class BaseValue implements Value {

    private String message = null;

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public final String getErrorMessage() {
        return this.message;
    }

    /**
     * Final, so every subclass shares this one message store.
     */
    public final void setErrorMessage(String message) {
        this.message = message;
    }

    @Override
    public void finalise (Job job) throws RapidException {}

}
