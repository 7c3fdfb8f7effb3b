/*
 * Wraps a single user or role as a list entry, taken either as a raw unique-ID string or as one of
 * two kinds of user or role object. Each constructor fixes the unique ID and the USER or ROLE
 * type. Identity rests only on that ID, so entries built from different sources match when their
 * IDs match. The display name can be filled in later, and until then toString falls back to the
 * ID.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles;

import com.norridex.cumulus.usermanagement.Role;
import com.norridex.cumulus.usermanagement.User;
import com.norridex.cumulus.utils.Str;

public class UserRolesListEntry
{
  public enum Type { UNKNOWN, USER, ROLE };

  private static final String UID_PREFIX_USER = "U:{98ca1422-0171-4d1d-8b84-8cdda4ab70ae}:";
  private static final String UID_PREFIX_ROLE = "R:{98ca1422-0171-4d1d-8b84-8cdda4ab70ae}:";

  private String uniqueID;
  /**
   * Every constructor overwrites this, so no entry built here keeps UNKNOWN.
   */
  private Type type = Type.UNKNOWN;
  private String displayName;
  private User user;
  private Role role;
  private com.norridex.cumulus.db.permissions.Role permissionsRole;
  private com.norridex.cumulus.db.permissions.User permissionsUser;
  /**
   * Opaque payload for callers; nothing in this class reads it.
   */
  private Object customData;

  /**
   * Classifies by prefix only: "R:abc" gives ROLE, while "U:abc", "abc" or "" all give USER. The
   * ID must be non-null because startsWith is called on it. No user or role object is attached,
   * and the display name stays null.
   */
  public UserRolesListEntry(String uniqueID)
  {
    this.uniqueID = uniqueID;
    if (uniqueID.startsWith("R:")) type = Type.ROLE; else type = Type.USER;
  }

  /**
   * The ID is the role prefix plus the name, so it starts with "R:". Passing that ID to the string
   * constructor gives back ROLE and an equal entry.
   */
  public UserRolesListEntry(Role role)
  {
    String roleName = role.getName();
    this.role = role;
    uniqueID = UID_PREFIX_ROLE + roleName;
    type = Type.ROLE;
    displayName = roleName;
  }

  /**
   * The ID and display name come from the permissions object as they are, with no prefix added.
   */
  public UserRolesListEntry(com.norridex.cumulus.db.permissions.Role permissionsRole)
  {
    this.permissionsRole = permissionsRole;
    uniqueID = permissionsRole.getUniqueID();
    type = Type.ROLE;
    displayName = permissionsRole.getDisplayName();
  }

  /**
   * The display name is left null here, so toString shows the prefixed ID until setDisplayName is
   * called.
   */
  public UserRolesListEntry(User user)
  {
    this.user = user;
    uniqueID = UID_PREFIX_USER + user.getName();
    type = Type.USER;
  }

  public UserRolesListEntry(com.norridex.cumulus.db.permissions.User permissionsUser)
  {
    this.permissionsUser = permissionsUser;
    uniqueID = permissionsUser.getUniqueID();
    displayName = permissionsUser.getDisplayName();
    type = Type.USER;
  }

  public Object getCustomData()
  {
    return customData;
  }

  public void setCustomData(Object customData)
  {
    this.customData = customData;
  }

  public User getUser()
  {
    return user;
  }

  public Role getRole()
  {
    return role;
  }

  public com.norridex.cumulus.db.permissions.Role getPermissionsRole()
  {
    return permissionsRole;
  }

  public com.norridex.cumulus.db.permissions.User getPermissionsUser()
  {
    return permissionsUser;
  }

  public String getUniqueID()
  {
    return uniqueID;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  /**
   * An empty or null display name falls back to the unique ID, so the text is never null while the
   * ID is set.
   */
  public String toString()
  {
    if (!Str.isEmpty(displayName)) return displayName;
    return uniqueID;
  }

  public Type getType()
  {
    return type;
  }

  /**
   * Requires the exact same class, so a subclass instance never equals a base instance. Two
   * entries with the same ID are equal even if they wrap different objects.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final UserRolesListEntry that = (UserRolesListEntry) o;

    if (!uniqueID.equals(that.uniqueID)) return false;

    return true;
  }

  /**
   * Hashes the same field equals compares, which keeps entries usable as set members and map keys.
   */
  public int hashCode()
  {
    return uniqueID.hashCode();
  }
}
