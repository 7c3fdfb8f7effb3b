/*
 * Base dialog for editing one catalog field, with a static factory that picks the concrete
 * subclass from the field's type, value interpretation and GUID. The constructor stores the
 * editing context, derives the engine flag, sets the title and then builds the tabs. Tab content
 * comes from three template methods that subclasses implement (general, field values, additional
 * tabs). Because these run inside this constructor, they execute before any subclass constructor
 * body or field initializer. After the subclass tabs come field linking, for top-level field lists
 * only, and a lazily loaded referenced tab. The selected tab index is saved in cleanupDialog and
 * restored the next time a dialog is built.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedActivator;
import com.norridex.common.utils.ui.swing.widgets.delayedtabbedpane.DelayedTabbedPane;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.FieldLinking;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs.referenced.ReferencedPanel;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.prefs.CatalogTemplateLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class FieldEditorDialog extends AbstractDialog {
	protected static final BundleHelper bundleHelper = BundleHelper.getInstance( FieldEditorDialog.class.getClassLoader(), "preferences");

    /**
     * The node comes from the package of the runtime subclass, so all editor subclasses in one
     * package share a single stored index, whatever the field type.
     */
    private static final String KEY_FIELD_EDITOR_SELECTED_TAB = "FIELD EDITOR SELECTED TAB";

    // access the application preferences to store and retrieve the last selected tab
    Preferences prefs = Preferences.userNodeForPackage( this.getClass());

	protected JButton okButton;
	protected JButton cancelButton;

	protected CatalogField catalogField;
	protected DelayedTabbedPane tabbedPane;

	protected JPanel general;
	protected JPanel fieldValues;
	protected List<AdditionalTabDescriptor> additionalPanels;

	protected FieldLinking fieldLinking;

	protected CatalogTemplateLayout catalogTemplateLayout;
	protected CatalogFieldList catalogFieldList;
	protected com.norridex.cumulus.c6.prefs.ui.Preferences preferences;
	protected Catalog catalog;
	protected CumulusSession cumulusSession;

    /**
     * Starts as true and stays true unless the layout is a CatalogSettingsRoot whose engine GUID
     * differs from GUID.UID_SELECTOR_CUE.
     */
    protected boolean isCuDBEngineCatalog = true;

	public FieldEditorDialog( Dialog parent, boolean modal, Catalog catalog, CatalogTemplateLayout catalogTemplateLayout, CatalogFieldList catalogFieldList,
	                          CatalogField catalogField, final com.norridex.cumulus.c6.prefs.ui.Preferences preferences){
		// The modal flag is passed straight to AbstractDialog.
		super( parent, modal);

		this.catalog = catalog;
		this.catalogTemplateLayout = catalogTemplateLayout;
		if(catalogTemplateLayout instanceof CatalogSettingsRoot) {
            CatalogSettingsRoot catalogSettingsRoot = (CatalogSettingsRoot)catalogTemplateLayout;
            isCuDBEngineCatalog = GUID.UID_SELECTOR_CUE.equals(catalogSettingsRoot.getInfo().getDatabaseEngine());
		}
		this.catalogFieldList = catalogFieldList;
		this.catalogField = catalogField;
		this.preferences = preferences;
		this.cumulusSession = preferences.getCumulusSession();

		// The field name is taken in the language given by Preferences.CUMULUS_LANGUAGE_ID and
		// substituted into the bundle's title text.
		setTitle(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.title.label", false,
				new Object[]{catalogField.getName(com.norridex.cumulus.c6.prefs.ui.Preferences.CUMULUS_LANGUAGE_ID)}));

		// The context fields must be assigned before this call because the overridden create
		// methods run inside it; the default closing actions are installed only once the OK and
		// Cancel buttons exist.
		initComponents();
		installDefaultClosingActions();
	}

	public boolean isCuDBEngineCatalog() {
        return isCuDBEngineCatalog;
    }

    public com.norridex.cumulus.c6.prefs.ui.Preferences getPreferences(){
	    return this.preferences;
	}

	public CatalogField getCatalogField(){
	    return this.catalogField;
	}

	public Catalog getCatalog(){
	    return this.catalog;
	}

	public CatalogTemplateLayout getCatalogTemplateLayout(){
	    return this.catalogTemplateLayout;
	}

	public CatalogFieldList getCatalogFieldList(){
	    return this.catalogFieldList;
	}

	/**
	 * Tab positions follow this order: general always at 0, then field values if any, the
	 * additional tabs, field linking if supported, and referenced last.
	 */
	protected void initComponents() {
		Container contentPane = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		contentPane.setLayout(gbl);

		tabbedPane = new DelayedTabbedPane();

		tabbedPane.setMinimumSize(new Dimension(0,0));

		// A subclass may return the same panel instance from repeated calls; only the values
		// returned here are added as tabs.
		general = createGeneralTab();
		fieldValues = createFieldValuesTab();
		additionalPanels = createAdditionalTabs();

		tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.general.label"), general);

		// A null field-values panel means the tab is left out, so every later tab moves up by one
		// position.
		if(fieldValues!=null) {
			tabbedPane.addTab(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.tabs.fieldvalues.label"), fieldValues);
		}

		if(additionalPanels!=null) {
			for (AdditionalTabDescriptor additionalTabDescriptor : additionalPanels) {
			    JPanel panel = additionalTabDescriptor.getPanel();
			    // A descriptor with a panel is added eagerly; otherwise its DelayedActivator
			    // builds the tab when the tab is first activated.
			    if(panel!=null) {
			        tabbedPane.addTab(additionalTabDescriptor.getTabName(), panel);
			    } else {
			        tabbedPane.addTab(additionalTabDescriptor.getTabName(), additionalTabDescriptor.getDelayedActivator());
			    }
            }
		}

		// field linking is only supported for top level field lists
		if(supportsFieldLinking()) {
			fieldLinking = new FieldLinking(this);
			tabbedPane.addTab(bundleHelper.getStringFromBundle(
					"prefs.dialog.catalogsettings.fieldeditor.tabs.fieldlinking.label"), fieldLinking);
		}

		// referenced panel will be loaded delayed only when activated
		tabbedPane.addTab(bundleHelper.getStringFromBundle(
		        "prefs.dialog.catalogsettings.fieldeditor.tabs.referenced.label"), new DelayedActivator() {
			// Runs on first activation only; the UI elements are reloaded first so the referenced
			// panel is built from current data.
			public Component createTabComponent() {
    			preferences.reloadUIElements();
				return new ReferencedPanel(preferences, catalogFieldList, catalogField);
			}
		});

		createOkButton();
		createCancelButton();

		LayoutHelper.setGridBagConstraintsAndAdd(contentPane, tabbedPane, gbl, gbc, new Insets(5,5,5,5), 0, 0,  1, 1, 1, GridBagConstraints.CENTER, 1, 1);
		// The button group is placed below the tabs and anchored east.
		LayoutHelper.setGridBagConstraintsAndAdd(contentPane, ComponentHelper.createButtonGroup(new JButton[]{okButton, cancelButton}), gbl, gbc, new Insets(5,5,5,5), 0, 1,  1, 1, 0, GridBagConstraints.EAST, 0, 0);


		// The index is positional and shared across field types, so the same number can select a
		// different tab in another editor. Example: with 5 saved and only three tabs (general,
		// field linking, referenced), 5 > 2 resets it to 0.
		int selected = prefs.getInt(KEY_FIELD_EDITOR_SELECTED_TAB, 0);

		if (selected > tabbedPane.getTabCount() - 1 || selected < 0) {
			selected = 0;
		}
		if(selected < tabbedPane.getTabCount()) {
	    	tabbedPane.setSelectedIndex(selected);
		}
	}

	/**
	 * Subclasses can override this; by default only top-level field lists get the field-linking
	 * tab.
	 */
	protected boolean supportsFieldLinking() {
		return catalogFieldList.isTopLevelFieldList();
	}

	@Override
    protected void cleanupDialog() {
		prefs.putInt( KEY_FIELD_EDITOR_SELECTED_TAB, tabbedPane.getSelectedIndex());
    }

	protected abstract JPanel createGeneralTab();

	protected abstract JPanel createFieldValuesTab();

	protected abstract List<AdditionalTabDescriptor> createAdditionalTabs();

	protected void createOkButton(){
		// Registered as the root pane's default button, so Enter triggers the inherited enter
		// action.
		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.ok.label", false));
		getRootPane().setDefaultButton(okButton);
	}

	protected void createCancelButton(){
		// Bound to the inherited escape action.
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.cancel.label", false));
	}

	/**
	 * Returns null for any field type not matched below, so callers must check the result.
	 */
	public static FieldEditorDialog getFieldEditorDialog(JDialog parentDialog, com.norridex.cumulus.c6.prefs.ui.Preferences preferences, Catalog catalog, CatalogTemplateLayout catalogTemplateLayout, CatalogFieldList catalogFieldList, CatalogField catalogField) {
		FieldEditorDialog fieldEditorDialog = null;
		GUID guid = catalogField.getGUID();

		int valueInterpretation = catalogField.getValueInterpretation();

		switch (catalogField.getFieldType()) {
		case Cumulus.FieldTypeString:
			if(GUID.UID_REC_CATALOG_NAME.equals(guid)) {
				// special handling for "Catalog Name" field
				fieldEditorDialog = new FieldEditorDialogSpecialFieldsImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			}
			else {
				fieldEditorDialog = new FieldEditorDialogStringImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			}
			break;
		case Cumulus.FieldTypeBool:
			fieldEditorDialog = new FieldEditorDialogBooleanImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			break;
		case Cumulus.FieldTypeInteger:
			// Integer fields with interpretation 6 or 5 get their own editors; any other integer
			// falls through to the double and long branch.
			if(valueInterpretation==6){
				fieldEditorDialog = new FieldEditorDialogTimeOnlyImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
				break;
			}
			if(valueInterpretation==5){
				fieldEditorDialog = new FieldEditorDialogDateOnlyImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
				break;
			}
			// any other value interpretation is handled like the types below
		case Cumulus.FieldTypeDouble:
		case Cumulus.FieldTypeLong:
			// The record-ID field, identified by GUID, gets the special-fields editor even though
			// it is numeric.
			if (GUID.UID_REC_RECORD_ID.equals(guid)){
				fieldEditorDialog = new FieldEditorDialogSpecialFieldsImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			}
			else{
				fieldEditorDialog = new FieldEditorDialogPlainWithInitialAndFallbackValueImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			}
			break;
		case Cumulus.FieldTypeDate:
			fieldEditorDialog = new FieldEditorDialogDateImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			break;
		case Cumulus.FieldTypeBinary:
		case Cumulus.FieldTypePicture:
		case Cumulus.FieldTypeAudio:
			fieldEditorDialog = new FieldEditorDialogPlainImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			break;
		case Cumulus.FieldTypeEnum:
			// Value interpretation 8 selects the label editor and 9 the rating editor; any other
			// enum uses the plain enum editor.
			switch (valueInterpretation) {
			case 8:
				fieldEditorDialog = new FieldEditorDialogLabelImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
				break;
			case 9:
				fieldEditorDialog = new FieldEditorDialogRatingImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
				break;
			default:
				fieldEditorDialog = new FieldEditorDialogEnumImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
				break;
			}
			break;
		// The literal type 10 is handled by the table editor.
		case 10:
			fieldEditorDialog = new FieldEditorDialogTableImpl(parentDialog, catalog, catalogTemplateLayout, catalogFieldList, catalogField, preferences);
			break;
		}
		return fieldEditorDialog;
	}

	/**
	 * Holds one additional tab: either a ready panel or an activator for lazy creation, chosen by
	 * which constructor is used.
	 */
	protected static final class AdditionalTabDescriptor {
		private String tabName;
		private DelayedActivator delayedActivator;
		private Icon tabIcon;
		private JPanel panel;

		public AdditionalTabDescriptor(String tabName, Icon tabIcon, JPanel panel) {
			super();
			this.tabIcon = tabIcon;
			this.tabName = tabName;
			this.panel = panel;
		}

		/**
		 * Leaves panel null, which makes initComponents add the tab through the activator.
		 */
		public AdditionalTabDescriptor(String tabName, Icon tabIcon, DelayedActivator delayedActivator) {
			super();
			this.tabIcon = tabIcon;
			this.tabName = tabName;
			this.delayedActivator = delayedActivator;
		}

		public DelayedActivator getDelayedActivator() {
			return delayedActivator;
		}

		public JPanel getPanel(){
		    return this.panel;
		}

		public Icon getTabIcon() {
			return tabIcon;
		}

		public String getTabName() {
			return tabName;
		}
	}

}
