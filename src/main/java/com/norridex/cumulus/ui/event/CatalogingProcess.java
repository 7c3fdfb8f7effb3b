/*
 * Represents one cataloging run over a catalog collection and turns per-asset outcomes into events
 * for registered listeners. The constructor enters each instance into a static id-to-process map
 * guarded by synchronized static methods, so other code can find it by id until removeProcessByID
 * is called. Listeners are wrapped and stored in the instance's own EventManager under the
 * CatalogingProcessListener class, which load resolves by name once and a static field caches. The
 * fire methods build a CatalogingProcessEvent, from the record found by ID for added and updated
 * assets and from the asset name for ignored and failed ones, and queue it with the matching
 * wrapper event code.
 */
package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.eventmanager.CatalogingProcessListenerWrapper;
import com.norridex.cumulus.eventmanager.Event;
import com.norridex.cumulus.eventmanager.EventManager;
import com.norridex.cumulus.eventmanager.Listener;

import java.util.HashMap;
import java.util.List;

public class CatalogingProcess {
/////////////////////////////////////////////
// statics
/////////////////////////////////////////////
  private static HashMap m_processes = new HashMap();

/////////////////////////////////////////////
// members
/////////////////////////////////////////////
  // the catalog collection the cataloging process works on
  private CatalogCollection m_collection = null; 

  // the cataloging process id
  private int m_id = -1;
  
  // the event manager
  private EventManager m_eventManager = null;

/////////////////////////////////////////////
// CatalogingProcess(final int, final CatalogCollection)
/////////////////////////////////////////////
  public CatalogingProcess(final int processID, final CatalogCollection collection) {
    super();
    m_collection = collection;
    m_id = processID;
    m_eventManager = new EventManager();

    // Construction alone makes getProcessByID(processID) return this instance.
    CatalogingProcess.addProcessByID(m_id,this);
  }
/////////////////////////////////////////////
// getProcessByID(int)
/////////////////////////////////////////////
  public static synchronized CatalogingProcess getProcessByID(final int processID) {
    // Returns null when no process is registered under the id.
    return ((CatalogingProcess)m_processes.get(new Integer(processID)));
  }

/////////////////////////////////////////////
// removeProcessByID(int)
/////////////////////////////////////////////
  public static synchronized void removeProcessByID(final int processID) {
    // Removing an id that is not present leaves the map unchanged.
    m_processes.remove(new Integer(processID));
  }

/////////////////////////////////////////////
// addProcessByID(int,CatalogingProcess)
/////////////////////////////////////////////
  public static synchronized void addProcessByID(final int processID, final CatalogingProcess process) {
    m_processes.put(new Integer(processID),process);
  }

/////////////////////////////////////////////
// getCatalogCollection()
/////////////////////////////////////////////
  public CatalogCollection getCatalogCollection() {
    return m_collection;
  }

/////////////////////////////////////////////
// getID()
/////////////////////////////////////////////
  public int getID() {
    return m_id;
  }

/////////////////////////////////////////////
// addCatalogingProcessListener(CatalogingProcessListener)
/////////////////////////////////////////////
  public void addCatalogingProcessListener(final CatalogingProcessListener listener) {
    // A null listener is ignored without error.
    if (listener != null) {
      // The ternary loads the listener class on first use, stores it in the static field and
      // reuses it afterwards; the same expression appears in every method that talks to the event
      // manager.
      m_eventManager.
          addListener( (catalogingProcessListenerClass==null) ? (catalogingProcessListenerClass = load("com.norridex.cumulus.ui.event.CatalogingProcessListener")) : (catalogingProcessListenerClass),
                       new CatalogingProcessListenerWrapper(listener));
    }
  }

/////////////////////////////////////////////
// removeCatalogingProcessListener(CatalogingProcessListener)
/////////////////////////////////////////////
  public void removeCatalogingProcessListener(final CatalogingProcessListener listener) {
    m_eventManager.removeListener((catalogingProcessListenerClass==null)
                            ? (catalogingProcessListenerClass = load("com.norridex.cumulus.ui.event.CatalogingProcessListener"))
                            : (catalogingProcessListenerClass),
                            new CatalogingProcessListenerWrapper(listener));
  }

/////////////////////////////////////////////
// getCatalogingProcessListeners()
/////////////////////////////////////////////
  public CatalogingProcessListener[] getCatalogingProcessListeners() {
    final List listeners = m_eventManager.getListeners(
        (catalogingProcessListenerClass==null)
         ? (catalogingProcessListenerClass = load("com.norridex.cumulus.ui.event.CatalogingProcessListener"))
         : (catalogingProcessListenerClass));

    // Each stored Listener is unwrapped through getListener and cast back, so the array holds the
    // caller's own listener objects in the manager's list order.
    final CatalogingProcessListener[] result = new CatalogingProcessListener[listeners.size()];
    for( int i = 0; i < listeners.size(); ++i )
      result[i] = (CatalogingProcessListener) ((Listener)listeners.get(i)).getListener();
    return result;
  }

/////////////////////////////////////////////
// fireAssetAdded(CatalogCollection, String, int)
/////////////////////////////////////////////
  protected void fireAssetAdded(final CatalogCollection collection, final String sAssetName, final int ID) {
    try {
      // Any exception from the record lookup or from queueing is swallowed, so an ID with no
      // record yields no event and the caller is not told.
      final Record record = collection.getRecords().getRecordByID(ID);
      final CatalogingProcessEvent event = new CatalogingProcessEvent(this,record);
      m_eventManager.addEvent(
          (catalogingProcessListenerClass==null) ? (catalogingProcessListenerClass = load("com.norridex.cumulus.ui.event.CatalogingProcessListener")) : (catalogingProcessListenerClass),
          new Event( event,
                     CatalogingProcessListenerWrapper.kEventAssetAdded));
    } catch (Exception e) {
    }
  }

/////////////////////////////////////////////
// fireAssetUpdated(CatalogCollection, String, int)
/////////////////////////////////////////////
  protected void fireAssetUpdated(final CatalogCollection collection, final String sAssetName, final int ID) {
    try {
      // Same lookup and error handling as fireAssetAdded; only the event code differs.
      final Record record = collection.getRecords().getRecordByID(ID);
      final CatalogingProcessEvent event = new CatalogingProcessEvent(this,record);
      m_eventManager.addEvent(
          (catalogingProcessListenerClass==null) ? (catalogingProcessListenerClass = load("com.norridex.cumulus.ui.event.CatalogingProcessListener")) : (catalogingProcessListenerClass),
          new Event( event,
                     CatalogingProcessListenerWrapper.kEventAssetUpdated));
    } catch (Exception e) {
    }
  }

/////////////////////////////////////////////
// fireAssetIgnored(CatalogCollection, String)
/////////////////////////////////////////////
  protected void fireAssetIgnored(final CatalogCollection collection, final String sAssetName) {
    try {
      // An ignored asset has no record, so the event carries only the asset name, -1 as its ID and
      // no error text.
      final CatalogingProcessEvent event = new CatalogingProcessEvent(this,sAssetName,-1,null);
      m_eventManager.addEvent(
          (catalogingProcessListenerClass==null) ? (catalogingProcessListenerClass = load("com.norridex.cumulus.ui.event.CatalogingProcessListener")) : (catalogingProcessListenerClass),
          new Event( event,
                     CatalogingProcessListenerWrapper.kEventAssetIgnored));
    } catch (Exception e) {
    }
  }

/////////////////////////////////////////////
// fireAssetFailed(CatalogCollection, String, String)
/////////////////////////////////////////////
  protected void fireAssetFailed(final CatalogCollection collection, final String sAssetName, final String sError) {
    try {
      // Built like the ignored event, but carries the error text so listeners can report the
      // reason.
      final CatalogingProcessEvent event = new CatalogingProcessEvent(this,sAssetName,-1,sError);
      m_eventManager.addEvent(
          (catalogingProcessListenerClass==null) ? (catalogingProcessListenerClass = load("com.norridex.cumulus.ui.event.CatalogingProcessListener")) : (catalogingProcessListenerClass),
          new Event( event,
                     CatalogingProcessListenerWrapper.kEventAssetFailed));
    } catch (Exception e) {
    }
  }

/////////////////////////////////////////////
// getEventManager()
/////////////////////////////////////////////
  public EventManager getEventManager() {
    return m_eventManager;
  }

/////////////////////////////////////////////
// static load()
/////////////////////////////////////////////
  static Class load(final String className) {
		try {
			// Class.forName's checked ClassNotFoundException is turned into the unchecked
			// NoClassDefFoundError, so the inline ternaries that call load need no try blocks.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
  }
/////////////////////////////////////////////
  static Class catalogingProcessListenerClass;
}
