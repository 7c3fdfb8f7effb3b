/*
 * Serves a byte array as the content of any URL opened through this handler: each openConnection
 * returns a new ResourceURLConnection that reads the shared data field.
 */
package com.norridex.cumulus.db.utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ResourceStreamHandler extends URLStreamHandler
{
    private final ESPRemoteClassloader owner;

    final byte[] data;

    ResourceStreamHandler(ESPRemoteClassloader owner, byte[] data)
    {
        this.owner = owner;
        this.data = data;
    }

    protected URLConnection openConnection (URL u) throws IOException
    {
        return new ResourceURLConnection (this, u);
    }

}
