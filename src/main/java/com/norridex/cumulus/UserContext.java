package com.norridex.cumulus;

import com.norridex.cumulus.usermanagement.PredefinedPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A UserContext represents a user within a Cumulus session.
 */
public class UserContext extends PredefinedPermissions {
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_LOGIN_NAME
    = new GUID("{53c7a211-dac4-11d6-b6be-0050baeba6c7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_PASSWORD
    = new GUID("{24b7790b-6646-4cfe-9feb-5879fd1b8da4}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_PASSWORD_MODIFICATION_DATE
    = new GUID("{1e4d263b-ad6d-4bde-8c61-061bae7593a5}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_AUTHENTICATION_METHOD
    = new GUID("{bcec7b2a-62f6-44af-9948-63b844ec686b}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID AUTHENTICATION_METHOD_BUILTIN
    = new GUID("{98CA1422-0171-4d1d-8B84-8CDDA4AB70AE}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID AUTHENTICATION_METHOD_SYSTEM
    = new GUID("{98CA1423-0171-4d1d-8B84-8CDDA4AB70AE}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_LOGIN_EXPIRATION_DATE
    = new GUID("{1832C66A-FFE0-44C7-B11E-10AE1EF991F2}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_LOGIN_ACTIVE
    = new GUID("{1212109F-727A-48B1-A470-ED4269F06DC9}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_FIRST_NAME
    = new GUID("{7C437141-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_MIDDLE_NAME
    = new GUID("{7C437142-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_LAST_NAME
    = new GUID("{7C437143-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_JOB_TITLE
    = new GUID("{7C437144-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_COMPANY
    = new GUID("{C5EF1D41-C781-4120-800E-92C915F96B73}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_EMAIL_ADDRESS
    = new GUID("{7C43714F-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_STREET
    = new GUID("{7C437146-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_CITY
    = new GUID("{AF4B2E3E-5F6A-11D2-8F20-0000C0E166DC}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_COUNTRY
    = new GUID("{AF4B2E40-5F6A-11D2-8F20-0000C0E166DC}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_ZIP_CODE
    = new GUID("{7C437148-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_SHIPPING_ADDRESS
    = new GUID("{7C437150-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_BILLING_ADDRESS
    = new GUID("{7C437151-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_OFFICE_PHONE
    = new GUID("{7C43714A-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_OFFICE_FAX
    = new GUID("{7C43714B-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_HOME_PHONE
    = new GUID("{7C43714C-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_HOME_FAX
    = new GUID("{7C43714D-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_MOBILE_PHONE
    = new GUID("{7C43714E-DAA4-11d6-B6BE-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_DESCRIPTION
    = new GUID("{47544B91-ED41-11d5-B5E8-0050BAEBA6C7}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_CUMULUS_USERNAME
    = new GUID("{1685D208-6F5A-11D7-BF21-003065E3FDFE}");
// ** \PBAPI
// ** !EXPORT
  public   static final GUID FID_CUMULUS_PASSWORD
    = new GUID("{1BB38414-6F5A-11D7-BF21-003065E3FDFE}");

// ** \PBAPI
// ** !EXPORT
/**
 * <p>Field holding the password option flags (PASSWORD_OPTIONS_*).</p>
 */
  public   static final GUID FID_PASSWORD_OPTIONS
    = new GUID("{6343BAFC-FB33-4d33-89B0-39C8AFB98EF5}");
// ** \PBAPI
// ** !EXPORT
/**
 * <p>User: The user must change his password with his next login.</p>
 */
  public   static final int PASSWORD_OPTIONS_MUST_CHANGE_PASSWORD_WITH_NEXT_LOGIN = 1;
// ** \PBAPI
// ** !EXPORT
/**
 * <p>User: The user cannot change his password.</p>
 */
  public   static final int PASSWORD_OPTIONS_CANNOT_CHANGE_PASSWORD             = 2;
// ** \PBAPI
// ** !EXPORT
/**
 * <p>User: The password never expires.</p>
 */
  public   static final int PASSWORD_OPTIONS_PASSWORD_NEVER_EXPIRES             = 4;

  /**
   * These string values, not the constant names, are what the permission checks receive. Changing
   * a value changes which permission is asked for.
   */
  public   static final String PERMISSION_CREATE_SHARED_ASSETHANDLING_SET = "$CreateSharedAssetHandlingSet";
  public   static final String PERMISSION_VIEW_SHARED_ASSETHANDLING_SET = "$ViewSharedAssetHandlingSet";
  public   static final String PERMISSION_MODIFY_SHARED_ASSETHANDLING_SET = "$ModifySharedAssetHandlingSet";
  public   static final String PERMISSION_DELETE_SHARED_ASSETHANDLING_SET = "$DeleteSharedAssetHandlingSet";
  public   static final String PERMISSION_SET_DEFAULT_SHARED_ASSETHANDLING_SET = "$SetDefaultSharedAssetHandlingSet";
  public   static final String PERMISSION_CREATE_SHARED_RECORDVIEW_SET = "$CreateSharedRecordViewSet";
  public   static final String PERMISSION_VIEW_SHARED_RECORDVIEW_SET = "$ViewSharedRecordViewSet";
  public   static final String PERMISSION_MODIFY_SHARED_RECORDVIEW_SET = "$ModifySharedRecordViewSet";
  public   static final String PERMISSION_DELETE_SHARED_RECORDVIEW_SET = "$DeleteSharedRecordViewSet";
  public   static final String PERMISSION_SET_DEFAULT_SHARED_RECORDVIEW_SET = "$SetDefaultSharedRecordViewSet";
  public   static final String PERMISSION_CREATE_SHARED_CATEGORYVIEW_SET = "$CreateSharedCategoryViewSet";
  public   static final String PERMISSION_VIEW_SHARED_CATEGORYVIEW_SET = "$ViewSharedCategoryViewSet";
  public   static final String PERMISSION_MODIFY_SHARED_CATEGORYVIEW_SET = "$ModifySharedCategoryViewSet";
  public   static final String PERMISSION_DELETE_SHARED_CATEGORYVIEW_SET = "$DeleteSharedCategoryViewSet";
  public   static final String PERMISSION_SET_DEFAULT_SHARED_CATEGORYVIEW_SET = "$SetDefaultSharedCategoryViewSet";
  public   static final String PERMISSION_CREATE_SHARED_ASSET_ACTION = "$CreateSharedAssetAction";
  public   static final String PERMISSION_VIEW_SHARED_ASSET_ACTION = "$ViewSharedAssetAction";
  public   static final String PERMISSION_MODIFY_SHARED_ASSET_ACTION = "$ModifySharedAssetAction";
  public   static final String PERMISSION_DELETE_SHARED_ASSET_ACTION = "$DeleteSharedAssetAction";
  public   static final String PERMISSION_SET_DEFAULT_SHARED_ASSET_ACTION = "$SetDefaultSharedAssetAction";
  public   static final String PERMISSION_MANAGE_USER_ASSET_ACTIONS = "$ManageUserAssetActions";
  public   static final String PERMISSION_MANAGE_USER_ASSETHANDLING_SET = "$ManageUserAssetHandlingSet";
  public   static final String PERMISSION_MANAGE_USER_RECORDVIEW_SET = "$ManageUserRecordViewSet";
  public   static final String PERMISSION_MANAGE_USER_CATEGORYVIEW_SET = "$ManageUserCategoryViewSet";
  public   static final String PERMISSION_MODIFY_USER_SETTINGS_GENERAL = "$ModifyUserSettingsGeneral";
  public   static final String PERMISSION_MODIFY_USER_SETTINGS_DISPLAY = "$ModifyUserSettingsDisplay";
  public   static final String PERMISSION_MODIFY_USER_SETTINGS_SEARCH = "$ModifyUserSettingsSearch";
  public   static final String PERMISSION_MODIFY_USER_SETTINGS_ASSETHANDLING = "$ModifyUserSettingsAssetHandling";
  public   static final String PERMISSION_USER_ADMIN = "$UserAdmin";

  /**
   * These two permissions are not part of the block above. They are passed to hasPermission like
   * any other identifier.
   */
  public static final String PERMISSION_MODIFY_CATALOG_SETTINGS =
      "$ModifyCatalogSettings";
  public static final String PERMISSION_VIEW_CATALOG_SETTINGS =
      "$ViewCatalogSettings";

  /**
   * This is the handle of the native counterpart. It is set once by the private constructor, and
   * finalizeNative releases it. No Java code in this class creates instances.
   */
  private int        m_native;

  private UserContext(int ptr) {
    m_native = ptr;
  }

  /**
   * Releases the native counterpart when the object is collected. finalizeNative runs first. A
   * Throwable from super.finalize is swallowed, but one from finalizeNative skips the super call.
   */
  protected void finalize ()
  {
    finalizeNative();
    try { super.finalize(); } catch (Throwable _ignore) {}
  }

  // ** \PBAPI
    // ** !EXPORT
  /**
   * @param permission The permission identifier to check, e.g.
   * PERMISSION_MODIFY_USER_SETTINGS_GENERAL,
   * PERMISSION_MODIFY_USER_SETTINGS_DISPLAY,
   * PERMISSION_MODIFY_USER_SETTINGS_SEARCH,
   * PERMISSION_MODIFY_USER_SETTINGS_ASSETHANDLING
   * @param catalog The catalog, or null for server permissions
   * @return whether this user has the permission
   */
  public native boolean hasPermission( String permission, Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getPermissions( Catalog catalog )
  {
    // Arrays.asList returns a fixed-size list backed by the native array, so add and remove throw
    // UnsupportedOperationException. A null array from the native call makes this line throw
    // NullPointerException. The same holds for every name getter below.
    return Arrays.asList( getPermissionsN( catalog ) );
  }

  private native String[] getPermissionsN( Catalog catalog );

  /**
   * Checks whether this user has the given permission for the given record.
   */
  public boolean hasPermission( String permission, Record record )
  {
    // Record-level check, kept apart from the Catalog overload by a separately named native
    // method.
    return hasRecordPermission1( permission, record );
  } // hasPermission(String, Record)

  private native boolean hasRecordPermission1( String permission, Record record );

  // ** \PBAPI
  // ** !EXPORT
  /**
   * @see RecordViewSet
   */
  public Collection getRecordViewSetNames( Catalog catalog )
  {
    return Arrays.asList( getRecordViewSetNames1( catalog ) );
  }

  private native String[] getRecordViewSetNames1( Catalog catalog );

  /**
   * @see #hasPermission(String, Record)
   */
  public boolean hasPermission( String permission, Category category )
  {
    // Category-level counterpart of the record check, also with its own native method.
    return hasCategoryPermission1( permission, category );
  } // hasPermission(String, Category)

  private native boolean hasCategoryPermission1( String permission, Category category );

  /**
   * Checks whether this user has the given permission for the given item.
   */
  public boolean hasPermission( String permission, Item item )
  {
    return hasItemPermission1( permission, item );
  } // hasPermission(String, Item)

  private native boolean hasItemPermission1( String permission, Item item );

  /**
   * Checks whether this user has the given permission for the table of the given item collection.
   */
  public boolean hasPermission( String permission, ItemCollection itemCollection )
  {
    return hasItemCollectionPermission1( permission, itemCollection );
  } // hasPermission(String, ItemCollection)

  private native boolean hasItemCollectionPermission1( String permission, ItemCollection itemCollection );

  // ** \PBAPI

  /**
   * @see #getRecordViewSetNames(Catalog)
   */
  public Collection getCategoryViewSetNames( Catalog catalog )
  {
    return Arrays.asList( getCategoryViewSetNames1( catalog ) );
  }

  private native String[] getCategoryViewSetNames1( Catalog catalog );

  /**
   * Determines whether this user is a guest
   */
  public boolean isGuest()
  {
    return isGuestN();
  }

  private native boolean isGuestN();

  /**
   * @param name Name of a field like "City"
   * @return GUID of field
   */
  public native GUID findFieldByName( String name );

  /**
   * Gets the name of a field by its GUID
   */
  public native String getFieldName( GUID field, int languageID );

  /**
   * @see #getFieldName(GUID,int)
   */
  public String getFieldName( GUID fieldUID )
  {
    // The language is read from the owning session on every call, so the result follows the
    // session's current language rather than one fixed at creation.
    return getFieldName( fieldUID, getCumulusSession().getLanguageID() );
  }

  /**
   * @see #getFieldValue(GUID,int)
   */
  public Object getFieldValue( GUID fieldUID )
  {
    // Uses the same session-language lookup as getFieldName(GUID). Pass an explicit language ID to
    // bypass it.
    return getFieldValue( fieldUID, getCumulusSession().getLanguageID() );
  }

  public native int getFieldType( GUID fieldUID );

  /**
   * Gets the value of a given field UID in the given language.
   */
  public native Object getFieldValue( GUID fieldUID, int ui_lang );

  /**
   * Determines the login name of the current user
   */
  public native String getLoginName();

  /**
   * Determines the cumulus session to which this user context belongs
   *
   * @return The session
   */
  public native CumulusSession getCumulusSession();

  /**
   * Always returns TRUE
   */
  public boolean isProviderValue()
  {
    // Unconditional; no state of the user affects this result.
    return true;
  }

  // ** \PBAPI
  // ** !EXPORT
  /**
   * @param catalog
   * @return the conversions available to this user as ConversionDescriptor objects
   */
  public Collection getConversions( Catalog catalog )
  {
    // The count is read once, and each entry then costs three native calls with index 0..num-1. A
    // count of 0 gives an empty list. A negative count makes the ArrayList constructor throw
    // IllegalArgumentException. Unlike the name getters, the returned list is modifiable.
    int num = countConversions( catalog );
    ArrayList conversions = new ArrayList( num );
    for ( int i = 0; i < num; i++ )
    {
      // Constructor order is name, module, parameter, and all three lookups must use the same
      // index and catalog.
      conversions.add( new ConversionDescriptor( getIndConversionName( i, catalog ),
          getIndConversionModule( i, catalog ), getIndConversionParameter( i, catalog ) ) );
    }
    return conversions;
  }

  private native int countConversions( Catalog catalog );

  private native String getIndConversionName( int index, Catalog catalog );

  private native String getIndConversionModule( int index, Catalog catalog );

  private native String getIndConversionParameter( int index, Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getAssetHandlingSetNames( Catalog catalog )
  {
    return Arrays.asList( getAssetHandlingSetNames1( catalog ) );
  }
  private native String[] getAssetHandlingSetNames1( Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getAssetActionNames( Catalog catalog )
  {
    return Arrays.asList( getAssetActionNames1( catalog ) );
  }
  private native String[] getAssetActionNames1( Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getRecordQueryNames( Catalog catalog ) {
    return Arrays.asList( getRecordQueryNames1( catalog ) );
  }
  private native String[] getRecordQueryNames1( Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getCategoryQueryNames( Catalog catalog ) {
    return Arrays.asList( getCategoryQueryNames1( catalog ) );
  }
  private native String[] getCategoryQueryNames1( Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getMetadataTemplateNames( Catalog catalog ) {
    return Arrays.asList( getMetadataTemplateNames1( catalog ) );
  }
  private native String[] getMetadataTemplateNames1( Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getPrintSetNames( Catalog catalog ) {
    return Arrays.asList( getPrintSetNames1( catalog ) );
  }
  private native String[] getPrintSetNames1( Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getRecordFilterNames( Catalog catalog ) {
    return Arrays.asList( getRecordFilterNames1( catalog ) );
  }
  private native String[] getRecordFilterNames1( Catalog catalog );

  // ** \PBAPI
  // ** !EXPORT
  public Collection getPermissionTemplateNames( Catalog catalog ) {
    return Arrays.asList( getPermissionTemplateNames1( catalog ) );
  }
  private native String[] getPermissionTemplateNames1( Catalog catalog );

  /**
   * @return the server permissions of this user
   */
  public Collection getServerPermissions()
  {
    return Arrays.asList( getServerPermissionsN() );
  }

  private native String[] getServerPermissionsN();

  /**
   * @return whether this user has the given server permission
   */
  public boolean hasServerPermission( String permission )
  {
    // The cast is required because a bare null would be ambiguous among the Catalog, Record and
    // Category overloads and would not compile. The Catalog overload with null asks for server
    // permissions.
    return hasPermission( permission, (Catalog)null );
  } // hasServerPermission

  /**
   * Checks the permission without a catalog.
   */
  public boolean hasPermission( String permission )
  {
    // Identical to hasServerPermission; both route to the Catalog overload with null.
    return hasPermission( permission, (Catalog)null );
  } // hasPermission( String permission )

  private native void finalizeNative();

  /**
   * Returns the unique ID of the user which is valid for all catalogs in the cumulus system.
   */
  public String getUniqueUserID()
  {
    // Thin wrapper over the native call. The ID is not tied to any single catalog.
    return getUniqueUserID1();
  } // getUniqueUserID

  private native String getUniqueUserID1();

  /**
   * @return whether this user is an administrator
   */
  public native boolean isAdmin();

  /**
   * @return the name of the user to show, e.g. first and last name
   */
  public native String getDisplayName();

  /**
   * @return the UIDs of the user fields
   */
  public Set<GUID> getFieldUIDs()
  {
    return new HashSet<GUID>( Arrays.asList( getFieldUIDsN() ) );
  }

  private native GUID[] getFieldUIDsN();

  /**
   * @return the UIDs of the roles of this user
   */
  public Collection<String> getRoleUIDs()
  {
    return Arrays.asList( getRoleUIDsN() );
  }

  private native String[] getRoleUIDsN();
} // UserContext
