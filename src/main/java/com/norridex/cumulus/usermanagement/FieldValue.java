/*
 * Holds one user field's value in a record pack next to the field's GUID, and converts between
 * stored and Java values by asking the AuthenticationManager for that GUID's field definition.
 * getValue and setFieldValue switch on the definition's type: strings, booleans, ints used for
 * both integer and enum fields, doubles, and dates kept as whole seconds. Passing null to
 * setFieldValue deletes the stored value, and fieldHasValue then reports it absent. readGUID reads
 * the GUID from a raw pack so the list manager can identify entries without building an instance.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.util.Date;

public class FieldValue extends BaseManager {
  public static final int KEY_FIELD_UID = JPack.buildKey("GUID");
  public static final int KEY_FIELD_VALUE = JPack.buildKey("Valu");

  private AuthenticationManager authenticationManager;

  public FieldValue(JPack coreData, AuthenticationManager authenticationManager) {
    super(coreData, null);
    this.authenticationManager = authenticationManager;
  }

  public Object getValue() {
    // Stays null when the type matches no case or the definition lookup throws CumulusException,
    // which is printed, not rethrown.
    Object fieldValue = null;
    try {
      UserFieldDefinition fieldDefinition = authenticationManager.getFieldDefinition(getGUID());
      int type = fieldDefinition.getType();
      switch (type) {
      case Cumulus.FieldTypeString:
        fieldValue = getOption(KEY_FIELD_VALUE, (String)null);
        break;

      case Cumulus.FieldTypeBool:
        fieldValue = Boolean.valueOf(getOption(KEY_FIELD_VALUE, false));
        break;

      case Cumulus.FieldTypeInteger:
        fieldValue = new Integer(getOption(KEY_FIELD_VALUE, 0));
        break;

      case Cumulus.FieldTypeEnum:
        fieldValue = new Integer(getOption(KEY_FIELD_VALUE, 0));
        break;

      case Cumulus.FieldTypeDouble:
        fieldValue = new Double(getOption(KEY_FIELD_VALUE, 0.0));
        break;

      case Cumulus.FieldTypeDate:
        // stored as seconds
        long option = getOption(KEY_FIELD_VALUE, 0);
        // The multiplication runs in long because option is a long, e.g. 1700000000 stored seconds
        // become 1700000000000 ms without int overflow.
        long msecOption = option * 1000;
        fieldValue = new Date(msecOption);
        break;

      }
    } catch (CumulusException e) {
      e.printStackTrace();
    }

    return fieldValue;
  }

  public GUID getGUID() {
    return getOption(KEY_FIELD_UID, (GUID)null);
  }
  void setGUID(GUID fieldGUID){
    setOption(KEY_FIELD_UID, fieldGUID);
  }

  public void setFieldValue(Object fieldValue) {
    if (fieldValue == null) {
      // delete the value
      if(coreData.hasItem(KEY_FIELD_VALUE)) {
        try {
          coreData.deleteItem(KEY_FIELD_VALUE);
        } catch (JPack.NoSuchElementException ignore) {
        }
      }

    } else {
      try {
        UserFieldDefinition fieldDefinition = authenticationManager.getFieldDefinition(getGUID());
        int type = fieldDefinition.getType();
        switch (type) {
        case Cumulus.FieldTypeString:
          // Each cast expects the Java type matching the field's type; a mismatch, such as an
          // Integer for a string field, throws ClassCastException, which is not caught here.
          setOption(KEY_FIELD_VALUE, (String)fieldValue);
          break;

        case Cumulus.FieldTypeBool:
          setOption(KEY_FIELD_VALUE, ((Boolean)fieldValue).booleanValue(), true);
          break;

        case Cumulus.FieldTypeInteger:
          setOption(KEY_FIELD_VALUE, ((Integer)fieldValue).intValue());
          break;

        case Cumulus.FieldTypeEnum:
          setOption(KEY_FIELD_VALUE, ((Integer)fieldValue).intValue());
          break;

        case Cumulus.FieldTypeDouble:
          setOption(KEY_FIELD_VALUE, ((Double)fieldValue).doubleValue());
          break;

        case Cumulus.FieldTypeDate:
          long msecValue = ((Date)fieldValue).getTime();
          // Integer division drops the sub-second part, e.g. 1700000000999 ms is stored as
          // 1700000000; the int cast means the seconds must fit in an int.
          long secValue = msecValue / 1000;
          setOption(KEY_FIELD_VALUE, (int)secValue);
          break;

        }
      } catch (CumulusException e) {
        e.printStackTrace();
        // Unlike getValue, a failed definition lookup on write is rethrown unchecked, so callers
        // see that nothing was stored.
        throw new IllegalStateException(e);
      }
    }
  }

  public boolean fieldHasValue() {
    return coreData.hasItem(KEY_FIELD_VALUE);
  }

  public static GUID readGUID(JPack core) {
    try {
      // Returns null when the pack has no GUID item.
      if(!core.hasItem(KEY_FIELD_UID))
        return null;
      
      return core.getGUID(KEY_FIELD_UID);
    } catch (JPack.NoSuchElementException e) {
      return null;
    }
  }
}
