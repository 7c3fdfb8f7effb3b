/*
 * Holds the permission names granted in one category, either directly or inherited, and renders
 * them as a single tree-node label. The category only picks the label prefix at construction; the
 * node does not keep the category or check that added names belong to it. Names live in a TreeSet
 * ordered by the fixed ranks in PERMISSIONS_ORDER, with unranked names after the ranked ones in
 * collator order, and toString joins their tree labels behind the prefix. Every mutator clears the
 * cached label so the next toString rebuilds it. The three static maps are filled once in the
 * static initializer and shared by all nodes.
 */
package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tree node listing the permissions of one permission type.
 */
public class PermissionsIconNode  extends BasePermissionsIconNode{

    /**
     * Static initializers run in source order, so this must stay above the static block that reads
     * it, or the block would see null.
     */
    private final static BundleHelper bundleHelper = BundleHelper.getInstance(PermissionsIconNode.class.getClassLoader(), "javautils");

    /**
     * Rank of each known permission, 0 to 13; lower ranks sort first in every node's set and names
     * missing here sort after all ranked ones. These ranks put $EmailAssets (12) before
     * $ShowOriginal (13), while PermissionType.WEB lists them the other way round, so the tree
     * order and getKnownPermissionInOrder differ there.
     */
    public  static Map<String,Integer> PERMISSIONS_ORDER = new HashMap<String,Integer>();
    /**
     * Label used by toString for each known permission; a name missing here is shown as its raw
     * string.
     */
    public  static Map<String,String> PERMISSION_LABELS_FOR_TREE = new HashMap<String,String>();
    /**
     * Same fourteen keys, holding the popup wording from the bundle.
     */
    public  static Map<String,String> PERMISSION_LABELS_FOR_POPUP = new HashMap<String,String>();
    static {
        PERMISSIONS_ORDER.put("$ViewItem",0);
        PERMISSIONS_ORDER.put("$CreateItem",1);
        PERMISSIONS_ORDER.put("$ModifyItem",2);
        PERMISSIONS_ORDER.put("$ModifyItemAssetReference",3);
        PERMISSIONS_ORDER.put("$DeleteItem",4);
        PERMISSIONS_ORDER.put("$ModifyItemPermissions",5);
        PERMISSIONS_ORDER.put("$ModifyItemTriggers",6);
        PERMISSIONS_ORDER.put("$DeleteAssets",7);
        PERMISSIONS_ORDER.put("$TransferAssets",8);
        PERMISSIONS_ORDER.put("$CheckoutAssets",9);
        PERMISSIONS_ORDER.put("$CollectAssets",10);
        PERMISSIONS_ORDER.put("$DownloadAssets",11);
        PERMISSIONS_ORDER.put("$EmailAssets",12);
        PERMISSIONS_ORDER.put("$ShowOriginal",13);


        PERMISSION_LABELS_FOR_TREE.put("$ViewItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.view.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$CreateItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.create.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$ModifyItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.modify.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$ModifyItemAssetReference",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.modifyassetreference.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$DeleteItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.delete.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$ModifyItemPermissions",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.modifypermissions.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$ModifyItemTriggers",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.managetriggers.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$DeleteAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.asset.delete.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$TransferAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.asset.transfer.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$CheckoutAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.asset.versioning.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$CollectAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.collect.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$DownloadAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.download.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$EmailAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.email.tree.label"));
        PERMISSION_LABELS_FOR_TREE.put("$ShowOriginal",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.showoriginal.tree.label"));

        PERMISSION_LABELS_FOR_POPUP.put("$ViewItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.view.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$CreateItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.create.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$ModifyItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.modify.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$ModifyItemAssetReference",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.modifyassetreference.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$DeleteItem",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.delete.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$ModifyItemPermissions",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.modifypermissions.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$ModifyItemTriggers",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.item.managetriggers.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$DeleteAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.asset.delete.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$TransferAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.asset.transfer.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$CheckoutAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.asset.versioning.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$CollectAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.collect.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$DownloadAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.download.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$EmailAssets",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.email.popup.label"));
        PERMISSION_LABELS_FOR_POPUP.put("$ShowOriginal",bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.web.showoriginal.popup.label"));


    }


    /**
     * Orders ranked names by rank, puts any unranked name after any ranked one, and orders two
     * unranked names with the default-locale Collator. Example: ("$ModifyItem", "$ViewItem") gives
     * 2 - 0 = 2, so $ViewItem sorts first; ("$Custom", "$DeleteItem") gives 1, so $Custom goes
     * last. The subtraction cannot overflow because ranks stay within 0 to 13. The TreeSet treats
     * a result of 0 as a duplicate, so of two unranked names the collator finds equal only the
     * first added is kept.
     */
    private static class PermissionsOrderComparator implements Comparator<String> {
        private Collator collator = Collator.getInstance();
        public int compare(final String o1, final String o2) {
            final Integer i1=PERMISSIONS_ORDER.get(o1);
            final Integer i2=PERMISSIONS_ORDER.get(o2);
            if (i1==null && i2==null) {
                return collator.compare(o1, o2);
            } else if (i1==null) return 1;
            else if (i2==null) return -1;
            else return i1-i2;
        }
    };


    /**
     * Chosen once in the constructor from the inherited flag and fixed for the node's lifetime.
     */
    private String displayPrefix;
    private boolean inherited;

    /**
     * Cached result of toString; null means stale, and every mutator sets it back to null.
     */
    private String displayString=null;
    /**
     * sorted by PERMISSIONS_ORDER; unknown permissions come last, in alphabetical order
     */
    private Set<String> permissions = new TreeSet<String>(new PermissionsOrderComparator());

    /**
     * Only the matching prefix of permissionType is kept; the type itself is not stored.
     */
    public PermissionsIconNode(final PermissionType permissionType, final boolean inherited) {
        displayPrefix = inherited ? permissionType.getDisplayTreePrefixInherited() : permissionType.getDisplayTreePrefix();
        this.inherited = inherited;
    }

    public void addPermission(final String permission) {
        permissions.add(permission);
        displayString=null;
    }

    public void removePermission(final String permission) {
        permissions.remove(permission);
        displayString=null;
    }

    /**
     * @return the inherited
     */
    public boolean isInherited() {
        return inherited;
    }

    /**
     * True when at least one name is held; the overload below tests a single name instead.
     */
    public boolean hasPermission() {
        return !permissions.isEmpty();
    }
    /**
     * @return the permissions
     */
    public Set<String> getPermissions() {
        // Read-only view of the sorted set, so iteration follows the comparator order.
        return Collections.unmodifiableSet(permissions);
    }

    /**
     * Has the same effect as addPermission or removePermission, depending on enabled; the cache is
     * cleared even when the set did not change.
     */
    public void changePermission(final String knownPermission, final boolean enabled) {
        if (enabled) {
            permissions.add(knownPermission);
        } else {
            permissions.remove(knownPermission);
        }
        displayString=null;
    }

    @Override
    public String toString() {
        // Rebuilt only after a mutation. Example: with prefix X and $ModifyItem then $ViewItem
        // added, the result is X + view label + ", " + modify label, because rank 0 sorts before
        // rank 2. Nothing is inserted between the prefix and the first label, so any separator has
        // to come from the bundle string.
        if (displayString==null) {
            final StringBuilder stringBuilder = new StringBuilder(displayPrefix);
            for (final Iterator<String> it = permissions.iterator(); it.hasNext();) {
                final String permission = it.next();
                final String displayPermission = PERMISSION_LABELS_FOR_TREE.get(permission);
                // Names without a tree label, such as ones outside PERMISSIONS_ORDER, appear as
                // the raw permission string.
                stringBuilder.append(displayPermission!=null?displayPermission:permission);
                if (it.hasNext()) stringBuilder.append(", ");
            }
            displayString = stringBuilder.toString();
        }
        return displayString;
    }

    public boolean hasPermission(final String permission) {
       return permissions.contains(permission);
    }

}
