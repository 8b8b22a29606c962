package uk.ac.talrefen.rapid.data.filesystem.impl;

import uk.ac.talrefen.rapid.data.filesystem.AbstractFileSystem;

/** A web server, read through commons-vfs's http provider. */
public class HTTPFileSystem extends AbstractFileSystem
{
    public String toString()
    {
        return "HTTP SERVER\ndescription " + getName() + "\nURL: " + getURL() + "\n";
    }
}
