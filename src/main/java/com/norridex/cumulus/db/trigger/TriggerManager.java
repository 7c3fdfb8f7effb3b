/*
 * Sends trigger messages to one server module and turns the answers into Trigger objects. One
 * manager exists per Server, obtained through getInstance. It keeps a root binding from which
 * catalog, record, category and bulk-scope bindings are cloned, plus a per-GUID cache of remotely
 * loaded action handler classes. Add, remove, save and list calls all build a JPack with the
 * message code, the trigger data and id when given, and the source type. The pack is sent through
 * the server for server-scope triggers or through the binding's catalog otherwise. Install answers
 * supply the new trigger id, and list answers are decoded item by item into a TriggerList.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Category;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.db.utils.ESPRemoteClassloader;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class TriggerManager {
  /**
   * Values returned by Binding.getSourceType and sent under KEY_SOURCE_TYPE. Trigger.save
   * dispatches on them to the matching save method here.
   */
  public static final int SOURCE_TYPE_SERVER = 1;
  public static final int SOURCE_TYPE_CATALOG = 2;
  public static final int SOURCE_TYPE_RECORD = 3;
  public static final int SOURCE_TYPE_RECORDS = 4;
  public static final int SOURCE_TYPE_CATEGORY = 5;
  public static final int SOURCE_TYPE_CATEGORIES = 6;

  /**
   * Module identifier that every message here is addressed to; it is also handed to the remote
   * class loader.
   */
  private static final String SERVER_MODULE =
          "{EFA034AD-126F-401F-A007-6D8D110DFC55}";

  // keys
  private static final int KEY_MESSAGE =
          JPack.buildKey( "Mess" );

  // messages
  private static final int MSG_INSTALL_TRIGGER =
          JPack.buildKey( "Inst" );
  private static final int MSG_REMOVE_TRIGGER =
          JPack.buildKey( "Remv" );
  private static final int MSG_SAVE_TRIGGER =
          JPack.buildKey( "Save" );
  private static final int MSG_GET_TRIGGERS =
          JPack.buildKey( "List" );
  private static final int MSG_GET_ACTIONS =
          JPack.buildKey( "Acts" );

  // condition type
  private static final int KEY_CONDITION_TYPE =
          JPack.buildKey( "CdTp" );

  /**
   * KEY_ID carries the record or category id in requests and is also read back as the new trigger
   * id from install answers.
   */
  private static final int KEY_TRIGGER_DATA =
          JPack.buildKey( "Trig" );
  private static final int KEY_TRIGGER_ID =
          JPack.buildKey( "TrID" );
  private static final int KEY_SOURCE_TYPE =
          JPack.buildKey( "Srce" );
  private static final int KEY_ID =
          JPack.buildKey( "ID  " );


  /**
   * Maps each Server weakly to a WeakReference of its manager. The manager holds its server
   * strongly, so a plain value would keep the key reachable and the entry would never be cleared.
   */
  private static Map instances = new WeakHashMap();

  private Server server;

  /**
   * Template for the per-scope bindings used by catalog, record and category calls. Server-scope
   * calls build a new Binding(server) each time instead.
   */
  private Binding rootBinding = null;


  /**
   * Private so instances come only from getInstance, which keeps one per server.
   */
  private TriggerManager( Server server ) {
    this.server = server;

    rootBinding = new Binding( server );

    // resolve the user context of the root binding up front
    rootBinding.getUserContext();
  }

  public static synchronized TriggerManager getInstance( Server server ) {
    TriggerManager result = null;
    // A cached reference may already have been cleared by the garbage collector. In that case
    // get() returns null and a new manager replaces the entry.
    WeakReference ref = ( WeakReference )instances.get( server );
    if( ref != null ) {
      result = ( TriggerManager )ref.get();
    }
    if( result == null ) {
      result = new TriggerManager( server );

      instances.put( server, new WeakReference( result ) );
    }

    return result;
  }

  /**
   * Maps an action GUID to a ClassLoaderCacheEntry. It is read and filled only inside the
   * synchronized getClassLoaderCacheEntry, and entries are never removed.
   */
  private Map remoteActionsCache = new HashMap();

  /**
   * Returns a new handler instance on every call, made with the cached class's no-argument
   * constructor; only the class loading is cached. Instantiation and access failures are rethrown
   * as ClassNotFoundException, which Trigger's package constructor swallows, leaving the action
   * without a handler.
   */
  public ActionESP getActionESP( GUID guid )
          throws CumulusException, ClassNotFoundException, InvalidStateException {

    ActionESP instance = null;
    ClassLoaderCacheEntry cacheEntry = getClassLoaderCacheEntry( guid );

    try {
      Object obj = cacheEntry.getClazz().newInstance();
      if( obj instanceof ActionESP ) {
        instance = ( ActionESP )obj;
      }
      else {
        // The expected type is resolved lazily through classForName and kept in the static
        // actionESPClass field, then used only for its name in this message.
        throw new InvalidStateException( "Loaded class " +
                cacheEntry.getClassName() + " is not of type " +
                (actionESPClass == null ?
                        (actionESPClass = classForName( "com.norridex.cumulus.server.esp.modules.trigger.ActionESP" )) :
                        actionESPClass).getName() );

      }
    }
    catch( InstantiationException e ) {
      throw new ClassNotFoundException( e.getMessage(), e );
    }
    catch( IllegalAccessException e ) {
      throw new ClassNotFoundException( e.getMessage(), e );
    }

    return instance;
  }

  /**
   * On the first request for a GUID, a remote class loader is built with this class's loader as
   * parent. It is asked for the handler class name and then loads that class. Only a fully
   * successful load is cached, so a failed one is retried on the next call.
   */
  private synchronized ClassLoaderCacheEntry getClassLoaderCacheEntry( GUID guid )
          throws CumulusException, ClassNotFoundException {
    ClassLoaderCacheEntry cacheEntry =
            ( ClassLoaderCacheEntry )remoteActionsCache.get( guid );

    if( cacheEntry == null ) {

      ESPRemoteClassloader espClassloader =
              new ESPRemoteClassloader( getClass().getClassLoader(), server, guid, SERVER_MODULE );

      String actionClassName = espClassloader.getESPClassName( guid );

      Class aClass = espClassloader.loadClass( actionClassName );

      cacheEntry = new ClassLoaderCacheEntry( guid, espClassloader, aClass, actionClassName );

      remoteActionsCache.put( guid, cacheEntry );
    }

    return cacheEntry;
  }

  /**
   * Returns the action GUIDs the server module lists for a condition type in answer order, or null
   * when no bytes come back. For example, with three items whose second is not a GUID, the call
   * fails with "Invalid entry 1" plus that item's type, or 0 if the type itself cannot be read.
   */
  public GUID[] getActionsAvailable( int condition )
          throws CumulusException, InvalidStateException {
    JPack msg = JPack.newRecordPack();
    GUID[] result = null;

    msg.putInt( KEY_MESSAGE, MSG_GET_ACTIONS );

    msg.putInt( KEY_CONDITION_TYPE, condition );

    byte[] bytes = server.sendMessage( SERVER_MODULE, msg.getData() );

    if( bytes != null ) {
      JPack p = new JPack( bytes );
      int count = p.countItems();

      result = new GUID[count];

      for( int i = 0; i < count; i++ ) {
        try {
          result[i] = p.getGuidAt( i );
        }
        catch( JPack.NoSuchElementException e ) {
          int itemTypeAt = 0;
          try {
            itemTypeAt = p.getItemTypeAt( i );
          }
          catch( JPack.NoSuchElementException ex ) {
            // ignored
          }
          throw new InvalidStateException( "Invalid entry " + i + " " + itemTypeAt );
        }
      }
    }

    return result;
  }

  public void addServerTrigger( Trigger trigger )
          throws CumulusException, InvalidStateException {

    // Server scope uses a fresh Binding rather than a clone of the root binding. The install
    // answer then sets the trigger's id.
    Binding binding = new Binding( server );

    JPack result = sendServerTriggerMessage( MSG_INSTALL_TRIGGER, binding, trigger );

    // set the id
    setTriggerID( trigger, result );
  }

  public void removeServerTrigger( Trigger trigger )
          throws CumulusException, InvalidStateException {
    Binding binding = new Binding( server );

    sendServerTriggerMessage( MSG_REMOVE_TRIGGER, binding, trigger );
  }

  public Collection getServerTriggers()
          throws CumulusException, InvalidStateException {
    Binding binding = new Binding( server );

    return getServerTriggers( binding );
  }

  private Collection getServerTriggers( Binding binding )
          throws CumulusException, InvalidStateException {
    JPack receive = sendServerTriggerMessage( MSG_GET_TRIGGERS, binding, null );

    return createCollectionFromPack( receive, binding );
  }

  /**
   * The trigger is rebound to the given binding before getData, so its condition, action and (for
   * a new trigger) owner are built in that context, and it keeps that binding afterwards. With a
   * null trigger, only the message code and source type are sent. Returns null if the server sends
   * no bytes.
   */
  private JPack sendServerTriggerMessage( int message, Binding binding, Trigger trigger )
          throws CumulusException, InvalidStateException, InvalidStateException {

    JPack msg = JPack.newRecordPack();
    JPack result = null;

    msg.putInt( KEY_MESSAGE, message );

    if( trigger != null ) {
      trigger.bind( binding );

      JPack triggerPack = trigger.getData();

      msg.putPackage( KEY_TRIGGER_DATA, triggerPack );

      if( trigger.hasValidID() ) {
        msg.putInt( KEY_TRIGGER_ID, trigger.getID() );
      }

    }
    // source type
    msg.putInt( KEY_SOURCE_TYPE, binding.getSourceType() );

    byte[] bytes = server.sendMessage( SERVER_MODULE, msg.getData() );

    if( bytes != null ) {
      result = new JPack( bytes );
    }

    return result;
  }

  /**
   * Uses the one-argument clone, so the source type comes from Binding itself. The records and
   * categories variants instead pass it explicitly.
   */
  public void addCatalogTrigger( Catalog catalog, Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the catalog
    Binding binding = rootBinding.clone( catalog );

    JPack result = sendCatalogTriggerMessage( MSG_INSTALL_TRIGGER, binding, trigger );

    // set the id
    setTriggerID( trigger, result );
  }


  public void removeCatalogTrigger( Catalog catalog, Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the catalog
    Binding binding = rootBinding.clone( catalog );

    sendCatalogTriggerMessage( MSG_REMOVE_TRIGGER, binding, trigger );
  }

  public Collection getCatalogTriggers( Catalog catalog )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the catalog
    Binding binding = rootBinding.clone( catalog );

    return getCatalogTriggers( binding );
  }

  /**
   * Package-private target of Trigger.save. The catalog comes from the trigger's current binding,
   * and a new clone of the root binding replaces that binding during the send.
   */
  void saveCatalogTrigger( Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the catalog
    Binding binding = rootBinding.clone( trigger.getBinding().getCatalog() );

    sendCatalogTriggerMessage( MSG_SAVE_TRIGGER, binding, trigger );
  }

  public void addRecordsTrigger( Catalog catalog, Trigger trigger )
          throws InvalidStateException, CumulusException {

    // Bulk record scope differs from catalog scope only by the source type given to clone, which
    // the request then carries under KEY_SOURCE_TYPE.
    Binding binding = rootBinding.clone( catalog, SOURCE_TYPE_RECORDS );

    JPack result = sendCatalogTriggerMessage( MSG_INSTALL_TRIGGER, binding, trigger );

    setTriggerID( trigger, result );
  }

  public void removeRecordsTrigger( Catalog catalog, Trigger trigger )
          throws InvalidStateException, CumulusException {

    Binding binding = rootBinding.clone( catalog, SOURCE_TYPE_RECORDS );

    sendCatalogTriggerMessage( MSG_REMOVE_TRIGGER, binding, trigger );
  }

  /**
   * create a binding from the root binding of the trigger manager
   *
   * @param record
   * @return the new binding
   */
  public Binding createBinding( Record record ) {
    return rootBinding.clone( record );
  }

  /**
   * create a binding from the root binding of the trigger manager
   *
   * @param category
   * @return the new binding
   */
  public Binding createBinding( Category category ) {
    return rootBinding.clone( category );
  }

  /**
   * create a binding from the root binding of the trigger manager
   *
   * @param catalog
   * @return the new binding
   */
  public Binding createBinding( Catalog catalog ) {
    return rootBinding.clone( catalog );
  }

  /**
   * create a binding from the root binding of the trigger manager
   *
   * @param catalog
   * @return the new binding
   */
  public Binding createBindingForRecords( Catalog catalog ) {
    return rootBinding.clone( catalog, SOURCE_TYPE_RECORDS );
  }


  /**
   * create a binding from the root binding of the trigger manager
   *
   * @param catalog
   * @return the new binding
   */
  public Binding createBindingForCategories( Catalog catalog ) {
    return rootBinding.clone( catalog, SOURCE_TYPE_CATEGORIES );
  }

  /**
   * Shares the catalog listing path; only the source type in the binding distinguishes a records
   * listing from a catalog listing in the message.
   */
  public Collection getRecordsTriggers( Catalog catalog )
          throws CumulusException, InvalidStateException {
    Binding binding = rootBinding.clone( catalog, SOURCE_TYPE_RECORDS );

    return getCatalogTriggers( binding );
  }

  void saveRecordsTrigger( Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the catalog
    Binding binding = rootBinding.clone( trigger.getBinding().getCatalog(), SOURCE_TYPE_RECORDS );

    sendCatalogTriggerMessage( MSG_SAVE_TRIGGER, binding, trigger );
  }


  public void addCategoriesTrigger( Catalog catalog, Trigger trigger )
          throws CumulusException, InvalidStateException {

    Binding binding = rootBinding.clone( catalog, SOURCE_TYPE_CATEGORIES );

    JPack result = sendCatalogTriggerMessage( MSG_INSTALL_TRIGGER, binding, trigger );

    setTriggerID( trigger, result );
  }

  public void removeCategoriesTrigger( Catalog catalog, Trigger trigger )
          throws CumulusException, InvalidStateException {

    Binding binding = rootBinding.clone( catalog, SOURCE_TYPE_CATEGORIES );

    sendCatalogTriggerMessage( MSG_REMOVE_TRIGGER, binding, trigger );
  }


  public Collection getCategoriesTriggers( Catalog catalog )
          throws CumulusException, InvalidStateException {
    Binding binding = rootBinding.clone( catalog, SOURCE_TYPE_CATEGORIES );

    return getCatalogTriggers( binding );
  }

  void saveCategoriesTrigger( Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the catalog
    Binding binding = rootBinding.clone( trigger.getBinding().getCatalog(), SOURCE_TYPE_CATEGORIES );

    sendCatalogTriggerMessage( MSG_SAVE_TRIGGER, binding, trigger );
  }


  public void addRecordTrigger( Record record, Trigger trigger )
          throws InvalidStateException, CumulusException {

    // clone the root binding for the record
    Binding binding = rootBinding.clone( record );

    // For a record binding, sendCatalogTriggerMessage also puts the record's id under KEY_ID in
    // the request.
    JPack result = sendCatalogTriggerMessage( MSG_INSTALL_TRIGGER, binding, trigger );

    // set the id
    setTriggerID( trigger, result );
  }

  public void removeRecordTrigger( Record record, Trigger trigger )
          throws InvalidStateException, CumulusException {

    Binding binding = rootBinding.clone( record );

    sendCatalogTriggerMessage( MSG_REMOVE_TRIGGER, binding, trigger );
  }

  /**
   * The trigger's binding must hold a record, which is passed on to a fresh clone of the root
   * binding.
   */
  void saveRecordTrigger( Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the record
    Binding binding = rootBinding.clone( trigger.getBinding().getRecord() );

    sendCatalogTriggerMessage( MSG_SAVE_TRIGGER, binding, trigger );
  }

  public Collection getRecordTriggers( Record record )
          throws CumulusException, InvalidStateException {

    Binding binding = rootBinding.clone( record );

    return getCatalogTriggers( binding );
  }

  public void addCategoryTrigger( Category category, Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the category
    Binding binding =
            rootBinding.clone( category );

    JPack result = sendCatalogTriggerMessage( MSG_INSTALL_TRIGGER, binding, trigger );

    // set the id
    setTriggerID( trigger, result );
  }


  public void removeCategoryTrigger( Category category, Trigger trigger )
          throws CumulusException, InvalidStateException {
    // clone the root binding for the category
    Binding binding =
            rootBinding.clone( category );

    sendCatalogTriggerMessage( MSG_REMOVE_TRIGGER, binding, trigger );
  }

  void saveCategoryTrigger( Trigger trigger )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the category
    Binding binding = rootBinding.clone( trigger.getBinding().getCategory() );

    sendCatalogTriggerMessage( MSG_SAVE_TRIGGER, binding, trigger );
  }

  public Collection getCategoryTriggers( Category category )
          throws CumulusException, InvalidStateException {

    // clone the root binding for the category
    Binding binding =
            rootBinding.clone( category );

    return getCatalogTriggers( binding );
  }


  /**
   * Same layout as the server variant plus KEY_ID. The id is taken from the record when the
   * binding has one and otherwise from the category, so a binding with both sends the record id.
   * The message always goes through binding.getCatalog(), so every binding passed here, including
   * record and category bindings, must resolve a catalog.
   */
  private JPack sendCatalogTriggerMessage( int message, Binding binding, Trigger trigger )
          throws CumulusException, InvalidStateException {

    JPack result = null;

    JPack msg = JPack.newRecordPack();

    msg.putInt( KEY_MESSAGE, message );

    if( trigger != null ) {
      trigger.bind( binding );

      // add trigger data
      JPack triggerPack = trigger.getData();
      msg.putPackage( KEY_TRIGGER_DATA, triggerPack );

      if( trigger.hasValidID() ) {
        msg.putInt( KEY_TRIGGER_ID, trigger.getID() );
      }
    }

    // source type and, for records and categories, the item id
    msg.putInt( KEY_SOURCE_TYPE, binding.getSourceType() );
    Record record = binding.getRecord();
    Category category = binding.getCategory();
    if( record != null ) {
      msg.putInt( KEY_ID, record.getID() );
    }
    else if( category != null ) {
      msg.putInt( KEY_ID, category.getID() );
    }

    byte[] bytes = binding.getCatalog().sendMessage( SERVER_MODULE, msg.getData() );

    if( bytes != null ) {
      result = new JPack( bytes );
    }

    return result;
  }

  /**
   * Shared listing path for catalog, records, categories, record and category scope. Each returned
   * Trigger gets this binding and this manager, so a later save routes by that binding's source
   * type.
   */
  private Collection getCatalogTriggers( Binding binding )
          throws CumulusException, InvalidStateException {
    JPack result = sendCatalogTriggerMessage( MSG_GET_TRIGGERS, binding, null );

    return createCollectionFromPack( result, binding );
  }


  /**
   * Each answer item's key is the trigger id and its value the trigger package, and a null answer
   * gives an empty list. An item whose key or package cannot be read is skipped. A malformed
   * trigger package, however, makes the Trigger constructor throw InvalidStateException, which
   * aborts the whole listing. For example, items keyed 4 and 9 yield triggers with ids 4 and 9
   * that share one binding object.
   */
  private TriggerList createCollectionFromPack( JPack pack, Binding binding )
          throws InvalidStateException {
    int size = pack == null ? 0 : pack.countItems();
    TriggerList result = new TriggerList( size, binding );

    for( int i = 0; i < size; i++ ) {
      try {
        int id = pack.getIndKey( i );
        result.add( new Trigger( pack.getPackage( id ), id, this, binding ) );
      }
      catch( JPack.NoSuchElementException e ) {
        // skip this element
      }
    }

    return result;
  }

  /**
   * Reads the id under KEY_ID from an install answer. A missing answer or missing id sets -1, so
   * hasValidID is false and later messages for this trigger carry no id.
   */
  private void setTriggerID( Trigger trigger, JPack result ) {
    if( result == null ) {
      trigger.setID( -1 );
      return;
    }
    try {
      int id = result.getInt( KEY_ID );
      trigger.setID( id );
    }
    catch( JPack.NoSuchElementException e ) {
      trigger.setID( -1 );
    }
  }

  private static Class actionESPClass;

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lazy lookup in
   * getActionESP can run inside an expression.
   */
  static Class classForName( String className ) {
    try {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  /**
   * Keeps the remote class loader, the loaded class and its name together per action GUID.
   * getActionESP uses the class to make instances and the name in its type error.
   */
  private static final class ClassLoaderCacheEntry {
    ESPRemoteClassloader espClassloader;
    private Class clazz;
    GUID actionUID;
    String className;

    public ClassLoaderCacheEntry( GUID actionUID,
                                  ESPRemoteClassloader espClassloader, Class clazz, String className ) {
      this.actionUID = actionUID;
      this.espClassloader = espClassloader;
      this.clazz = clazz;
      this.className = className;
    }

    public Class getClazz() {
      return clazz;
    }

    public GUID getActionUID() {
      return actionUID;
    }

    public ESPRemoteClassloader getClassloader() {
      return espClassloader;
    }

    public String getClassName() {
      return className;
    }
  }
}
