package com.norridex.cumulus.server.esp.modules.dbmirror;

/**
 * A database mirror of the server's mirroring module. The client loads its class from the server.
 */
public interface DBMirrorESP
{
}
