/*
 * Static helpers that read and write the proxy host, port and credential as named attributes on
 * any Authentication passed in. The class is abstract and holds no state, so it serves only to
 * hold these keys and accessors.
 */
package uk.ac.talrefen.rapid.data.filesystem.security.impl;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.data.filesystem.security.Authentication;

public abstract class GSIAuth {

    public final static String HOST = "myproxy-host";
    public final static String PORT = "myproxy-port";
    public final static String CRED = "myproxy-credential";

    public static void setHost(Authentication auth, String host) {
        // Host and port are stored as plain strings; nothing here checks their format.
        auth.setAttribute(HOST, host);
    }

    public static String getHost(Authentication auth) throws RapidException {
        return auth.getAttribute(HOST);
    }

    public static void setPort(Authentication auth, String port) {
        auth.setAttribute(PORT, port);
    }

    public static String getPort(Authentication auth) throws RapidException {
        return auth.getAttribute(PORT);
    }

    public static void setCred(Authentication auth, String cred) {
        auth.setAttribute(CRED, cred);
    }

    public static String getCred(Authentication auth) throws RapidException {
        return auth.getAttribute(CRED);
    }

}
