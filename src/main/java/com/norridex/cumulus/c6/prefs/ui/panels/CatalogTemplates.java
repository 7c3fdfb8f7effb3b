/*
 * Adapts BasePanel to catalog templates and, unlike the two asset panels, also keeps its selector
 * combo box in step with templates added from elsewhere. The constructor registers a listener on
 * the preferences' catalog-template channel. When a set-added event names a template missing from
 * itemChooser, the name is appended and selected, and the model is re-sorted. Templates come from
 * a shared ItemManager under the server settings and a personal one under the user root, and are
 * edited in the catalogtemplates DefaultView. Changes made here go out through
 * fireCatalogTemplateChanges, and the editor panel gets its own insets.
 */
package com.norridex.cumulus.c6.prefs.ui.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogtemplates.DefaultView;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeEvent;
import com.norridex.cumulus.c6.prefs.ui.utils.events.SetChangeListener;
import com.norridex.cumulus.prefs.CatalogTemplate;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.ItemManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Insets;

import javax.swing.JPanel;

/**
 * This panel manages the Catalog Templates in preferences
 */
public class CatalogTemplates extends BasePanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(CatalogTemplates.class.getClassLoader(), "preferences");

    private static final String LRU_SELECTED_SET = "LRU_SELECTED_CATALOG_TEMPLATE";

    public CatalogTemplates(Preferences prefs) {
        super(prefs);
        // Only the added callback does any work; this listener ignores removal, rename and
        // set-as-default events, and nothing in this class unregisters it.
        prefs.getSetChangeManager().addCatalogTemplateChangeListener( new SetChangeListener() {
            @Override
            public void setAdded(SetChangeEvent e) {
                //on a new set added, make sure it is in the ui list
                String newSetName = e.getSetName();
                // A name that Str.isEmpty rejects is dropped, so no blank entry reaches the
                // chooser.
                if ( !Str.isEmpty(newSetName) ){
                    MyComboBoxModel itemModel = (MyComboBoxModel) itemChooser.getModel();
                    boolean exists = false;
                    // A linear scan that stops at the first exact, case-sensitive match. With
                    // entries A, Web and Zed and a new name Web, it stops after index 1 with
                    // exists true. So an event for a name already listed leaves the chooser
                    // unchanged.
                    for ( int i = 0, c = itemModel.getSize(); i < c && !exists; i++ ){
                        String item = itemModel.getElementAt(i);
                        if ( newSetName.equals( item ) ){
                            exists = true;
                        }
                    }
                    if ( !exists ){
                        itemChooser.addItem(newSetName);
                        itemChooser.setSelectedItem(newSetName);
                        itemModel.resort();
                    }
                }
            }
            @Override
            public void setRemoved(SetChangeEvent e) {}
            @Override
            public void setRenamed(SetChangeEvent e) {}
            @Override
            public void setSetAsDefault(SetChangeEvent e) {}
        });
    }

    /**
     * Top 10, left 5, bottom and right 0, in java.awt.Insets argument order; of the three panels
     * shown, only this one overrides the editor insets.
     */
    @Override
    protected Insets getEditorPanelInsets() {
        return new Insets(10,5,0,0);
    }

    /**
     * aSet must be a CatalogTemplate; the cast throws ClassCastException for any other Item.
     */
    @Override
    protected JPanel createConfigurationInstance( Item aSet ) {
        return new DefaultView(this, (CatalogTemplate) aSet);
    }

    /**
     * Sends on the same catalog-template channel the constructor's listener is registered on. Any
     * added events that reach it from here pass through the existence check, which skips names
     * already in the chooser.
     */
    @Override
    protected void fireItemChanges(int message, String setName) {
        getPreferences().getSetChangeManager().fireCatalogTemplateChanges(message, new SetChangeEvent(this, setName));
    }

    /**
     * setName is the only format argument of the confirmation text.
     */
    @Override
    protected String getDeleteSetMessage(String setName) {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.actions.delete.dialog.message.label",new Object[]{setName});
    }

    @Override
    protected String getDeleteSetTitle() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.actions.delete.dialog.title.label");
    }

    @Override
    protected String getInvalidNameErrorMessage() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.errors.invalidname.message.label");
    }

    @Override
    protected String getInvalidNameErrorTitle() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.errors.invalidname.title.label");
    }

    @Override
    protected String getItemChooserPrefixLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.title.label");
    }

    @Override
    protected String getItemCopyLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.copy.label");
    }

    @Override
    protected String getItemDeleteLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.delete.label");
    }

    /**
     * Shared templates sit under the server root's server settings; getItemManagerUser takes the
     * personal list straight from the user root.
     */
    @Override
    public ItemManager getItemManagerServer() {
        return getPreferences().getServerRoot().getServerSettings().getCatalogTemplates();
    }

    @Override
    public ItemManager getItemManagerUser() {
        return getPreferences().getUserRoot().getCatalogTemplates();
    }

    @Override
    protected String getItemRenameLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.rename.label");
    }

    @Override
    protected String getItemSetDefaultLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.default.label");
    }

    @Override
    protected String getItemDescriptionTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.description.tooltip.label");
    }

    @Override
    protected String getItemSetDefaultTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.default.tooltip.label");
    }

    @Override
    protected String getItemDeleteTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.delete.tooltip.label");
    }

    @Override
    protected String getItemRenameTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.rename.tooltip.label");
    }

    @Override
    protected String getItemCopyTooltip() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.selector.action.copy.tooltip.label");
    }

    /**
     * A key distinct from those of the two asset panels, so their entries do not collide.
     */
    @Override
    protected String getLRUKey() {
        return LRU_SELECTED_SET;
    }

    @Override
    protected String getNotEnoughPermissionsToViewSetLabel() {
        return bundleHelper.getStringFromBundle("prefs.dialog.catalogtemplates.notenoughpermissionstoviewthisset.label");
    }

    /**
     * These are $-prefixed permission names for shared templates and for managing user templates;
     * getPermissionSetDefaultSharedSet alone is protected.
     */
    @Override
    public String getPermissionCreateSharedSet() {
        return "$CreateSharedCatalogTemplate";
    }

    @Override
    public String getPermissionDeleteSharedSet() {
        return "$DeleteSharedCatalogTemplate";
    }

    @Override
    public String getPermissionManageUserSets() {
        return "$ManageUserCatalogTemplates";
    }

    @Override
    public String getPermissionModifySharedSet() {
        return "$ModifySharedCatalogTemplate";
    }

    @Override
    protected String getPermissionSetDefaultSharedSet() {
        return "$SetDefaultSharedCatalogTemplate";
    }

    @Override
    public String getPermissionViewSharedSet() {
        return "$ViewSharedCatalogTemplate";
    }

    @Override
    protected String getExportBaseFileName() {
        return "CatalogTemplates";
    }
}
