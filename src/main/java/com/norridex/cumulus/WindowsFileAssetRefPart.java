/*
 * Wraps an asset reference part stored as a Windows file and reads or edits its optional drive
 * type, local path, UNC path, server name and volume label, each held under its own key in a Pack
 * built from the part's data. Getters read only that Pack, while every setter and clearer first
 * changes the Pack and then writes its whole data back into the part, so the part carries each
 * edit. The keys are assigned once in the static block at the end of the class.
 */
package com.norridex.cumulus;

import java.security.InvalidParameterException;

// ** \PBAPI
// ** !EXPORT
public class WindowsFileAssetRefPart
{
  /**
   * The part being edited; each successful change to the Pack is pushed back into it through
   * setData.
   */
  private AssetReferencePart m_part;
  /**
   * Working view of the part's data that all getters read and all setters change first.
   */
  private Pack m_pack;

  private static final int KEY_DRIVE_TYPE;
  private static final int KEY_LOCAL_PATH;
  private static final int KEY_UNC_PATH;
  private static final int KEY_SERVER;
  private static final int KEY_VOLUME_LABEL;

  // \PBAPI pb_drivetype_enm
  public static final int DRIVE_UNKNOWN = 0;
  public static final int DRIVE_NO_ROOT_DIR = 1;
  public static final int DRIVE_REMOVABLE = 2;
  public static final int DRIVE_FIXED = 3;
  public static final int DRIVE_REMOTE = 4;
  public static final int DRIVE_CDROM = 5;
  public static final int DRIVE_RAMDISK = 6;
  // \PBAPI end

  //----------------------------------------------------------------------------

  public WindowsFileAssetRefPart(AssetReferencePart p)
  throws InvalidParameterException
  {
    m_part = null;
    m_pack = null;
    // Only parts whose storage UID is the Windows-file UID are accepted; any other kind throws
    // InvalidParameterException before either field is set.
    if (!p.getAssetStorageUID().equals(GUID.UID_AS_WIN_FILE))
      throw new InvalidParameterException();
    m_part = p;
    m_pack = new Pack(p.getData());
  }

  //----------------------------------------------------------------------------

  public boolean hasDriveType()
  {
    return m_pack.hasItem(KEY_DRIVE_TYPE);
  }

  public int getDriveType()
  {
    try {
      // The stored byte widens to int, so the DRIVE_* values 0 to 6 come back unchanged; any
      // CumulusException from the read, such as no stored drive type, is reported as
      // DRIVE_UNKNOWN, so hasDriveType is the way to tell a missing value from an unknown one.
      return m_pack.getByte(KEY_DRIVE_TYPE);
    } catch (CumulusException ce) {
      return DRIVE_UNKNOWN;
    }
  }

  public void setDriveType(int driveType)
  {
    // The cast keeps only the low eight bits, so for example 300 would be stored and later read
    // back as 44.
    m_pack.putByte(KEY_DRIVE_TYPE, (byte) driveType);
    m_part.setData(m_pack.getData());
  }

  public void clearDriveType()
  {
    try {
      // If deleteItem throws, setData is skipped and the part keeps its previous data without any
      // error reaching the caller.
      m_pack.deleteItem(KEY_DRIVE_TYPE);
      m_part.setData(m_pack.getData());
    } catch (CumulusException ce) {
    }
  }

  //----------------------------------------------------------------------------

  public boolean hasLocalPath()
  {
    return m_pack.hasItem(KEY_LOCAL_PATH);
  }

  public String getLocalPath()
  {
    try {
      // Returns null when the read fails, for example when no local path is stored.
      return m_pack.getString(KEY_LOCAL_PATH);
    } catch (CumulusException ce) {
      return null;
    }
  }

  public void setLocalPath(String localPath)
  {
    m_pack.putString(KEY_LOCAL_PATH, localPath);
    m_part.setData(m_pack.getData());
  }

  public void clearLocalPath()
  {
    try {
      m_pack.deleteItem(KEY_LOCAL_PATH);
      m_part.setData(m_pack.getData());
    } catch (CumulusException ce) {
    }
  }

  //----------------------------------------------------------------------------

  public boolean hasUNCPath()
  {
    return m_pack.hasItem(KEY_UNC_PATH);
  }

  public String getUNCPath()
  {
    try {
      return m_pack.getString(KEY_UNC_PATH);
    } catch (CumulusException ce) {
      return null;
    }
  }

  public void setUNCPath(String UNCPath)
  {
    m_pack.putString(KEY_UNC_PATH, UNCPath);
    m_part.setData(m_pack.getData());
  }

  public void clearUNCPath()
  {
    try {
      m_pack.deleteItem(KEY_UNC_PATH);
      m_part.setData(m_pack.getData());
    } catch (CumulusException ce) {
    }
  }

  //----------------------------------------------------------------------------

  public boolean hasServerName()
  {
    return m_pack.hasItem(KEY_SERVER);
  }

  public String getServerName()
  {
    try {
      return m_pack.getString(KEY_SERVER);
    } catch (CumulusException ce) {
      return null;
    }
  }

  public void setServerName(String serverName)
  {
    m_pack.putString(KEY_SERVER, serverName);
    m_part.setData(m_pack.getData());
  }

  public void clearServerName()
  {
    try {
      m_pack.deleteItem(KEY_SERVER);
      m_part.setData(m_pack.getData());
    } catch (CumulusException ce) {
    }
  }

  //----------------------------------------------------------------------------

  public boolean hasVolumeLabel()
  {
    return m_pack.hasItem(KEY_VOLUME_LABEL);
  }

  public String getVolumeLabel()
  {
    try {
      return m_pack.getString(KEY_VOLUME_LABEL);
    } catch (CumulusException ce) {
      return null;
    }
  }

  public void setVolumeLabel(String volumeLabel)
  {
    m_pack.putString(KEY_VOLUME_LABEL, volumeLabel);
    m_part.setData(m_pack.getData());
  }

  public void clearVolumeLabel()
  {
    try {
      m_pack.deleteItem(KEY_VOLUME_LABEL);
      m_part.setData(m_pack.getData());
    } catch (CumulusException ce) {
    }
  }

  //----------------------------------------------------------------------------

  static {
    // Each key is built from a four-character code, and the five codes are distinct so the items
    // never overwrite one another.
    KEY_DRIVE_TYPE = Pack.buildKey("DTyp");
    KEY_LOCAL_PATH = Pack.buildKey("LocP");
    KEY_UNC_PATH = Pack.buildKey("UNCP");
    KEY_SERVER = Pack.buildKey("WSrv");
    KEY_VOLUME_LABEL = Pack.buildKey("VlLb");
  }

}
