/*
 * Builds the field-values tab of the catalog field editor. The tab switches a catalog field
 * between static values and a formula-driven dynamic value. The static values are an initial
 * value, user editability, a mandatory flag, validators and a users/roles edit restriction table;
 * the dynamic value also has an on-error policy. The constructor takes the field and permission
 * manager from the editor dialog, and initComponents then builds both sections, wiring each
 * control's listener to write its state straight into the shared CatalogField. checkStaticUIState
 * and checkDynamicUIState recompute enabled states from the mode radio buttons and the dependent
 * checkboxes. Subclasses supply the initial and fallback value editors and their layout through
 * abstract and overridable hooks, nested actions edit the users/roles table, and a small modal
 * dialog hosts a validator's configuration panel.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.DataProvider;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.ExceptionHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesListEntry;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesTableModel;
import com.norridex.common.utils.ui.swing.widgets.completion.CompletionManager;
import com.norridex.common.utils.ui.swing.widgets.completion.CompletionPopupAction;
import com.norridex.common.utils.ui.swing.widgets.completion.StaticCompletionContentProvider;
import com.norridex.common.utils.ui.swing.widgets.text.BracketMatcher;
import com.norridex.common.utils.ui.swing.widgets.text.documents.CumulusFunctionsSyntaxDocument;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.prefs.ui.Preferences;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.Role;
import com.norridex.cumulus.db.permissions.Roles;
import com.norridex.cumulus.db.permissions.User;
import com.norridex.cumulus.db.permissions.Users;
import com.norridex.cumulus.db.validator.ValidatorManager;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogFieldValidatorConfiguration;
import com.norridex.cumulus.prefs.CatalogFieldValidatorConfigurationList;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.prefs.RestrictionsList;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorConfigurator;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.FieldFormulaFunctions;
import com.norridex.cumulus.utils.JPack;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Abstract base for a type-specific values tab; a subclass only decides whether an initial value
 * exists and which components edit the initial and fallback values.
 */
public abstract class FieldValues extends JPanel
{
	private static final Logger log=Logging.getLogger(FieldValues.class);

	protected static final BundleHelper bundleHelper=BundleHelper.getInstance(FieldValues.class.getClassLoader(),"preferences");

	protected FieldEditorDialog fieldEditorDialog;
	protected CatalogField catalogField;

	private PermissionManager permissionManager;

	/**
	 * The field's own restriction list, kept in step with the table model by the add and remove
	 * actions; stays null unless the restriction section is built.
	 */
	private RestrictionsList userEditRestrictionsList;
	/**
	 * Built only for remote sessions with the EDIT_FIELD_PERMISSIONS feature; otherwise null,
	 * which checkStaticUIState checks before use.
	 */
	private ActionTable<UserRolesListEntry> usersAndRolesTable;

	private JRadioButton staticContent;
	private JRadioButton dynamicContent;

	private JCheckBox useInitialValue;
	private JCheckBox isUserEditable;
	private JCheckBox restrictUserEdit;
	/**
	 * Set to false for fields whose editability cannot be changed here; checkStaticUIState ANDs it
	 * into the editable checkbox's enabled state, so that checkbox then stays disabled in either
	 * mode.
	 */
	private boolean userEditabilityFlag=true;
	private JCheckBox isMandatory;

	/**
	 * One descriptor per validator checkbox shown; stays empty on local sessions, when no
	 * validator supports the field, or when the lookup fails.
	 */
	private List<ValidatorConfiguratorDescriptor> validatorBoxes=new ArrayList<ValidatorConfiguratorDescriptor>();

	private JTextPane formulaEditor;
	private JScrollPane formulaEditorScrollPane;
	private JRadioButton formulaErrorLeaveValue;
	private JRadioButton formulaErrorClearValue;
	private JRadioButton formulaErrorUseFollowing;

	/**
	 * Assigned only when hasInitialValue() is true; checkStaticUIState guards on useInitialValue
	 * being non-null before touching it.
	 */
	private JComponent initialValueComponent;
	/**
	 * Assigned only when hasInitialValue() is true on a CuDB engine catalog; its being non-null
	 * tells checkDynamicUIState that the fallback option is laid out.
	 */
	private JComponent fallbackComponent;
	private JButton fieldsButton;
	private JButton functionsButton;

	/**
	 * The field and permission manager must be assigned before initComponents, because the layout
	 * code and the listeners it installs read them.
	 */
	public FieldValues(FieldEditorDialog inFieldEditorDialog)
	{
		super();

		fieldEditorDialog=inFieldEditorDialog;
		catalogField=fieldEditorDialog.getCatalogField();
		permissionManager=fieldEditorDialog.getPreferences().getPermissionManager();

		initComponents();
	}

	/**
	 * Lays out the static section, then for CuDB engine catalogs the dynamic section, and finally
	 * syncs enabled states; the order matters because the state checks dereference the controls
	 * created above them.
	 */
	private void initComponents()
	{
		CumulusSession cumulusSession=fieldEditorDialog.getPreferences().getCumulusSession();

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// fieldType decides whether a mandatory checkbox is offered; both values are also passed
		// to each validator's supportsField, and a valueInterpretation of 1 takes the non-editable
		// branch below.
		int fieldType=catalogField.getFieldType();
		int valueInterpretation=catalogField.getValueInterpretation();

		JPanel contentValues=new JPanel(new GridBagLayout());

		int valuesRow=0;

		// Stored mode 0 preselects the static button and mode 1 the dynamic one; any other value
		// leaves both unselected, so both sections start disabled.
		staticContent=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.mode.usestaticvalues.label"),catalogField.getFieldValueMode()==0);
		dynamicContent=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.mode.usedynamicvalues.label"),catalogField.getFieldValueMode()==1);

		ButtonGroup valueGroup=new ButtonGroup();
		valueGroup.add(staticContent);
		valueGroup.add(dynamicContent);

		// The mode buttons are laid out only for CuDB engine catalogs; otherwise only the static
		// panel appears and the mode cannot be switched.
		if (fieldEditorDialog.isCuDBEngineCatalog())
			contentValues.add(staticContent,new GridBagConstraints(0,valuesRow++,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		JPanel staticPanel=new JPanel(new GridBagLayout());

		int staticRow=0;

		boolean contentNeedsMoreSpace=false;

		// Kept null when there is no initial value so checkStaticUIState can skip the
		// initial-value controls.
		useInitialValue=null;

		if (hasInitialValue())
		{
			useInitialValue=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.useinitialvalue.label",false),catalogField.getUseInitialValue());
			staticPanel.add(useInitialValue,new GridBagConstraints(0,staticRow,1,1,0.0,0.0,getInitialValueLabelOrientation(),GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

			initialValueComponent=getInitialValueComponent();

			Component valueComponent=initialValueComponent;
			// Only the layout gets the scroll pane; enabling and disabling always targets the
			// editor itself.
			if (needsScrollPaneForInitialValueComponent())
				valueComponent=new JScrollPane(initialValueComponent);

			staticPanel.add(valueComponent,new GridBagConstraints(1,staticRow++,1,1,getInitialValueComponentWeightHorizontal(),getInitialValueComponentWeightVertical(),GridBagConstraints.WEST,getInitialValueComponentFill(),getInitialValueComponentInsets(),0,0));

			useInitialValue.addItemListener(new ItemListener()
											{
												public void itemStateChanged(ItemEvent e)
												{
													// The flag is written to the field at once and the
													// value editor follows the checkbox;
													// checkStaticUIState later also ANDs in the static
													// mode.
													boolean selected=FieldValues.this.useInitialValue.isSelected();
													catalogField.setUseInitialValue(selected);

													initialValueComponent.setEnabled(selected);
												}
											});
		}

		isUserEditable=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.isusereditable.label",false),catalogField.isUserEditable());
		staticPanel.add(isUserEditable,new GridBagConstraints(0,staticRow++,2,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		restrictUserEdit=null;
		UserContext userContext=cumulusSession.getUserContext();
		// For these fields only the editable checkbox is shown; no mandatory, validator or
		// restriction controls are built, so those references stay null or empty.
		if (catalogField.getGUID().equals(GUID.UID_REC_RELATED_MASTER_ASSETS) ||	// isUserEditable is not available for related Assets fields
			catalogField.getGUID().equals(GUID.UID_REC_RELATED_SUB_ASSETS) ||		// isUserEditable is not available for related Assets fields
			catalogField.getGUID().equals(GUID.UID_REC_ASSET_REFERENCE) ||			// isUserEditable is not available for Asset References
			valueInterpretation==1) // isUserEditable is not available for this value interpretation
		{
			// With this configuration switch on, the checkbox is enabled and writes through to the
			// field; otherwise no listener is attached and userEditabilityFlag keeps it disabled.
			if (Configuration.getBooleanValue("PrefsOverrideUserEditability"))
			{
				isUserEditable.addItemListener(new ItemListener()
												{
													public void itemStateChanged(ItemEvent e)
													{
														catalogField.setUserEditable(isUserEditable.isSelected());
													}
												});
			}
			else
			{
				userEditabilityFlag=false;
			}
		}
		else
		{
			// A mandatory checkbox is offered only for these scalar types; every other type leaves
			// isMandatory null, and each later use checks for that.
			switch (fieldType)
			{
				case Cumulus.FieldTypeString:
				case Cumulus.FieldTypeInteger:
				case Cumulus.FieldTypeDouble:
				case Cumulus.FieldTypeDate:
				case Cumulus.FieldTypeEnum:
				case Cumulus.FieldTypeLong:
				{
					isMandatory=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.ismandatory.label"),catalogField.isMandatory());
					staticPanel.add(isMandatory,new GridBagConstraints(0,staticRow++,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));

					isMandatory.addItemListener(new ItemListener()
												{
													public void itemStateChanged(ItemEvent e)
													{
														catalogField.setMandatory(isMandatory.isSelected());
													}
												});
					break;
				}
				default:
				{
					isMandatory=null;
					break;
				}
			}

			//
			// Validation
			//
			if (cumulusSession.isRemoteSession())
			{
				// Validators are offered only on remote sessions; any exception is logged and ends
				// the loop, keeping the checkboxes already added.
				try
				{
					ValidatorManager validatorManager=ValidatorManager.getInstance(fieldEditorDialog.getPreferences().getMultiRecordItemCollection().getServer());

					Set<GUID> validatorUIDsAvailable=validatorManager.getValidatorUIDsAvailable();

					for (GUID guid : validatorUIDsAvailable)
					{
						ValidatorESP validatorESP=validatorManager.getValidator(guid);

						// Each validator decides from the field's GUID, type and value
						// interpretation whether it gets a checkbox.
						if (validatorESP.supportsField(catalogField.getGUID(),fieldType,valueInterpretation))
						{
							final JCheckBox validatorBox=new JCheckBox(validatorESP.getUserInterfaceCheckboxText(Locale.getDefault()));

							final ValidatorConfiguratorDescriptor validatorConfiguratorDescriptor=new ValidatorConfiguratorDescriptor(validatorBox);

							CatalogFieldValidatorConfigurationList catalogFieldValidatorConfigurationList=catalogField.getCatalogFieldValidatorConfigurationList();
							// One configuration per validator ID is obtained from the field's
							// list, and its enabled flag sets the checkbox's starting state.
							final CatalogFieldValidatorConfiguration catalogFieldValidatorConfiguration=catalogFieldValidatorConfigurationList.createCatalogFieldValidatorConfiguration(validatorESP.getID());

							validatorBox.setSelected(catalogFieldValidatorConfiguration.isEnabled());

							// Registered before layout so the editable checkbox listener and
							// checkStaticUIState can enable or disable it together with its
							// customize button.
							validatorBoxes.add(validatorConfiguratorDescriptor);

							if (validatorESP.hasConfigurator())
							{
								JPanel validatorWrapperPanel=new JPanel(new GridBagLayout());

								validatorWrapperPanel.add(validatorBox,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

								// Opens the validator's configurator in a modal dialog and applies
								// or discards the edited configuration pack depending on how the
								// dialog closes.
								final JButton customizeValidatorButton=new JButton(new AbstractAction(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.validator.customize.label"))
														{
															public void actionPerformed(ActionEvent e)
															{
																// Passed to getConfiguration and setConfiguration,
																// which both take a listener; its callbacks do
																// nothing.
																PackListener dummyListener=new PackListener()
																							{
																								// No-op listener; the configuration is applied once the
																								// dialog is closed with OK
																								public void prepareToSavePack()
																								{
																								}

																								public void packSaved()
																								{
																								}
																							};

																// pushPack runs before the configurator sees the
																// pack; afterwards each opening ends in exactly one
																// of two paths: forgetPush plus setConfiguration on
																// OK, or popPack on cancel.
																catalogFieldValidatorConfiguration.pushPack();
																JPack configurationPack=catalogFieldValidatorConfiguration.getConfiguration(dummyListener);

																ValidatorConfigurator configurator=validatorESP.createConfigurator(configurationPack);
																ValidatorDialog validatorDialog=new ValidatorDialog(fieldEditorDialog,validatorESP.getName(Locale.getDefault()),configurator.getConfigurationPanel(),configurator.getClass());

																// The dialog is modal, so this call returns only
																// once it is closed; the size argument is 200 by
																// 100.
																validatorDialog.showDialogAndKeepMinimumSize(new Dimension(200,100));
																if (validatorDialog.isDoneWithOk())
																{
																	configurator.finishConfiguration();
																	catalogFieldValidatorConfiguration.forgetPush();
																	catalogFieldValidatorConfiguration.setConfiguration(configurationPack,dummyListener);
																}
																else
																{
																	catalogFieldValidatorConfiguration.popPack();
																}
															}
														});
								customizeValidatorButton.setMargin(new Insets(1,5,1,5));

								validatorConfiguratorDescriptor.setCustomizeButton(customizeValidatorButton);

								validatorBox.addItemListener(new ItemListener()
																{
																	public void itemStateChanged(ItemEvent e)
																	{
																		customizeValidatorButton.setEnabled(validatorBox.isEnabled() && validatorBox.isSelected());

																		catalogFieldValidatorConfiguration.setEnabled(validatorBox.isSelected());
																	}
																});

								validatorWrapperPanel.add(customizeValidatorButton,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));

								staticPanel.add(validatorWrapperPanel,new GridBagConstraints(0,staticRow++,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));
							}
							else
							{
								validatorBox.addItemListener(new ItemListener()
																{
																	public void itemStateChanged(ItemEvent e)
																	{
																		catalogFieldValidatorConfiguration.setEnabled(validatorBox.isSelected());
																	}
																});

								staticPanel.add(validatorBox,new GridBagConstraints(0,staticRow++,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));
							}
						}
					}
				}
				catch (Exception e)
				{
					log.error(e.getMessage(),e);
				}
			}

			if (cumulusSession.isRemoteSession() && cumulusSession.getHasFeature(Feature.EDIT_FIELD_PERMISSIONS))
			{
				// The restriction checkbox and the users/roles table are built together, so when
				// the table exists this checkbox exists too.
				restrictUserEdit=new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.details.restrictuseredit.label"),catalogField.isUserEditRestricted());

				List<ActionDescriptor> actions=new ArrayList<ActionDescriptor>();
				actions.add(new ActionDescriptor(new AddUserAction(),false)
								{
									// Evaluated once when the descriptor is created, so the Add
									// User action's availability does not follow permission
									// changes while the dialog is open.
									boolean hasStaticBrowseUsersPermission=userContext.hasServerPermission("$BrowseUsers");

									public boolean isActive(int[] selectedRows)
									{
										return hasStaticBrowseUsersPermission && super.isActive(selectedRows);
									}
								});

				// Adding roles requires both the ROLES feature and the permission manager's
				// advanced mode; without them only users can be added.
				if (cumulusSession.getHasFeature(Feature.ROLES) && permissionManager.isAdvancedMode())
					actions.add(new ActionDescriptor(new AddRoleAction(),false));

				actions.add(new ActionDescriptor(new RemoveAction(),true));

				userEditRestrictionsList=catalogField.getUserEditRestrictionsList();

				Collection<String> uiDs=userEditRestrictionsList.getUIDs();

				UserRolesTableModel tableModel=new UserRolesTableModel(fieldEditorDialog.getPreferences().getMultiRecordItemCollection().getServer());

				// Rows are seeded only from the stored UIDs; unlike the add actions, no display
				// name is set on these entries here.
				for (String uid : uiDs)
				{
					UserRolesListEntry userRolesListEntry=new UserRolesListEntry(uid);
					tableModel.addUserRolesListEntry(userRolesListEntry);
				}

				usersAndRolesTable=new ActionTable<UserRolesListEntry>(tableModel,ActionTable.MODE_SORTABLE,actions,ListSelectionModel.SINGLE_SELECTION,bundleHelper);

				Dimension minimumSize=usersAndRolesTable.getMinimumSize();
				// Preferred height is the minimum plus 35 pixels, e.g. a minimum of 120 gives 155,
				// leaving room for rows beyond the table's minimum.
				minimumSize.height+=35;
				usersAndRolesTable.setPreferredSize(minimumSize);

				staticPanel.add(restrictUserEdit,new GridBagConstraints(0,staticRow++,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));

				staticPanel.add(usersAndRolesTable,new GridBagConstraints(0,staticRow++,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,35,5,5),0,0));

				restrictUserEdit.addItemListener(new ItemListener()
													{
														public void itemStateChanged(ItemEvent e)
														{
															catalogField.setUserEditRestricted(restrictUserEdit.isSelected());

															usersAndRolesTable.setEnabled(restrictUserEdit.isSelected());
														}
													});

				// Unchecking editability disables every dependent control: restriction checkbox,
				// table (which also needs the restriction checked), mandatory flag and validators.
				isUserEditable.addItemListener(new ItemListener()
												{
													public void itemStateChanged(ItemEvent e)
													{
														boolean selected=isUserEditable.isSelected();
														catalogField.setUserEditable(selected);

														restrictUserEdit.setEnabled(selected);
														usersAndRolesTable.setEnabled(isUserEditable.isSelected() && restrictUserEdit.isSelected());

														if (isMandatory!=null)
															isMandatory.setEnabled(selected);
														for (ValidatorConfiguratorDescriptor validatorBox : validatorBoxes)
															validatorBox.setEnabled(selected);
													}
												});

				// Lets the static panel grow vertically so the table gets space; see the
				// constraints built from this flag below.
				contentNeedsMoreSpace=true;
			}
			else
			{
				// Same cascade as the remote branch, minus the restriction controls, which are not
				// built here.
				isUserEditable.addItemListener(new ItemListener()
												{
													public void itemStateChanged(ItemEvent e)
													{
														boolean selected=isUserEditable.isSelected();
														catalogField.setUserEditable(selected);

														if (isMandatory!=null)
															isMandatory.setEnabled(selected);
														for (ValidatorConfiguratorDescriptor validatorBox : validatorBoxes)
															validatorBox.setEnabled(selected);
													}
												});
			}
		}

		// Weight 1.0 and fill BOTH apply only when the table is present; otherwise the static
		// panel fills horizontally only.
		contentValues.add(staticPanel,new GridBagConstraints(0,valuesRow++,1,1,1.0,contentNeedsMoreSpace?1.0:0.0,GridBagConstraints.WEST,contentNeedsMoreSpace?GridBagConstraints.BOTH:GridBagConstraints.HORIZONTAL,new Insets(0,20,0,0),0,0));

		if (fieldEditorDialog.isCuDBEngineCatalog())
		{
			contentValues.add(dynamicContent,new GridBagConstraints(0,valuesRow++,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

			JPanel dynamicPanel=new JPanel(new GridBagLayout());

			int dynamicRow=0;

			// All three maps are sorted by display name; the combined map drives typing completion
			// and the two subsets drive the helper buttons. A later put under the same name
			// replaces the earlier entry.
			Map<String,StaticCompletionContentProvider.CompletionEntry> possibleCompletionEntries=new TreeMap<String,StaticCompletionContentProvider.CompletionEntry>();
			Map<String,StaticCompletionContentProvider.CompletionEntry> functionsOnly=new TreeMap<String,StaticCompletionContentProvider.CompletionEntry>();
			Map<String,StaticCompletionContentProvider.CompletionEntry> fieldsOnly=new TreeMap<String,StaticCompletionContentProvider.CompletionEntry>();

			SortedMap<String,FieldFormulaFunctions.FunctionDescriptor> functionDescriptorSortedMap=FieldFormulaFunctions.getFunctions();

			for (final FieldFormulaFunctions.FunctionDescriptor functionDescriptor : functionDescriptorSortedMap.values())
			{
				possibleCompletionEntries.put(functionDescriptor.getFunctionName(),new StaticCompletionContentProvider.CompletionEntry()
																					{
																						public String getName()
																						{
																							return functionDescriptor.getFunctionName();
																						}

																						public String getFinishedName()
																						{
																							return functionDescriptor.getFunctionName();
																						}

																						public String getHelp()
																						{
																							return functionDescriptor.getFunctionHelp();
																						}

																						public String getSignature()
																						{
																							return functionDescriptor.getFunctionSignature();
																						}
																					});
			}
			// Copied before fields are added, so functionsOnly holds functions only, even if a
			// field later replaces a same-named function in the combined map.
			functionsOnly.putAll(possibleCompletionEntries);

			CatalogFieldList fieldList=fieldEditorDialog.getCatalogFieldList();

			@SuppressWarnings("unchecked")
			List<CatalogField> list=fieldList.getCatalogFields();
			for (final CatalogField field : list)
			{
				// Catalog field names are looked up in the Preferences.CUMULUS_LANGUAGE_ID
				// language and serve as the map key.
				final String name=field.getName(Preferences.CUMULUS_LANGUAGE_ID);

				StaticCompletionContentProvider.CompletionEntry completionEntry=new StaticCompletionContentProvider.CompletionEntry()
													{
														public String getName()
														{
															return name;
														}

														public String getFinishedName()
														{
															// The inserted text is the field GUID, a colon, then
															// the name, e.g. a field named Caption inserts its
															// GUID followed by ":Caption".
															return field.getGUID()+":"+name;
														}

														public String getHelp()
														{
															return field.getDescription(Preferences.CUMULUS_LANGUAGE_ID);
														}

														public String getSignature()
														{
															return null;
														}
													};
				possibleCompletionEntries.put(name,completionEntry);
				fieldsOnly.put(name,completionEntry);
			}

			// On remote connections the user context's fields are added too; one whose name
			// matches a catalog field replaces that entry in both maps.
			if (fieldEditorDialog.getPreferences().isRemoteConnection())
			{
				Set<GUID> fieldUIDs=userContext.getFieldUIDs();
				for (final GUID fieldUID : fieldUIDs)
				{
					final String name=userContext.getFieldName(fieldUID);

					StaticCompletionContentProvider.CompletionEntry completionEntry=new StaticCompletionContentProvider.CompletionEntry()
														{
															public String getName()
															{
																return name;
															}

															public String getFinishedName()
															{
																return fieldUID.toString()+':'+name;
															}

															public String getHelp()
															{
																return null;
															}

															public String getSignature()
															{
																return null;
															}
														};
					possibleCompletionEntries.put(name,completionEntry);
					fieldsOnly.put(name,completionEntry);
				}
			}

			formulaEditor=new JTextPane(new CumulusFunctionsSyntaxDocument());
			formulaEditor.addCaretListener(new BracketMatcher());
			// Completion draws on the combined map of functions and fields; the reference isn't
			// kept.
			new CompletionManager(fieldEditorDialog,new StaticCompletionContentProvider(possibleCompletionEntries,true),formulaEditor);

			// The stored formula is loaded before the document listener is added, so loading it
			// does not trigger a write back.
			formulaEditor.setText(catalogField.getDynamicFieldValueFormula());
			// Each insert, removal or attribute change copies the whole editor text into the
			// field's formula.
			formulaEditor.getDocument().addDocumentListener(new DocumentListener()
															{
																public void changedUpdate(DocumentEvent e)
																{
																	save();
																}

																public void insertUpdate(DocumentEvent e)
																{
																	save();
																}

																public void removeUpdate(DocumentEvent e)
																{
																	save();
																}

																public void save()
																{
																	catalogField.setDynamicFieldValueFormula(formulaEditor.getText());
																}
															});
			formulaEditorScrollPane=new JScrollPane(formulaEditor);
			// Tiny minimum and preferred sizes make the scroll pane's size come from its 3.0
			// vertical weight rather than from the text.
			formulaEditorScrollPane.setMinimumSize(new Dimension(20,20));
			formulaEditorScrollPane.setPreferredSize(new Dimension(20,20));

			functionsButton=new JButton(new CompletionPopupAction(fieldEditorDialog,bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.dynamic.helper.functions.label"),functionsOnly,formulaEditor));
			fieldsButton=new JButton(new CompletionPopupAction(fieldEditorDialog,bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.dynamic.helper.fields.label"),fieldsOnly,formulaEditor));

			JPanel functionsPanel=ComponentHelper.createButtonGroup(new JButton[]{fieldsButton,functionsButton},false);
			ComponentHelper.setButtonMargin(functionsPanel,new Insets(1,5,1,5));
			ComponentHelper.setMinimumCommonButtonSizes(functionsPanel);

			dynamicPanel.add(formulaEditorScrollPane,new GridBagConstraints(0,dynamicRow++,2,1,1.0,3.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,5),0,0));

			dynamicPanel.add(functionsPanel,new GridBagConstraints(0,dynamicRow++,2,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));

			dynamicPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.dynamic.onerror.label")),new GridBagConstraints(0,dynamicRow++,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,0,0,0),0,0));

			// Error modes: 0 leaves the value, 1 clears it, 2 uses the fallback value; mode 2 is
			// handled below.
			formulaErrorLeaveValue=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.dynamic.onerror.mode.leave.label"),catalogField.getDynamicFieldValueErrorMode()==0);
			formulaErrorClearValue=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.dynamic.onerror.mode.clear.label"),catalogField.getDynamicFieldValueErrorMode()==1);

			ButtonGroup formulaErrorGroup=new ButtonGroup();
			formulaErrorGroup.add(formulaErrorLeaveValue);
			formulaErrorGroup.add(formulaErrorClearValue);

			dynamicPanel.add(formulaErrorLeaveValue,new GridBagConstraints(0,dynamicRow++,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));
			dynamicPanel.add(formulaErrorClearValue,new GridBagConstraints(0,dynamicRow++,2,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));

			// Created in every case because the shared error listener and the mode mapping
			// reference it; it is laid out and grouped only when hasInitialValue() is true.
			formulaErrorUseFollowing=new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.dynamic.onerror.mode.fallback.label"),catalogField.getDynamicFieldValueErrorMode()==2);
			if (hasInitialValue())
			{
				formulaErrorGroup.add(formulaErrorUseFollowing);

				fallbackComponent=getFallbackValueComponent();

				Component fallbackWrapper=fallbackComponent;
				if (needsScrollPaneForFallbackValueComponent())
					fallbackWrapper=new JScrollPane(fallbackComponent);

				dynamicPanel.add(formulaErrorUseFollowing,new GridBagConstraints(0,dynamicRow,1,1,0.0,0.0,getInitialValueLabelOrientation(),GridBagConstraints.NONE,new Insets(0,20,0,0),0,0));
				dynamicPanel.add(fallbackWrapper,new GridBagConstraints(1,dynamicRow++,1,1,getFallbackValueComponentWeightHorizontal(),getFallbackValueComponentWeightVertical(),GridBagConstraints.WEST,getFallbackValueComponentFill(),getFallbackValueComponentInsets(),0,0));

				formulaErrorUseFollowing.addItemListener(new ItemListener()
														{
															public void itemStateChanged(ItemEvent e)
															{
																// The fallback editor is enabled only while this
																// option is selected; checkDynamicUIState also
																// requires dynamic mode.
																fallbackComponent.setEnabled(formulaErrorUseFollowing.isSelected());
															}
														});
			}

			ItemListener onErrorListener=new ItemListener()
											{
												public void itemStateChanged(ItemEvent e)
												{
													// Maps the selected button to a mode, e.g. with
													// Clear selected: Leave is false, Clear is true, so
													// 1 is stored; if neither is selected the result is
													// 2.
													catalogField.setDynamicFieldValueErrorMode(formulaErrorLeaveValue.isSelected()?0:formulaErrorClearValue.isSelected()?1:2);
												}
											};

			formulaErrorClearValue.addItemListener(onErrorListener);
			formulaErrorLeaveValue.addItemListener(onErrorListener);
			formulaErrorUseFollowing.addItemListener(onErrorListener);

			if (fieldEditorDialog.isCuDBEngineCatalog())
			{
				// Fires for both mode buttons, resyncs both sections' enabled states, then stores
				// 0 for static or 1 for dynamic.
				ItemListener modeListener=new ItemListener()
											{
												public void itemStateChanged(ItemEvent e)
												{
													checkStaticUIState();
													checkDynamicUIState();

													catalogField.setFieldValueMode(staticContent.isSelected()?0:1);
												}
											};
				dynamicContent.addItemListener(modeListener);
				staticContent.addItemListener(modeListener);
			}

			// The initial sync runs once every dynamic control exists, so enabled states match the
			// stored mode before the panel is shown. The static controls are synced below.
			checkDynamicUIState();

			// The dynamic panel's vertical weight of 3.0 lets it take most of the extra height
			// next to the static panel's 0.0 or 1.0.
			contentValues.add(dynamicPanel,new GridBagConstraints(0,valuesRow++,1,1,1.0,3.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,20,0,0),0,0));
		}

		// Runs for every catalog; without the CuDB engine the mode buttons are not shown, but the
		// static button's selection still reflects whether the stored mode is 0.
		checkStaticUIState();

		contentValues.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.fieldvalues.border.title")));

		add(contentValues,BorderLayout.CENTER);
	}

	/**
	 * Enables the formula editor, helper buttons and error-mode choices only in dynamic mode;
	 * requires every dynamic control to exist, which holds only inside the CuDB engine branch.
	 */
	private void checkDynamicUIState()
	{
		boolean selected=dynamicContent.isSelected();
		formulaEditor.setEnabled(selected);

		fieldsButton.setEnabled(selected);
		functionsButton.setEnabled(selected);

		// Swaps between the look-and-feel's active and inactive text field background colors so
		// the disabled editor looks inactive.
		formulaEditor.setBackground(selected?UIManager.getColor("TextField.background"):UIManager.getColor("TextField.inactiveBackground"));

		formulaErrorLeaveValue.setEnabled(selected);
		formulaErrorClearValue.setEnabled(selected);

		if (fallbackComponent!=null)
		{
			formulaErrorUseFollowing.setEnabled(selected);
			fallbackComponent.setEnabled(selected && formulaErrorUseFollowing.isSelected());
		}
	}

	/**
	 * Enables static controls only in static mode; the mandatory, restriction and validator
	 * controls additionally require the editable checkbox to be checked, and the table also needs
	 * the restriction checked.
	 */
	private void checkStaticUIState()
	{
		boolean selected=staticContent.isSelected();

		if (useInitialValue!=null)
		{
			useInitialValue.setEnabled(selected);
			initialValueComponent.setEnabled(selected && useInitialValue.isSelected());
		}

		// userEditabilityFlag keeps the checkbox disabled for fields whose editability is fixed,
		// even in static mode.
		isUserEditable.setEnabled(selected && userEditabilityFlag);

		boolean isUserEditabilitySelected=isUserEditable.isSelected();

		if (isMandatory!=null)
			isMandatory.setEnabled(selected && isUserEditabilitySelected);

		if (restrictUserEdit!=null)
			restrictUserEdit.setEnabled(selected && isUserEditabilitySelected);

		for (ValidatorConfiguratorDescriptor validatorBox : validatorBoxes)
			validatorBox.setEnabled(selected && isUserEditabilitySelected);

		if (usersAndRolesTable!=null)
			usersAndRolesTable.setEnabled(selected && isUserEditabilitySelected && restrictUserEdit.isSelected());
	}

	/**
	 * Returns true if this page has an "initial value" value, false if not. 
	 * @return true if this page has an "initial value" value, false if not.
	 */
	protected abstract boolean hasInitialValue();

	/**
	 * Returns the component used to edit the initial value. Only called if hasInitialValue() returns true.
	 * @return the component used to edit the initial value.
	 */
	protected abstract JComponent getInitialValueComponent();

	/**
	 * Layout hooks for the initial value row; the defaults give a west-aligned label, a
	 * horizontally stretching editor and 4,5,5,5 insets.
	 */
	protected int getInitialValueLabelOrientation()
	{
		return GridBagConstraints.WEST;
	}

	protected Insets getInitialValueComponentInsets()
	{
		return new Insets(4,5,5,5);
	}

	protected int getInitialValueComponentFill()
	{
		return GridBagConstraints.HORIZONTAL;
	}

	protected double getInitialValueComponentWeightVertical()
	{
		return 0.0;
	}

	protected double getInitialValueComponentWeightHorizontal()
	{
		return 1.0;
	}

	protected boolean needsScrollPaneForInitialValueComponent()
	{
		return false;
	}

	/**
	 * Called only when hasInitialValue() is true on a CuDB engine catalog, to build the editor for
	 * the fallback value used on formula errors.
	 */
	abstract protected JComponent getFallbackValueComponent();

	protected Insets getFallbackValueComponentInsets()
	{
		return new Insets(4,5,5,5);
	}

	protected int getFallbackValueComponentFill()
	{
		return GridBagConstraints.HORIZONTAL;
	}

	protected double getFallbackValueComponentWeightVertical()
	{
		return 0.0;
	}

	protected double getFallbackValueComponentWeightHorizontal()
	{
		return 1.0;
	}

	protected boolean needsScrollPaneForFallbackValueComponent()
	{
		return false;
	}

	/**
	 * Cleans up the panel.
	 */
	public void destroy()
	{
		// Only child components are removed; whatever the listeners already wrote into
		// catalogField stays there.
		removeAll();
	}

	/**
	 * Lets the user search for users and adds the chosen ones to both the table and the field's
	 * restriction list.
	 */
	private class AddUserAction extends AbstractAction
	{
		public AddUserAction()
		{
			super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.type.label"));
		}

		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent e)
		{
			UserRolesTableModel model=(UserRolesTableModel)usersAndRolesTable.getCoreTableModel();

			ListChooser<User> listChooser=new ListChooser<User>(fieldEditorDialog,
								bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.dialog.title.label"),
								bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.dialog.border.label"),
								bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
								bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
								new ArrayList<User>(),
								0,
								null,null,
								new DataProvider<User>()
								{
									// Called for each accepted query; results are sorted by
									// display name with the collator, and ties are broken by
									// unique ID so distinct users are never merged by the TreeSet.
									public List<User> getData(String query)
									{
										Set<User> usersToAdd=new TreeSet<User>(new Comparator<User>()
																				{
																					Collator coll=Collator.getInstance();

																					public int compare(User r1,User r2)
																					{
																						int result=coll.compare(r1.getDisplayName(),r2.getDisplayName());
																						// E.g. two users both displayed as Smith sort by
																						// their unique IDs instead of one replacing the
																						// other in the set.
																						return result!=0?result:r1.getUniqueID().compareTo(r2.getUniqueID());
																					}
																				});

										try
										{
											Users users=permissionManager.getUsers(query);

											int usersCount=users.countUsers();
											for (int i=0;i<usersCount;i++)
											{
												User user=users.getUser(i);

												String uid=user.getUniqueID();
												// Users already in the table and the user with this
												// fixed unique ID are left out of the results.
												if (!"U:{a6d9de9d-afbb-4790-bce6-fb31517dff94}:{e0e895ce-bde7-4ce2-9fd3-1ad349358623}".equals(uid) && model.getUserRolesListEntry(uid)==null)
													usersToAdd.add(user);
											}
										}
										catch (CumulusException e)
										{
											// On a server error the message is shown and whatever
											// was collected before the failure is returned,
											// possibly an empty list.
											log.error(e.getMessage(),e);
											ExceptionHelper.showCumulusExceptionFromBundle(null,bundleHelper,"prefs.error.genericErrorCommunicatingWithServer.message.label","prefs.error.genericErrorCommunicatingWithServer.title.label",e);
										}

										return new ArrayList<User>(usersToAdd);
									}

									public String getFindLabel()
									{
										return bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.adduser.dialog.find.label");
									}

									public boolean isValidQuery(String text)
									{
										// Empty queries are rejected, so a search requires at
										// least one character.
										return text.length()>0;
									}
								});

			listChooser.showDialogAndKeepMinimumSize(new Dimension(300,200));

			if (listChooser.isDoneWithOk())
			{
				// Each chosen user goes into the model and the restriction list; after the loop,
				// the last one added is the selected, visible row.
				List<User> userList=listChooser.getCoreSelections();

				for (User userSelected: userList)
				{
					UserRolesListEntry userRolesListEntry=new UserRolesListEntry(userSelected.getUniqueID());
					userRolesListEntry.setDisplayName(userSelected.getDisplayName());

					model.addUserRolesListEntry(userRolesListEntry);
					userEditRestrictionsList.addUID(userSelected.getUniqueID());

					usersAndRolesTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
				}
			}
		}
	}

	/**
	 * Lets the user pick roles; unlike users, all roles are fetched at once and filtered locally,
	 * with no search query.
	 */
	private class AddRoleAction extends AbstractAction
	{
		public AddRoleAction()
		{
			super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.addrole.type.label"));
		}

		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				UserRolesTableModel model=(UserRolesTableModel)usersAndRolesTable.getCoreTableModel();

				Roles roles=permissionManager.getRoles();

				int roleCount=roles.countRoles();

				// Same ordering as the user chooser: collator on display name, then unique ID, so
				// roles with equal names are all kept.
				Set<Role> rolesToAdd=new TreeSet<Role>(new Comparator<Role>()
														{
															Collator coll=Collator.getInstance();

															public int compare(Role r1,Role r2)
															{
																int result=coll.compare(r1.getDisplayName(),r2.getDisplayName());
																return result!=0?result:r1.getUniqueID().compareTo(r2.getUniqueID());
															}
														});

				for (int i=0;i<roleCount;i++)
				{
					Role role=roles.getRole(i);
					// Roles already listed in the table are not offered again.
					if (model.getUserRolesListEntry(role.getUniqueID())==null)
						rolesToAdd.add(role);
				}

				ListChooser<Role> listChooser=new ListChooser<Role>(fieldEditorDialog,
									bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.addrole.dialog.title.label"),
									bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.addrole.dialog.border.label"),
									bundleHelper.getStringFromBundle("prefs.dialog.ok.label"),
									bundleHelper.getStringFromBundle("prefs.dialog.cancel.label"),
									new ArrayList<Role>(rolesToAdd),
									2);

				listChooser.showDialogAndKeepMinimumSize(new Dimension(300,200));

				if (listChooser.isDoneWithOk())
				{
					List<Role> roleList=listChooser.getCoreSelections();

					for (Role roleSelected: roleList)
					{
						UserRolesListEntry userRolesListEntry=new UserRolesListEntry(roleSelected.getUniqueID());
						userRolesListEntry.setDisplayName(roleSelected.getDisplayName());

						// The model and the restriction list are updated together so the table and
						// the stored field stay consistent.
						model.addUserRolesListEntry(userRolesListEntry);
						userEditRestrictionsList.addUID(roleSelected.getUniqueID());

						usersAndRolesTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
					}
				}
			}
			catch (CumulusException e1)
			{
				e1.printStackTrace();
				ExceptionHelper.showCumulusExceptionFromBundle(null,bundleHelper,"error.genericErrorCommunicatingWithServer.message.label","error.genericErrorCommunicatingWithServer.title.label",e1);
			}
		}
	}

	/**
	 * Removes the selected rows from the table model and their UIDs from the field's restriction
	 * list.
	 */
	private class RemoveAction extends AbstractAction
	{
		public RemoveAction()
		{
			super(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.fieldeditor.general.iseditableby.table.actions.remove.type.label"));
		}

		public void actionPerformed(ActionEvent e)
		{
			List<UserRolesListEntry> selectedEntries=usersAndRolesTable.getSelectedEntries();

			UserRolesTableModel model=(UserRolesTableModel)usersAndRolesTable.getCoreTableModel();

			for (UserRolesListEntry selectedEntry : selectedEntries)
			{
				model.removeUserRolesListEntry(selectedEntry);
				userEditRestrictionsList.removeUID(selectedEntry.getUniqueID());
			}
		}
	}

	/**
	 * Pairs a validator checkbox with its optional customize button so both can be enabled or
	 * disabled together.
	 */
	private static class ValidatorConfiguratorDescriptor
	{
		private JCheckBox checkBox;
		private JButton customizeButton;

		private ValidatorConfiguratorDescriptor(JCheckBox checkBox)
		{
			this.checkBox=checkBox;
		}

		public void setCustomizeButton(JButton customizeButton)
		{
			this.customizeButton=customizeButton;
		}

		/**
		 * The button follows the checkbox's selection as well as the requested state; validators
		 * without a configurator have no button.
		 */
		public void setEnabled(boolean enabled)
		{
			checkBox.setEnabled(enabled);
			if (customizeButton!=null)
				customizeButton.setEnabled(enabled && checkBox.isSelected());
		}
	}

	/**
	 * Modal dialog wrapping a validator's configuration panel with OK and Cancel buttons; callers
	 * read isDoneWithOk after it closes.
	 */
	public class ValidatorDialog extends AbstractDialog
	{
		private JPanel panel;
		private Class prefsKey;

		private JButton okButton;
		private JButton cancelButton;

		public ValidatorDialog(Dialog parent,String title,JPanel panel,Class prefsKey)
		{
			super(parent,true);

			this.panel=panel;
			this.prefsKey=prefsKey;

			setTitle(title);

			initComponents();

			installDefaultClosingActions();
		}

		/**
		 * Returns the key class passed in, which here is the configurator's class, or this
		 * dialog's own class when none was given.
		 */
		protected Class getPrefsKey()
		{
			return prefsKey!=null?prefsKey:getClass();
		}

		protected void initComponents()
		{
			Container contentPane=getContentPane();

			contentPane.setLayout(new GridBagLayout());

			contentPane.add(panel,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));

			createOkButton();
			createCancelButton();

			contentPane.add(ComponentHelper.createButtonGroup(new JButton[]{okButton,cancelButton}),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		}

		protected void createOkButton()
		{
			// OK runs the dialog's enter action and is the root pane's default button, so pressing
			// Enter confirms.
			okButton=new JButton(EXECUTE_ENTER_ACTION);
			okButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.ok.label",false));

			getRootPane().setDefaultButton(okButton);
		}

		protected void createCancelButton()
		{
			cancelButton=new JButton(EXECUTE_ESCAPE_ACTION);
			cancelButton.setText(bundleHelper.getStringFromBundle("prefs.dialog.cancel.label",false));
		}
	}
}
