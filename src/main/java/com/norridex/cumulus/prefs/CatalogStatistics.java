package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Manages database statistics of a database file.
 */
public class CatalogStatistics extends BaseManager {

   /**
    * Read-only view with no setters. The trailing comments give the stored value type of each key.
    */
   private static final int STAT_DB_FORMAT_VERSION = JPack.buildKey("FVer"); // String
   private static final int STAT_DB_CURRENT_SIZE = JPack.buildKey("CSiz"); // Int64Value
   private static final int STAT_DB_MAX_SIZE = JPack.buildKey("MSiz"); // Int64Value
         
   CatalogStatistics(JPack coreData, Saver saver) {
      super(coreData, saver);
   }

   // ========= Getters ==========
   
   /**
    * @return A String describing the database format, or null if not set.
    */
   public String getDatabaseFormatVersion() {
      return getOption(STAT_DB_FORMAT_VERSION, (String)null);
   }
   
   /**
    * @return Size of the database, 0 if not set.
    */
   public long getCurrentDatabaseSize() {
      // The (long) cast selects the long overload of getOption, matching the 64-bit stored value.
      return getOption(STAT_DB_CURRENT_SIZE, (long)0);
   }
   
   /**
    * @return Maximum size of the database, 0 if not set.
    */
   public long getMaxDatabaseSize() {
      return getOption(STAT_DB_MAX_SIZE, (long)0);
   }
   
}
