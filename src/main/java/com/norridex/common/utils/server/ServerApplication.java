/*
 * Manages a Cumulus server connection on behalf of a subclass that supplies configuration,
 * messages and event hooks. start() loads the configuration, starts the optional periodic
 * validator thread, and then launches a background thread that calls validateServerConnection
 * every 15 seconds until it returns true. validateServerConnection reconnects whenever there is no
 * live server, and it reports the outcome through handleConnectedServer or
 * handleDisconnectedServer. connectServer reads its credentials from serverInfo, so setServerInfo
 * must have been called before any connection attempt. stop() runs the subclass shutdown hook,
 * sends a module message to the server and ends the validator.
 */
package com.norridex.common.utils.server;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.Str;

import java.util.Set;

import org.apache.log4j.Logger;

public abstract class ServerApplication
{
  private static final Logger log = Logging.getLogger(ServerApplication.class);

  protected ServerInfo serverInfo;
  /**
   * Volatile so the connect thread, the validator thread and callers all see the latest reference;
   * it is written only inside the synchronized validateServerConnection.
   */
  protected volatile Server server;
  protected volatile CumulusSession cumulusSession;
  /**
   * Null when the interval is 0 or less, and set to null again by stop().
   */
  private AutoValidator autoValidateThread;


  /**
   * pass 0 or less for no auto-validation
   *
   * @param autoValidationInterval
   */
  protected ServerApplication(final int autoValidationInterval)
  {
    // The interval is handed to Thread.sleep, so it is in milliseconds.
    if (autoValidationInterval > 0) {
      autoValidateThread = new AutoValidator(autoValidationInterval);
    }
  }


  public final void start() throws InvalidStateException
  {
    loadConfigFile();
    // A Thread can be started only once, so the NEW check lets start() be called again without
    // error; after stop() the field is null and auto-validation is not restarted.
    if (autoValidateThread != null && autoValidateThread.getState() == Thread.State.NEW) {
      autoValidateThread.start();
    }

    final Thread connectThread = new Thread(new Runnable()
    {
      public void run()
      {
        // Each failed attempt waits 15 * 1000 ms before retrying; an interrupt is only logged and
        // the retrying continues.
        while (!validateServerConnection()) {
          try {
            Thread.sleep(15 * 1000);
          } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
          }
        }
      }
    });

    connectThread.start();
  }


  protected abstract void loadConfigFile() throws InvalidStateException;

  protected void setServerInfo(final ServerInfo serverInfo)
  {
    this.serverInfo = serverInfo;
  }


  public final void stop()
  {
    log.info(getStartingShutdownMessage());
    prepareShutdown();
    try {
      // Any Throwable from the message or from the validator shutdown is swallowed, so the
      // finished message is still logged.
      if (server != null) {
        server.sendServerModuleMessage("{8c94922f-c958-4444-a232-c095b17bce17}", null);
      }
      if (autoValidateThread != null) {
        autoValidateThread.setShutdown();
        autoValidateThread = null;
      }
    } catch (final Throwable ignored) {
    }
    log.info(getFinishedShutdownMessage());
  }

  protected abstract void prepareShutdown();
  protected abstract String getFinishedShutdownMessage();
  protected abstract String getStartingShutdownMessage();


  /**
   * Returns true when the current connection is alive or a new one was opened, and false when
   * connecting threw. It is synchronized so that the connect thread and the validator cannot open
   * two connections at once.
   */
  public final synchronized boolean validateServerConnection()
  {
    if (server == null || !server.isAlive()) {
      try {
        // A non-null but dead server means an earlier connection was lost; a first-time connect
        // logs nothing here.
        if (server != null) {  // already was connected
          log.error(getConnectionLostMessage());
        }
        // Both fields are cleared before reconnecting so that a dead connection is not left in
        // place if connecting fails.
        server = null;
        cumulusSession = null;
        connectServer();
      } catch (final Exception ex) {
        log.error(ex);
        // Cleared again because connectServer may already have assigned server before it threw.
        server = null;
        cumulusSession = null;
        handleDisconnectedServer();
        return false;
      }
    }
    return true;
  }

  protected abstract void handleDisconnectedServer();

  protected abstract String getConnectionLostMessage();


  private void connectServer()
    throws CumulusException, ServerNotFoundException, LoginFailedException, PasswordExpiredException
  {
    log.info(getStartingConnectServerMessage(serverInfo.getServer(), serverInfo.getUser()));
    // An empty value selects the openConnection overload without it.
    final String sn = getSN();
    if (Str.isEmpty(sn)) {
      server = Server.openConnection(true, serverInfo.getServer(), serverInfo.getUser(), serverInfo.getPassword());
    } else {
      server = Server.openConnection(sn, true, serverInfo.getServer(), serverInfo.getUser(), serverInfo.getPassword());
    }
    cumulusSession = server.getCumulusSession();

    //
    // ensure, we wait until all catalogs were loaded!
    //

    Set<Integer> catalogIDs = server.getCatalogIDs(false, false);
    // The loop ends only when two reads taken 5 seconds apart are equal. For example {1,2}, then
    // {1,2,3}, then {1,2,3} stops after two polls, so the wait is always at least 5 seconds.
    boolean waitForMoreCatalogs = true;
    while (waitForMoreCatalogs) {
      try {
        log.debug(getWaitingForCatalogsMessage());
        Thread.sleep(5 * 1000);
        final Set<Integer> newIDs = server.getCatalogIDs(false, false);
        waitForMoreCatalogs = !newIDs.equals(catalogIDs);
        catalogIDs = newIDs;
      } catch (InterruptedException e) {
        // After an interrupt the flag is unchanged, so polling goes on.
        log.error(e.getMessage(), e);
      }
    }

    log.info(getFinishedConnectServerMessage());
    // Runs while the validateServerConnection lock is still held.
    handleConnectedServer();
  }

  /**
   * override to pass an additional value to Server.openConnection; empty means none
   */
  protected String getSN()
  {
    return null;
  }

  protected abstract void handleConnectedServer();

  protected abstract String getFinishedConnectServerMessage();
  protected abstract String getWaitingForCatalogsMessage();
  protected abstract String getStartingConnectServerMessage(String serverString, String user);


  /**
   * Holds the host, user and password that connectServer passes to Server.openConnection; the
   * fields are set only by the constructor.
   */
  public static class ServerInfo
  {
    private String server;
    private String user;
    private String password;

    public ServerInfo(final String server, final String user, final String password)
    {
      this.password = password;
      this.server = server;
      this.user = user;
    }

    public String getServer()
    {
      return server;
    }

    public String getUser()
    {
      return user;
    }

    public String getPassword()
    {
      return password;
    }
  }


  private class AutoValidator extends Thread
  {
    public volatile boolean shutdown = false;
    private final int autoValidationInterval;

    public AutoValidator(final int autoValidationInterval)
    {
      this.autoValidationInterval = autoValidationInterval;
      // A daemon thread, so it does not keep the JVM running.
      setDaemon(true);
    }

    public void run()
    {
      // The flag is checked once per cycle, so after setShutdown the thread may finish its sleep
      // and validate one more time before it exits.
      while (!shutdown) {
        try {
          Thread.sleep(autoValidationInterval);
          validateServerConnection();
        } catch (Exception ex) {
          // Exceptions are logged and the loop keeps running.
          log.error(ex.getMessage(), ex);
        }
      }
    }

    public void setShutdown()
    {
      shutdown = true;
    }
  }
}
