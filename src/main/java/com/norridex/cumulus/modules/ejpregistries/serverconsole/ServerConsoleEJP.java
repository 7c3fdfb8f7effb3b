package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import com.norridex.cumulus.ejp.EJP;

/**
 * An EJP that registers with the server console.
 */
public interface ServerConsoleEJP extends EJP {
}
