/*
 * Keeps authentication attributes as string pairs in a hash map, one value per attribute name, and
 * setting an existing name replaces its value. Cloning copies every pair into a fresh map, and
 * equality compares contents with any other Authentication.
 */
package uk.ac.talrefen.rapid.data.filesystem.security.impl;

import java.util.HashMap;
import java.util.Map;

import uk.ac.talrefen.rapid.exception.RapidException;
import uk.ac.talrefen.rapid.data.filesystem.security.Authentication;

/**
 * simple implementation of Authenticationattributes interface
 * based on hash map
 */
public class AuthenticationImpl implements Authentication
{

    private Map<String, String> authAttributes = new HashMap<String, String>();

    public AuthenticationImpl() {
        
    }

    public String getAttribute(String attribute) throws RapidException {
        // Returns null both for an absent attribute and for one stored with a null value; use
        // exists to tell them apart.
        String value = authAttributes.get(attribute);
        return value;
    }

    public boolean exists(String attributes)
    {
        return authAttributes.containsKey(attributes);
    }

    public void setAttribute(String attribute, String value)
    {
        authAttributes.put(attribute, value);
    }

    public int size()
    {
        return authAttributes.size();
    }

    @Override
    public Authentication clone() {
        AuthenticationImpl newAuth = new AuthenticationImpl();
        // The new object gets its own map, so later changes to either object do not affect the
        // other.
        for ( String auth : authAttributes.keySet()) {
            newAuth.setAttribute(auth, authAttributes.get(auth));
        }
        return newAuth;
    }

    @Override
    public boolean equals(Object auth) {
        try {
            if ( auth instanceof Authentication) {
                Authentication castedAuth = (Authentication) auth;
                // Equal sizes, plus every own name present in the other with an equal value (two
                // nulls count as equal), means both hold the same pairs.
                if ( castedAuth.size() != size())
                    return false;
                for ( String att : authAttributes.keySet()) {
                    if ( castedAuth.exists(att)) {
                        if ( java.util.Objects.equals(getAttribute(att), castedAuth.getAttribute(att)) == false )
                            return false;
                    }
                    else {
                        return false;
                    }
                }
                return true;
            }
            else {
                return false;
            }
        }
        catch (RapidException ex) {
            // A failing lookup on the other object counts as not equal.
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + (this.authAttributes != null ? this.authAttributes.hashCode() : 0);
        return hash;
    }
}
