/*
 * Supplies the Asset Handling Sets variant of BasePanel, tying the generic set selector and editor
 * to AssetHandlingSet items. Shared sets come from the server root's server settings and personal
 * sets from the user root, both as ItemManager lists. The selected set is edited in the
 * assethandlingsets DefaultView. Every visible string is looked up in the static preferences
 * bundle, and permissions are fixed names that start with $. Edits are announced through
 * SetChangeManager.fireAssetHandlingSetChanges.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;

import javax.swing.JPanel;

/**
 * Preferences panel managing the Asset Handling Sets
 */
public class AssetHandlingSets extends BasePanel {

    /**
     * One bundle helper per class, created when the class loads from the preferences bundle; the
     * getters share it rather than fetching it on each call.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(AssetHandlingSets.class.getClassLoader(), "preferences");

    /**
     * Value returned by getLRUKey; it is distinct from the asset-action and catalog-template keys,
     * so the three panels never share an entry.
     */
    private static final String LRU_SELECTED_SET = "LRU_SELECTED_AHS";

    public AssetHandlingSets(Preferences prefs) {
        super(prefs);
    }

    /**
     * Casts the chosen Item to AssetHandlingSet before handing it and this panel to DefaultView;
     * passing any other Item subtype fails with ClassCastException.
     */
    @Override
    protected JPanel createConfigurationInstance( Item aSet ) {
        return new DefaultView(this, (AssetHandlingSet) aSet);
    }

    /**
     * The message code passes through untouched. Only the set name is wrapped, in a SetChangeEvent
     * sourced from this panel, and sent on the asset-handling-set channel.
     */
    @Override
    protected void fireItemChanges(int message, String setName) {
        getPreferences().getSetChangeManager().fireAssetHandlingSetChanges(message, new SetChangeEvent(this, setName));
    }

    /**
     * setName becomes the single argument of the delete-confirmation text; deleting a set named
     * Print, for example, fills that argument with Print.
     */
    @Override
    protected String getDeleteSetMessage(String setName) {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.actions.delete.dialog.message.label",new Object[]{setName});
    }

    @Override
    protected String getDeleteSetTitle() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.actions.delete.dialog.title.label");
    }

    @Override
    protected String getInvalidNameErrorMessage() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.errors.invalidname.message.label");
    }

    @Override
    protected String getInvalidNameErrorTitle() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.errors.invalidname.title.label");
    }

    @Override
    protected String getItemChooserPrefixLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.title.label");
    }

    @Override
    protected String getItemCopyLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.copy.label");
    }

    @Override
    protected String getItemCopyTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.copy.tooltip.label");
    }

    @Override
    protected String getItemDeleteLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.delete.label");
    }

    @Override
    protected String getItemDeleteTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.delete.tooltip.label");
    }

    /**
     * Returns the shared list, reached through the server root and then the server settings; the
     * user counterpart below skips the server-settings step and reads from the user root.
     */
    @Override
    public ItemManager getItemManagerServer() {
        return getPreferences().getServerRoot().getServerSettings().getAssetHandlingSetList();
    }

    @Override
    public ItemManager getItemManagerUser() {
        return getPreferences().getUserRoot().getAssetHandlingSetList();
    }

    @Override
    protected String getItemRenameLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.rename.label");
    }

    @Override
    protected String getItemRenameTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.rename.tooltip.label");
    }

    @Override
    protected String getItemSetDefaultLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.default.label");
    }

    @Override
    protected String getItemSetDefaultTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.default.tooltip.label");
    }

    @Override
    protected String getItemDescriptionTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.selector.action.description.label");
    }

    @Override
    protected String getLRUKey() {
        return LRU_SELECTED_SET;
    }

    @Override
    protected String getNotEnoughPermissionsToViewSetLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.notenoughpermissionstoviewthisset.label");
    }

    /**
     * Permission names are constant strings that start with $. Create, delete, modify, view and
     * set-default cover shared sets, while manage-user-sets covers the per-user list.
     */
    @Override
    public String getPermissionCreateSharedSet() {
        return "$CreateSharedAssetHandlingSet";
    }

    @Override
    public String getPermissionDeleteSharedSet() {
        return "$DeleteSharedAssetHandlingSet";
    }

    @Override
    public String getPermissionManageUserSets() {
        return "$ManageUserAssetHandlingSet";
    }

    @Override
    public String getPermissionModifySharedSet() {
        return "$ModifySharedAssetHandlingSet";
    }

    @Override
    protected String getPermissionSetDefaultSharedSet() {
        return "$SetDefaultSharedAssetHandlingSet";
    }

    @Override
    public String getPermissionViewSharedSet() {
        return "$ViewSharedAssetHandlingSet";
    }

    /**
     * Base name used when sets of this kind are exported.
     */
    @Override
    protected String getExportBaseFileName() {
        return "AssetHandlingSets";
    }
}
