/*
 * Exposes a catalog's root settings record as typed getters and setters over a JPack, each reading
 * or writing one keyed item and falling back to a default when the item is absent. Sub-objects
 * (record and category field lists, deleted-field GUID lists, mirroring, statistics) are built on
 * first request from the matching sub-package, or from a fresh empty pack, then registered with
 * the base class under their key. Each sub-object receives the same saver as this record. save
 * delegates to the base class and then increments a stored timestamp counter, while Info wraps the
 * "Info" sub-pack for read-only engine and format queries.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

/**
 * Root database-record of a database file.
 */
public class CatalogSettingsRoot extends CatalogTemplateLayout {

   /**
    * Four-character codes turned into int keys by JPack.buildKey. They name the items of the root
    * record.
    */
   private static final int KEY_TIMESTAMP = JPack.buildKey("Time");
   private static final int KEY_CATALOG_ID = JPack.buildKey("CUID");
   private static final int KEY_CATALOG_NAME = JPack.buildKey("CNam");
   private static final int KEY_CATALOG_LOCATION = JPack.buildKey("CLoc");
   private static final int KEY_KEEP_DELETED_RECORDS_RECOVERABLE = JPack.buildKey("KDER");
   private static final int KEY_SHARE_CATALOG = JPack.buildKey("SHAR");
   private static final int KEY_PUBLISH_TO_INTERNET = JPack.buildKey("PCTI");
   private static final int KEY_CENTRAL_ASSET_LOCATION_SETTING = JPack.buildKey("CALS");
   private static final int KEY_CENTRAL_ASSET_LOCATION = JPack.buildKey("CALO");
   private static final int KEY_RECORD_FIELD_LIST = JPack.buildKey("ReFL");
   private static final int KEY_CATEGORY_FIELD_LIST = JPack.buildKey("CaFL");
   private static final int KEY_DELETED_RECORD_FIELD_LIST = JPack.buildKey("DRFL");
   private static final int KEY_DELETED_CATEGORY_FIELD_LIST = JPack.buildKey("DCFL");
   private static final int KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION = JPack.buildKey("DAAC");
   private static final int KEY_KEEP_CATEGORIES_UNIQUE = JPack.buildKey("KCUn");
   private static final int KEY_STATISTICS = JPack.buildKey("Stat");
   private static final int KEY_MIRRORING = JPack.buildKey("Mirr");
   private static final int KEY_INFO = JPack.buildKey("Info");
   
   // Values for keys: KEY_CENTRAL_ASSET_LOCATION_SETTING
   public static final int CENTRAL_ASSET_LOCATION_MODE_NEVER = 0;
   public static final int CENTRAL_ASSET_LOCATION_MODE_AS_SET_IN_AHS = 1;
   public static final int CENTRAL_ASSET_LOCATION_MODE_ALWAYS = 2;
   public static final int CENTRAL_ASSET_LOCATION_MODE_ALWAYS_EXCLUSIVE = 3;

   
   /**
    * Construct a database-record
    *
    * @param coreData The root Record for database options
    */
   public CatalogSettingsRoot(final JPack coreData, final Saver saver) {
      // The root record passes null for the last three base-constructor arguments; the field lists
      // below are built with the same three nulls.
      super(coreData, saver, null, null, null);
   }
   
   /**
    * Typed on the default's type: passing an int picks the int overload of getOption, just as the
    * boolean defaults below pick the boolean one.
    */
   public int getCatalogID() {
      // Returns -1 when the record holds no catalog ID.
      return getOption(KEY_CATALOG_ID, -1);
   }
   
   public String getCatalogName() {
      // The cast to String selects the String overload of getOption; a bare null would be
      // ambiguous among the reference-typed overloads (String, byte[], JPack). Null comes back
      // when no name is stored.
      return getOption(KEY_CATALOG_NAME, (String)null);
   }
   
   public void setCatalogName(String value) {
      setOption(KEY_CATALOG_NAME, value);
   }
   
   public String getCatalogLocation() {
      return getOption(KEY_CATALOG_LOCATION, (String)null);
   }
   
   public boolean getKeepDeletedRecordsRecoverable() {
      // This is the only boolean option here that defaults to true; every other flag defaults to
      // false when absent.
      return getOption(KEY_KEEP_DELETED_RECORDS_RECOVERABLE, true);
   }
   
   public void setKeepDeletedRecordsRecoverable(boolean value) {
      setOption(KEY_KEEP_DELETED_RECORDS_RECOVERABLE, value);
   }
   
   public boolean getShareCatalog() {
      return getOption(KEY_SHARE_CATALOG, false);
   }
   
   public void setShareCatalog(boolean value) {
      setOption(KEY_SHARE_CATALOG, value);
   }
   
   public boolean getPublishToInternet() {
      return getOption(KEY_PUBLISH_TO_INTERNET, false);
   }
   
   public void setPublishToInternet(boolean value) {
      setOption(KEY_PUBLISH_TO_INTERNET, value);
   }
   
   public int getCentralAssetLocationSetting() {
      return getOption(KEY_CENTRAL_ASSET_LOCATION_SETTING, CENTRAL_ASSET_LOCATION_MODE_NEVER);
   }
   
   public void setCentralAssetLocationSetting(int value) {
      setOption(KEY_CENTRAL_ASSET_LOCATION_SETTING, value);
   }
   
   public byte[] getCentralAssetLocation() {
      // The byte[] cast picks the array overload, and null means no location is stored. The bytes
      // are returned as the getter hands them over, without being interpreted here.
      return getOption(KEY_CENTRAL_ASSET_LOCATION, (byte[])null);
   }
   
   public void setCentralAssetLocation(byte[] value) {
      setOption(KEY_CENTRAL_ASSET_LOCATION, value);
   }
   
   public boolean deleteOriginalAssetAfterCopyToCentralAssetLocation() {
      return getOption(KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION, false);
   }
   
   public void setDeleteOriginalAssetAfterCopyToCentralAssetLocation(boolean value) {
      setOption(KEY_DELETE_ORIGINAL_ASSET_AFTER_COPY_TO_CENTRAL_ASSET_LOCATION, value);
   }
   
   public boolean keepCategoriesUnique() {
      return getOption(KEY_KEEP_CATEGORIES_UNIQUE, false);
   }
   
   public void setKeepCategoriesUnique(boolean value) {
      setOption(KEY_KEEP_CATEGORIES_UNIQUE, value);
   }
   
   /**
    * Created lazily and cached with register, so later calls return the same instance. A missing
    * sub-package is replaced by a new empty list pack, so this never returns null.
    */
   public CatalogFieldList getCatalogRecordFieldList() {
      // The cast assumes whatever is registered under this key is a CatalogFieldList; any other
      // type registered under it would throw ClassCastException here.
      CatalogFieldList catalogRecordFieldList = (CatalogFieldList)getBaseManager(KEY_RECORD_FIELD_LIST);
      if (catalogRecordFieldList == null) {
         JPack usersCore = null;
         try {
            // getPackage signals an absent key by throwing NoSuchElementException rather than
            // returning null. The fallback pack built in the catch is not inserted into coreData
            // by this method.
            usersCore = coreData.getPackage(KEY_RECORD_FIELD_LIST);
         }
         catch (JPack.NoSuchElementException e) {
            usersCore = JPack.newListPack();
         }
         catalogRecordFieldList =
            new CatalogFieldList(usersCore, saver, null, null, null, CatalogFieldList.FieldListMode.RECORD_FIELD_LIST, true);
            register(KEY_RECORD_FIELD_LIST, catalogRecordFieldList);
      }
      return catalogRecordFieldList;
   }

   public CatalogFieldList getCatalogCategoryFieldList() {
      CatalogFieldList catalogCategoryFieldList = (CatalogFieldList)getBaseManager(KEY_CATEGORY_FIELD_LIST);
      if (catalogCategoryFieldList == null) {
         JPack usersCore = null;
         try {
            usersCore = coreData.getPackage(KEY_CATEGORY_FIELD_LIST);
         }
         catch (JPack.NoSuchElementException e) {
            usersCore = JPack.newListPack();
         }
         catalogCategoryFieldList =
            new CatalogFieldList(usersCore, saver, null, null, null, CatalogFieldList.FieldListMode.CATEGORY_FIELD_LIST, true);
            register(KEY_CATEGORY_FIELD_LIST, catalogCategoryFieldList);
      }
      return catalogCategoryFieldList;
   }

   /**
    * Same lazy, cached pattern as the field lists. A missing entry gives an empty list pack.
    */
   public CatalogGUIDList getDeletedCatalogCategoryFieldList() {
      CatalogGUIDList catalogGUIDList = (CatalogGUIDList)getBaseManager(KEY_DELETED_CATEGORY_FIELD_LIST);
      if (catalogGUIDList == null) {
         JPack usersCore = null;
         try {
            usersCore = coreData.getPackage(KEY_DELETED_CATEGORY_FIELD_LIST);
         }
         catch (JPack.NoSuchElementException e) {
            usersCore = JPack.newListPack();
         }
         // GUID lists take only the pack and the saver, with no mode or extra arguments.
         catalogGUIDList = new CatalogGUIDList(usersCore, saver);
         register(KEY_DELETED_CATEGORY_FIELD_LIST, catalogGUIDList);
      }
      return catalogGUIDList;
   }

   /**
    * Mirrors getDeletedCatalogCategoryFieldList but reads the deleted record-field key, so the two
    * deleted lists are kept apart by key alone.
    */
   public CatalogGUIDList getDeletedCatalogRecordFieldList() {
      CatalogGUIDList catalogGUIDList = (CatalogGUIDList)getBaseManager(KEY_DELETED_RECORD_FIELD_LIST);
      if (catalogGUIDList == null) {
         JPack usersCore = null;
         try {
            usersCore = coreData.getPackage(KEY_DELETED_RECORD_FIELD_LIST);
         }
         catch (JPack.NoSuchElementException e) {
            usersCore = JPack.newListPack();
         }
         catalogGUIDList = new CatalogGUIDList(usersCore, saver);
         register(KEY_DELETED_RECORD_FIELD_LIST, catalogGUIDList);
      }
      return catalogGUIDList;
   }
   
   /**
    * Unlike the field lists, a missing mirroring entry gets a record pack rather than a list pack.
    */
   public DBMirroring getDBMirroring() {
      DBMirroring mirroring = (DBMirroring)getBaseManager(KEY_MIRRORING);
      if (mirroring == null) {
         JPack usersCore = null;
         try {
            usersCore = coreData.getPackage(KEY_MIRRORING);
         }
         catch (JPack.NoSuchElementException e) {
            // DBMirroring is given an empty record pack, so its getters see no items on a catalog
            // that has never stored mirroring data.
            usersCore = JPack.newRecordPack();
         }
         mirroring = new DBMirroring(usersCore, saver);
         register(KEY_MIRRORING, mirroring);
      }
      return mirroring;
   }
   
   /**
    * Lazily created and cached. A missing statistics entry gives an empty record pack, so the
    * getters return their defaults.
    */
   public CatalogStatistics getStatistics() {
      // As with the other sub-objects, the cast relies on only a CatalogStatistics ever being
      // registered under KEY_STATISTICS.
      CatalogStatistics catalogStatistics = (CatalogStatistics)getBaseManager(KEY_STATISTICS);
      if (catalogStatistics == null) {
         JPack statCore = null;
         try {
            statCore = coreData.getPackage(KEY_STATISTICS);
         }
         catch (JPack.NoSuchElementException e) {
            statCore = JPack.newRecordPack();
         }
         catalogStatistics = new CatalogStatistics(statCore, saver);
         register(KEY_STATISTICS, catalogStatistics);
      }
      return catalogStatistics;
   }
   
   /**
    * The timestamp is bumped after super.save() and only when the key already exists, so a record
    * without it never gets one here. For example, a stored 41 becomes 42. The int addition wraps
    * at Integer.MAX_VALUE.
    */
   public void save() {
      super.save();
      // The hasItem check means getInt should find the key; the catch still keeps any
      // NoSuchElementException from escaping save.
      if (this.coreData.hasItem(KEY_TIMESTAMP)) {   
         try {
            int oldTimeStamp = coreData.getInt(KEY_TIMESTAMP);
            // The new value is written into coreData only after super.save() has returned, so this
            // bump is the last change save makes.
            coreData.putInt(KEY_TIMESTAMP, oldTimeStamp + 1);
         }
         catch (JPack.NoSuchElementException e) { /* ignore */ }
      }
   }
   
   /**
    * What the catalog's database reports about itself; read only.
    */
   public Info getInfo() {
      // A new Info wrapper is built on every call and nothing is registered. When the record has
      // no Info entry, the default empty record pack makes getDatabaseEngine return null and the
      // format version return 0.
      return new Info(getOption(KEY_INFO, JPack.newRecordPack()));
   }

   /**
    * The database engine and format of a catalog.
    */
   public static class Info {
      private static final int KEY_DATABASE_ENGINE = JPack.buildKey("DBEn");
      private static final int KEY_DATABASE_FORMAT_VERSION = JPack.buildKey("DBFV");

      /**
       * Held as given; Info only reads from it.
       */
      private JPack info;

      Info(JPack info) {
         this.info = info;
      }

      /**
       * Null when the catalog did not report its engine.
       */
      public GUID getDatabaseEngine() {
         return info.hasItem(KEY_DATABASE_ENGINE) ? info.getGUID(KEY_DATABASE_ENGINE) : null;
      }

      public int getDatabaseFormatVersionNumber() {
         // Returns 0 when the version item is absent, e.g. for the empty default pack that getInfo
         // passes in.
         return info.hasItem(KEY_DATABASE_FORMAT_VERSION) ? info.getInt(KEY_DATABASE_FORMAT_VERSION) : 0;
      }
   }
}
