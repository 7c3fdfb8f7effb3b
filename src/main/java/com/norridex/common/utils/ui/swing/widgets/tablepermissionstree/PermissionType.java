/*
 * Sorts permission names into four categories, each carrying three localized labels and the
 * permission names it owns. The labels are looked up in the javautils bundle once, when the enum
 * constants are built at class initialization. The constructor keeps both the given ordered list
 * and a hash set copy of it, so callers get a stable display order from getKnownPermissionInOrder
 * while findType and getKnownPermission use the set for lookups. findType maps any name that no
 * category lists to ADDITIONAL, which is why ADDITIONAL owns no names of its own.
 */
package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum PermissionType {

    /**
     * category Item, means permission that are
     * View, Create, Modify, ModifyAssetReference,
     *  Delete ModifyPermissions ModifyTriggers
     * 
     */
    ITEM(BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.items.tree.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.items.inherited.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.items.popup.label"),
            Arrays.asList("$ViewItem",
            "$CreateItem",
            "$ModifyItem",
            "$ModifyItemAssetReference",
            "$DeleteItem",
            "$ModifyItemPermissions",
            "$ModifyItemTriggers")),

    ASSET(BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.assets.tree.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.assets.inherited.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.assets.popup.label"),
            Arrays.asList("$DeleteAssets",
            "$TransferAssets",
            "$CheckoutAssets")),

    WEB(BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.web.tree.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.web.inherited.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.web.popup.label"),
            Arrays.asList("$CollectAssets",
            "$DownloadAssets",
            "$ShowOriginal",
            "$EmailAssets")),

    /**
     * Empty list, so ADDITIONAL's set never contains anything and findType reaches it only as the
     * fallback after its loop.
     */
    ADDITIONAL(BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.additional.tree.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.additional.inherited.label"),
            BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils").getStringFromBundle("rolepermissions.view.application.permissions.permissionclasses.additional.popup.label"),
            Collections.<String>emptyList());



    /**
     * Hash set copy of knownPermissionInOrder, used for membership tests in findType.
     */
    private Set<String> knownPermission;
    private String displayTreePrefix;
    private String displayTreePrefixInherited;
    private String displayPopup;
    /**
     * The caller's list as given; for the shown constants this is a fixed-size Arrays.asList or
     * the shared empty list, and the getter hands it out only wrapped read-only.
     */
    private List<String> knownPermissionInOrder;

    private PermissionType(final String displayTreePrefix, final String displayTreePrefixInherited, final String displayPopup, final List<String> knownPermissionInOrder) {
        this.displayTreePrefix = displayTreePrefix;
        this.displayTreePrefixInherited = displayTreePrefixInherited;
        this.displayPopup = displayPopup;
        this.knownPermissionInOrder = knownPermissionInOrder;
        // Built from the list, so a name listed twice would appear once here but twice in the
        // ordered getter.
        this.knownPermission = new HashSet<String>(knownPermissionInOrder);
    }

    /**
     * @return the displayPopup
     */
    public String getDisplayPopup() {
        return displayPopup;
    }

    /**
     * @return the knownPermissionInOrder
     */
    public List<String> getKnownPermissionInOrder() {
        // Wrapped on each call; the wrapper is a read-only view of the stored list, not a copy.
        return Collections.unmodifiableList(knownPermissionInOrder);
    }

    /**
     * @return the knownPermission
     */
    public Set<String> getKnownPermission() {
        return Collections.unmodifiableSet(knownPermission);
    }

    /**
     * @return the displayTreePrefixInherited
     */
    public String getDisplayTreePrefixInherited() {
        return displayTreePrefixInherited;
    }

    /**
     * @return the displayTreePrefix
     */
    public String getDisplayTreePrefix() {
        return displayTreePrefix;
    }

    /**
     * Checks categories in declaration order and returns the first whose set contains the name;
     * the shown lists don't overlap, so the order matters only if they come to share a name.
     * Example: "$TransferAssets" is not in ITEM's set but is in ASSET's, so ASSET is returned;
     * "$Foo" or null matches nothing and yields ADDITIONAL.
     */
    public static PermissionType findType(final String permission) {
        for (final PermissionType permissionType : values()) {
            if (permissionType.knownPermission.contains(permission)) {
                return permissionType;
            }
        }
        return ADDITIONAL;
    }
}
