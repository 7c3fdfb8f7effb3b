package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.JPack;

import java.util.List;

import javax.naming.InvalidNameException;

/**
 * Manages named sets of queries (lists) in a category-view set. These are just lists
 * with additional create and delete operations.
 */
public class CategoryQueriesList extends BaseQueriesList {

   /**
    * Construct a QueriesList.
    * @param coreData The QueriesList's root Record
    */
   protected CategoryQueriesList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, BaseManager.ChangeManager changeManager) {
      super(coreData, saver, path, preferences, changeManager);
   }

   /**
    * Synchronized on this list so that create and delete calls on the same instance do not
    * interleave.
    */
   public synchronized Query create(String newName, String queryString, boolean isComplex) throws CumulusException, InvalidNameException {
      return super.create(newName, queryString, isComplex);
   }

   public synchronized void delete(Query setToDelete) throws CumulusException {
        super.delete(setToDelete);
   }

   /**
    * @return the key of this list in the ServerSettings
    */
   protected int getNamedSetKey() {
      // Tells the base class which ServerSettings entry holds the category queries.
      return ServerSettings.KEY_CATEGORY_QUERIES;
   }

   /**
    * @return the names of the Query Records in this QueriesList
    */
   public List getQueriesNames() {
      // Public pass-through to the base class implementation.
      return super.getQueriesNames();
   }

   public Query getQuery(String name) {
      return super.getQuery(name);
   }
   
}
