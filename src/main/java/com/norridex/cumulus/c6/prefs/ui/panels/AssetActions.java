/*
 * Fills in the Asset Actions tab of the preferences dialog by overriding BasePanel's hooks with
 * asset-action specifics. Sets come from two ItemManager lists: a shared one under the server
 * root's server settings and a per-user one under the user root. The chosen set is edited in a
 * DefaultView built from it. Labels, tooltips and dialog texts are looked up in one static
 * "preferences" bundle, and permission names are fixed strings that start with $. Changes are
 * broadcast through the preferences' SetChangeManager on its asset-action channel.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.assetactions.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.prefs.AssetAction;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;

import javax.swing.JPanel;

/**
 * Preferences panel managing the Asset Actions tab
 */
public class AssetActions extends BasePanel {

    /**
     * Created once per class through this class's class loader and shared by every instance; each
     * label getter below only looks up a key in it.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(AssetActions.class.getClassLoader(), "preferences");

    /**
     * Returned by getLRUKey; its value differs from the keys used by the AssetHandlingSets and
     * CatalogTemplates panels, so entries stored under them stay apart.
     */
    private static final String LRU_SELECTED_SET = "LRU_SELECTED_AA";

    public AssetActions(Preferences prefs) {
        super(prefs);
    }

    /**
     * Builds the editor for one set. Because of the cast, aSet must be an AssetAction; any other
     * Item type throws ClassCastException here.
     */
    @Override
    protected JPanel createConfigurationInstance( Item aSet ) {
        return new DefaultView(this, (AssetAction) aSet);
    }

    /**
     * Wraps the set name in a SetChangeEvent whose source is this panel and forwards the message
     * code unchanged to fireAssetActionChanges, the asset-action counterpart of the channels the
     * other two panels use.
     */
    @Override
    protected void fireItemChanges(int message, String setName) {
        getPreferences().getSetChangeManager().fireAssetActionChanges(message, new SetChangeEvent(this, setName));
    }

    /**
     * The set name is passed as the only format argument, so for a set named Web the bundle text
     * is filled with Web.
     */
    @Override
    protected String getDeleteSetMessage(String setName) {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.actions.delete.dialog.message.label",new Object[]{setName});
    }

    @Override
    protected String getDeleteSetTitle() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.actions.delete.dialog.title.label");
    }

    @Override
    protected String getInvalidNameErrorMessage() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.errors.invalidname.message.label");
    }

    @Override
    protected String getInvalidNameErrorTitle() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.errors.invalidname.title.label");
    }

    @Override
    protected String getItemChooserPrefixLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.title.label");
    }

    @Override
    protected String getItemCopyLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.copy.label");
    }

    @Override
    protected String getItemCopyTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.copy.tooltip.label");
    }

    @Override
    protected String getItemDeleteLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.delete.label");
    }

    @Override
    protected String getItemDeleteTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.delete.tooltip.label");
    }

    /**
     * Shared sets live under the server root's server settings, while getItemManagerUser reads the
     * per-user list from the user root; the two come from separate managers.
     */
    @Override
    public ItemManager getItemManagerServer() {
        return getPreferences().getServerRoot().getServerSettings().getAssetActionsList();
    }

    @Override
    public ItemManager getItemManagerUser() {
        return getPreferences().getUserRoot().getAssetActionsList();
    }

    @Override
    protected String getItemRenameLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.rename.label");
    }

    @Override
    protected String getItemRenameTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.rename.tooltip.label");
    }

    @Override
    protected String getItemSetDefaultLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.default.label");
    }

    @Override
    protected String getItemSetDefaultTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.default.tooltip.label");
    }

    @Override
    protected String getItemDescriptionTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.selector.action.description.tooltip.label");
    }

    @Override
    protected String getLRUKey() {
        return LRU_SELECTED_SET;
    }

    @Override
    protected String getNotEnoughPermissionsToViewSetLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.assetactions.notenoughpermissionstoviewthisset.label");
    }

    /**
     * The permission getters return fixed identifiers prefixed with $, one for each operation on
     * shared sets plus one for managing user sets; only the set-default one is protected.
     */
    @Override
    public String getPermissionCreateSharedSet() {
        return "$CreateSharedAssetAction";
    }

    @Override
    public String getPermissionDeleteSharedSet() {
        return "$DeleteSharedAssetAction";
    }

    @Override
    public String getPermissionManageUserSets() {
        return "$ManageUserAssetActions";
    }

    @Override
    public String getPermissionModifySharedSet() {
        return "$ModifySharedAssetAction";
    }

    @Override
    protected String getPermissionSetDefaultSharedSet() {
        return "$SetDefaultSharedAssetAction";
    }

    @Override
    public String getPermissionViewSharedSet() {
        return "$ViewSharedAssetAction";
    }

    @Override
    protected String getExportBaseFileName() {
        return "AssetActions";
    }
}
