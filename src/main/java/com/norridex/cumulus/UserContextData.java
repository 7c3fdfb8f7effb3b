package com.norridex.cumulus;

import com.norridex.cumulus.utils.InvalidStateRuntimeException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.HashMap;
import java.util.Map;

// ** !UNSUPPORTED
// ** !EXPORT
public class UserContextData extends RecordPackWrapper {
  /**
   * Keys of the two sub-packs. "FDef" maps short field IDs to definitions, and "FVal" holds the
   * values under the same short IDs.
   */
  public static final int AUTH_KEY_FIELD_DEFS = JPack.buildKey("FDef");
  public static final int AUTH_KEY_FIELD_VALUES = JPack.buildKey("FVal");

  private UserContextData(JPack coreData) {
    super(coreData);
  }

  public Object getFieldValue(GUID guid) {
    // Language 0 is used here, unlike UserContext.getFieldValue(GUID), which uses the session
    // language. For string-list fields, entry 0 is therefore preferred over entry 1.
    return getFieldValue(guid, 0);
  }

  public Object getFieldValue(GUID guid, int languageID) {
    FieldDefinitions fieldDefinitions = getFieldDefinitions();
    if (fieldDefinitions == null)
      return null;
    FieldDefinitions.FieldDefinition definition = fieldDefinitions.getFieldDefinition(guid);
    if (definition != null) {
      // The GUID is first turned into the pack's numeric short ID, because the values pack is
      // keyed by short ID, not by GUID.
      int shortID = fieldDefinitions.getShortID(guid).intValue();
      FieldValues fieldValues = getFieldValues();
      if (fieldValues == null)
        return null;
      return fieldValues.getFieldValue(shortID, definition.getType(), languageID);
    } else
      return null;
  }

  private FieldDefinitions getFieldDefinitions() {
    // Built lazily on first use and registered, so later calls return the same wrapper. Null when
    // the pack has no "FDef" item.
    FieldDefinitions fieldDefinitions = (FieldDefinitions) getPackWrapper(AUTH_KEY_FIELD_DEFS);
    if (fieldDefinitions == null && coreData.hasItem(AUTH_KEY_FIELD_DEFS)) {
      try {
        fieldDefinitions = new FieldDefinitions(coreData.getPackage(AUTH_KEY_FIELD_DEFS));
        register(AUTH_KEY_FIELD_DEFS, fieldDefinitions);
      } catch (JPack.NoSuchElementException cantHappen) {
        // Not Possible, since checked with hasItem before
        // call to getPackage
      }
    }
    return fieldDefinitions;
  }

  private FieldValues getFieldValues() {
    // Same lazy build-and-register pattern as getFieldDefinitions, for "FVal".
    FieldValues fieldValues = (FieldValues) getPackWrapper(AUTH_KEY_FIELD_VALUES);
    if (fieldValues == null && coreData.hasItem(AUTH_KEY_FIELD_VALUES)) {
      try {
        fieldValues = new FieldValues(coreData.getPackage(AUTH_KEY_FIELD_VALUES));
        register(AUTH_KEY_FIELD_VALUES, fieldValues);
      } catch (JPack.NoSuchElementException cantHappen) {
        // Not Possible, since checked with hasItem before
        // call to getPackage
      }
    }
    return fieldValues;
  }

  /**
   * !UNSUPPORTED
   * !EXPORT
   * <p>
   * FieldDefinitions is a wrapper class around the sub pack
   * of field definitions inside UserContext. This sub pack maps
   * the 'NumericalID' short field key onto a Pack describing
   * the field. This class provides a mapping directly from
   * field UID to field description
   */
  private static final class FieldDefinitions extends RecordPackWrapper {
    /**
     * Filled only in the constructor, so later changes to the underlying pack are not reflected.
     */
    private Map guid2shortIDCache;

    public FieldDefinitions(JPack coreData) {
      super(coreData);
      int entries = countOptions();
      guid2shortIDCache = new HashMap(entries);
      // The key of each entry is its short ID. With duplicate GUIDs, the later entry overwrites
      // the earlier one in the map. A definition without a GUID goes under the null key, which
      // HashMap accepts.
      for (int i = 0; i < entries; ++i) {
        try {
          int indKey = coreData.getIndKey(i);
          FieldDefinition definition = new FieldDefinition(coreData.getPackage(indKey));
          guid2shortIDCache.put(definition.getGUID(), new Integer(indKey));
          // Registers the new wrapper object in fast wrapper array
          register(indKey, definition);
        } catch (JPack.NoSuchElementException cantHappen) {
          // Not Possible, since countOptions > i
        }
      }
    }

    /**
     * Null when the GUID is not in the cache.
     */
    public FieldDefinition getFieldDefinition(GUID guid) {
      Integer keyObj = getShortID(guid);
      FieldDefinition fieldDefinition = null;
      if (keyObj != null) {
        int key = keyObj.intValue();
        fieldDefinition = (FieldDefinition) getPackWrapper(key);
      }
      return fieldDefinition;
    }

    public Integer getShortID(GUID guid) {
      return (Integer) guid2shortIDCache.get(guid);
    }

    /**
     * !UNSUPPORTED
     * !EXPORT
     * <p>
     * FieldDefinition is the representation of the Pack
     * describing a field. It provides getter methods for
     * the field's UID and type.
     */
    private static final class FieldDefinition extends RecordPackWrapper {
      private static final int AUTH_KEY_FIELD_UID = JPack.buildKey("GUID");
      private static final int AUTH_KEY_FIELD_TYPE = JPack.buildKey("Type");

      public FieldDefinition(JPack coreData) {
        super(coreData);
      }

      public GUID getGUID() {
        // Null when the definition carries no GUID.
        return getOption(AUTH_KEY_FIELD_UID, (GUID) null);
      }

      public int getType() {
        // Defaults to -1 when absent, and getFieldValue then throws for that type.
        return getOption(AUTH_KEY_FIELD_TYPE, -1);
      }
    }
  }

  /**
   * !UNSUPPORTED
   */
  private static final class FieldValues extends RecordPackWrapper {
    public FieldValues(JPack coreData) {
      super(coreData);
    }

    /**
     * Only field types 0 and 7 are handled. A missing short ID gives null before the type is
     * examined.
     */
    public Object getFieldValue(int shortID, int fieldType, int languageID) {
      try {
        if (!coreData.hasItem(shortID))
          return null;
        switch (fieldType) {
          // String list field: one entry per language
          case Cumulus.FieldTypeEnum:
            // Fallback order is requested language, then 1, then 0. Example: languageID 3 with
            // entries {0, 1} returns entry 1. If none exists, getString(0) throws and the catch
            // returns null.
            JPack pIEntryNames = coreData.getPackage(shortID);
            // Try requested language
            if (pIEntryNames.hasItem(languageID))
              return pIEntryNames.getString(languageID);
            // Try primary language
            if (pIEntryNames.hasItem(1))
              return pIEntryNames.getString(1);
            // Return name with ID == 0
            return pIEntryNames.getString(0);

          // Plain string field
          case Cumulus.FieldTypeString:
            return coreData.getString(shortID);
          default:
            // Unchecked, so it passes straight out of UserContextData.getFieldValue to the caller.
            throw new InvalidStateRuntimeException("Unsupported Field Type " + fieldType + " for UserContextData.");
        }
      } catch (JPack.NoSuchElementException cantHappen) {
        // Not Possible, since checked with hasItem before
        // call to getXyz
        return null;
      }
    }
  }
}
