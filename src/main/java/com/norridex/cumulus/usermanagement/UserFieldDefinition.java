package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * The definition of a custom user field, as the server keeps it (see
 * {@link AuthenticationManager#getFieldDefinitions()}).
 */
public class UserFieldDefinition extends RecordPackWrapper {
  private static final int KEY_FIELD_UID = JPack.buildKey("GUID");
  private static final int KEY_FIELD_TYPE = JPack.buildKey("Type");

  UserFieldDefinition(AuthenticationManager authenticationManager, JPack coreData) {
    super(coreData);
  }

  public GUID getGUID() {
    return getOption(KEY_FIELD_UID, (GUID) null);
  }

  /**
   * @return the field type as {@link FieldValue} reads it, or -1 if the definition has none
   */
  public int getType() {
    return getOption(KEY_FIELD_TYPE, -1);
  }

  @Override
  public JPack getPack() {
    return super.getPack();
  }
}
