package uk.ac.talrefen.rapid.data.filesystem.security;

import uk.ac.talrefen.rapid.exception.RapidException;

/**
 * String keyed attribute store for file system credentials. GSIAuth and UsernamePasswordAuth
 * define common keys.
 */
public interface Authentication {

    /**
     * returns the value of the attribute
     * @param attribute
     * @return
     * @throws uk.ac.talrefen.rapid.exception.RapidException
     */
    public String getAttribute(String attribute) throws RapidException;

    /**
     * sets the attribute
     * @param attribute
     * @param value
     */
    public void setAttribute(String attribute, String value);

    /**
     * returns true iff attribute exists
     * @param attributes
     * @return
     */
    public boolean exists(String attributes);

    /**
     * deep cloning
     * @return
     */
    public Authentication clone();

    /**
     * number of attributes
     * @return
     */
    public int size();

}
