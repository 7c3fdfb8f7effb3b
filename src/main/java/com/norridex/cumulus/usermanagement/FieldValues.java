/*
 * Keeps a list pack of FieldValue records, one per field GUID, and caches a FieldValue manager for
 * each entry, registered under the lower-cased GUID text together with its list position.
 * getFieldValue first tries the cache; on a miss it scans the whole list and registers every entry
 * not yet registered, so one scan fills the cache for later calls. createFieldValue reuses an
 * existing entry or appends and registers a new record. The typed getValue overloads return the
 * fallback when the field has no entry or no stored value.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;

public class FieldValues extends ListPackManager {
  private AuthenticationManager authenticationManager;

  public FieldValues(JPack coreData, AuthenticationManager authenticationManager) {
    super(coreData, null);
    this.authenticationManager = authenticationManager;
  }

  public FieldValue createFieldValue(GUID fieldGUID) {
    FieldValue result = getFieldValue(fieldGUID);
    if (result == null) {
      JPack core = JPack.newRecordPack();
      result = new FieldValue(core, authenticationManager);
      result.setGUID(fieldGUID);
      int pos = append(core);
      // Registering under the lower-cased text matches the key getFieldValue builds, so the letter
      // case of a GUID's text never causes a miss.
      register(fieldGUID.toString().toLowerCase(), pos, result);
    }
    return result;
  }

  public FieldValue getFieldValue(GUID fieldGUID) {
    String uidWanted = fieldGUID.toString().toLowerCase();
    FieldValue fieldValue = (FieldValue)getBaseManager(uidWanted);
    if (fieldValue == null) {
      JPack fieldValuePack = null;
      int maxSize = coreData.countItems();
      for (int i = 0; i < maxSize; i++) {
        fieldValuePack = null;
        try {
          fieldValuePack = coreData.getPackageAt(i);
        } catch (JPack.NoSuchElementException e) {        
          continue;
        }

        GUID uidFound = FieldValue.readGUID(fieldValuePack);
        String uidFoundString = uidFound.toString().toLowerCase();
        if (!isRegistered(uidFoundString)) {
          FieldValue userTemp = new FieldValue(fieldValuePack, authenticationManager);
          register(uidFoundString, i, userTemp);
          // Only the first match is kept; an entry whose key is already registered is skipped, so
          // a duplicate GUID later in the list never replaces the earlier manager.
          if (fieldValue == null && uidFound.equals(fieldGUID)) {
            fieldValue = userTemp;
          }
        }
      }
    }
    return fieldValue;
  }

  public String getValue(GUID field, String fallback) {
    String result = fallback;
    FieldValue fieldValue = getFieldValue(field);
    if (fieldValue != null && fieldValue.fieldHasValue()) {
      // The cast relies on the field's type matching the overload, e.g. calling this String
      // overload for a boolean field throws ClassCastException.
      result = (String)fieldValue.getValue();
    }
    return result;
  }

  public Date getValue(GUID field, Date fallback) {
    Date result = fallback;
    FieldValue fieldValue = getFieldValue(field);
    if (fieldValue != null && fieldValue.fieldHasValue()) {
      result = (Date)fieldValue.getValue();
    }
    return result;
  }

  public Boolean getValue(GUID field, Boolean fallback) {
    Boolean result = fallback;
    FieldValue fieldValue = getFieldValue(field);
    if (fieldValue != null && fieldValue.fieldHasValue()) {
      result = (Boolean)fieldValue.getValue();
    }
    return result;
  }

  public boolean fieldHasValue(GUID guid) {
    FieldValue fieldValue = getFieldValue(guid);
    return fieldValue != null && fieldValue.fieldHasValue();
  }
}
