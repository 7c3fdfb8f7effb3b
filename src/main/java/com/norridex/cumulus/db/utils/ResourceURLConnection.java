/*
 * A connection whose content is the handler's byte array, and connect has nothing to do.
 */
package com.norridex.cumulus.db.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ResourceURLConnection extends URLConnection
{

    private final ResourceStreamHandler handler;

    ResourceURLConnection(ResourceStreamHandler handler, URL url)
    {
        super(url);
        this.handler = handler;
    }

    public void connect() throws IOException
    {}

    public InputStream getInputStream() throws IOException
    {
        // Each call returns a new stream, so every reader starts at byte zero and no read position
        // is shared.
        return new ByteArrayInputStream(handler.data);
    }
}
