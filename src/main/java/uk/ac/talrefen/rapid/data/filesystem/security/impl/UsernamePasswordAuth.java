/*
 * Static helpers that store a username and a password under fixed attribute names on any
 * Authentication passed in. It extends the map-based class, but no shown member uses inherited
 * state.
 */
package uk.ac.talrefen.rapid.data.filesystem.security.impl;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.data.filesystem.security.Authentication;

public abstract class UsernamePasswordAuth extends AuthenticationImpl {

    public final static String PASSWORD = "password";
    public final static String USERNAME = "username";

    public static void setPassword(Authentication auth, String password) {
        auth.setAttribute(PASSWORD, password);
    }

    public static String getPassword(Authentication auth) throws RapidException {
        // With the map-based implementation, this returns null when no password was set.
        return auth.getAttribute(PASSWORD);
    }

    public static void setUsername(Authentication auth, String username) {
        auth.setAttribute(USERNAME, username);
    }

    public static String getUsername(Authentication auth) throws RapidException {
        return auth.getAttribute(USERNAME);
    }


}
