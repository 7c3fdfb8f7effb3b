package com.norridex.common.utils.ui.swing.dialogs.itemeditor;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorRegistry;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Validator;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.ArrowIcon;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.ItemBreadcrumbBar;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.ItemManager;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.ItemManagerManager;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.LabelDescriptor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.StateChangeListener;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.utils.WarningEntry;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.common.utils.ui.swing.widgets.JPopupMenuLong;
import com.norridex.common.utils.ui.swing.widgets.ProportionsDiagram;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.SortFieldDescriptor;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.prefs.CategoryFieldList;
import com.norridex.cumulus.prefs.CategoryViewSet;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.prefs.RecordFieldOptions;
import com.norridex.cumulus.prefs.RecordViewList;
import com.norridex.cumulus.prefs.RecordViewSet;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.PlatformUtils;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ItemEditor extends AbstractDialog {
	
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ItemEditor.class.getClassLoader(), "javautils");
	
	/**
	 * Scaled to 12x12 pixels; shown beside a field label when that field fails validation, and in
	 * the title of the warnings panel.
	 */
	protected final static ImageIcon FIELD_WARNING_ICON = new ImageIcon(ComponentHelper.toImage(ComponentHelper.getWarningIcon()).getScaledInstance(12, 12, Image.SCALE_SMOOTH));
	/**
	 * Scaled to 12x12 pixels; shown in the middle column with the field description as its tooltip
	 * when a field has a description and no subclass middle column.
	 */
	protected final static ImageIcon FIELD_INFO_ICON = new ImageIcon(ComponentHelper.toImage(ComponentHelper.getInformationIcon()).getScaledInstance(12, 12, Image.SCALE_SMOOTH));

    /**
     * Shared registry that maps a field type and value interpretation to an editor provider;
     * createDataView leaves out any field with no provider, so that field is never displayed,
     * validated or saved.
     */
    protected final static EditorRegistry editorRegistry = EditorRegistry.getInstance();
	
	/**
	 * Holds the form built by createDataView. It starts with a waiting message, and setItemHelper
	 * empties and refills it whenever the form has to be rebuilt.
	 */
	private JPanel contentPanel;
	private ProportionsDiagram diagram;
	private JPanel mandatoryFieldWarningsPanel;
	private JList listOfWarnings;
	private ItemBreadcrumbBar itemBreadcrumbBar;

	/**
	 * Chooses which root items get an editable form: a root item with ID -1 is treated as new, and
	 * any other ID as updated (see updateState).
	 */
	public enum EditorMode {
		EDITOR_NEW_RECORDS,
		EDITOR_UPDATED_RECORDS
	};

	/**
	 * The decision that processItem returns to its caller; while it is UNDECIDED the waiting loop
	 * keeps going. CANCELED is never replaced by updateState.
	 */
	public enum State {
		UNDECIDED,
		CANCELED,
		SAVE,
		SKIP
	}

	private JButton saveItemButton = null;
	private JButton skipAssetButton = null;
	private JButton metadataTemplateButton;
	private JButton bulkEditorButton;
	/**
	 * Filled once in initDialog. When it is empty, only the cancel button is shown and updateState
	 * sets every item to SAVE without waiting for the user.
	 */
	private EnumSet<EditorMode> dialogMode = EnumSet.noneOf(EditorMode.class);
	/**
	 * Read and written only while holding waitObjectForUserDecision, so the thread waiting in
	 * processItem sees each decision.
	 */
	private State state = State.UNDECIDED;
	/**
	 * Set by updateState from the root item and dialogMode; when false, every button stays
	 * disabled and the editors are read-only.
	 */
	private boolean currentItemHasEditor = false;
	/**
	 * Non-null only while bulk prefilling is active. In that case each new item is filled from
	 * this dialog, editors are read-only, and a valid item is saved without a click.
	 */
	protected CatalogingProgressBulkPrefillingDialog bulkEditDialog = null;
	/**
	 * The prefill dialog once created; it is reused for later items and only released by
	 * hideDialog.
	 */
	private CatalogingProgressBulkPrefillingDialog bulkEditDialogInstance = null;
	/**
	 * Lock for state and monitor for the wait in processItem; every decision is written inside it
	 * and followed by notifyAll.
	 */
	private final Object waitObjectForUserDecision = new Object();

	/**
	 * rootItem is the top-level item passed to processItem; item is the one currently shown,
	 * either the root or a row of a nested subtable.
	 */
	protected Item rootItem = null;
	protected Item item = null;

	/**
	 * Keyed by field UID in display order. The key set is also the set of fields passed to
	 * validation and to the metadata template engine.
	 */
	protected Map<GUID, Editor> editorInstances = new LinkedHashMap<GUID, Editor>();
	/**
	 * Filled only when showFieldName is true. setFieldWarnings uses its order to sort the warning
	 * list, so fields without a label never appear in that list.
	 */
	protected Map<GUID, LabelDescriptor> labelInstances = new LinkedHashMap<GUID, LabelDescriptor>();
	/**
	 * Header label of each separator group, keyed by the separator UID, so a warning click can
	 * expand the group.
	 */
	protected Map<GUID, EnhancedLabel> groupInstances = new HashMap<GUID, EnhancedLabel>();
	/**
	 * Maps each field to the separator group above it; fields placed before any separator have no
	 * entry.
	 */
	protected Map<GUID, GUID> fieldUIDToGroupMap = new HashMap<GUID, GUID>();
    /**
     * Maps the language field shown in place of a listed field back to the UID in the view's field
     * list, so getFieldLayout can still find the layout settings.
     */
    protected Map<GUID, GUID> dynamiclySwitchedLanguages = new HashMap<GUID, GUID>();

	/**
	 * Tracks one manager for the root item and one for each nested item, records their changes,
	 * and performs the save.
	 */
	private ItemManagerManager itemManagerManager = new ItemManagerManager();
	private Validator validator;
	/**
	 * Volatile so the double-checked creation in createChangeListener publishes a fully built
	 * listener to other threads.
	 */
	private volatile ChangeListener defaultChangeListener = null;

	protected EventListenerList listenerList = new EventListenerList();
	protected CumulusSession cumulusSession;
	/**
	 * Set by getFieldUIDs for asset record tables; getFieldLayout reads from it, so it must be set
	 * before editors are created or updated.
	 */
	protected RecordFieldOptions recordFieldOptions;
	protected String viewSet;

	/**
	 * True while editors are being loaded from the item. Change events fired by editors during
	 * that time are ignored, and validateCommandButtons does nothing.
	 */
	protected boolean updatingDataView = false;

	/**
	 * Both flags false gives a display-only progress dialog in which every item is decided as SAVE
	 * without waiting.
	 */
	public ItemEditor(Frame parent, boolean modal, CumulusSession cumulusSession, String viewSet, boolean editorForNewRecords, boolean editorForUpdatedRecords) {
		super(parent, modal);
		initDialog(cumulusSession, viewSet, editorForNewRecords, editorForUpdatedRecords);
	}

	public ItemEditor(Dialog parent, boolean modal, CumulusSession cumulusSession, String viewSet, boolean editorForNewRecords, boolean editorForUpdatedRecords) {
		super(parent, modal);
		initDialog(cumulusSession, viewSet, editorForNewRecords, editorForUpdatedRecords);
	}

	/**
	 * dialogMode must be filled before initComponents, because supportsEditing decides there which
	 * buttons are added.
	 */
	private void initDialog(CumulusSession cumulusSession, String viewSet, boolean editorForNewRecords, boolean editorForUpdatedRecords) {
		this.cumulusSession = cumulusSession;
		this.viewSet = viewSet;

		if (editorForNewRecords) {
			dialogMode.add(EditorMode.EDITOR_NEW_RECORDS);
		}
		if (editorForUpdatedRecords) {
			dialogMode.add(EditorMode.EDITOR_UPDATED_RECORDS);
		}

		validator = initValidator();

		initComponents();
		setTitle(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.title"));
        // Closing the window takes the same path as Cancel, so state becomes CANCELED and a
        // waiting processItem is released before the dialog is hidden.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// construct records the cancel decision and notifies listeners; finished then
				// hides the dialog once that work is done.
				SwingWorker sw = new SwingWorker() {
					public Object construct() {
						synchronized (waitObjectForUserDecision) {
							state = State.CANCELED;
							waitObjectForUserDecision.notifyAll();
						}
						fireStateChange();
						return null;
					}

					public void finished() {
						hideDialog();
					}
				};
				sw.start();
			}
		});
	}

	
	/**
	 * Build the Swing components.
	 */
	protected void initComponents() {
		Container contentPane = getContentPane();
		// Rows from top to bottom: progress diagram, breadcrumb bar, scrollable form, warnings
		// panel, button bar.
		int row = 0;

		contentPane.setLayout(new GridBagLayout());

		// The four colours and prefixes belong to added, updated, ignored and failed, in the same
		// order as the count arguments of setCount.
		diagram = new ProportionsDiagram(Color.LIGHT_GRAY,
										 bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.remaining"),
										 new Color[] { new Color(0x66, 0xCC, 0x66), new Color(0x66, 0x99, 0xCC), new Color(0xCC, 0x99, 0x66), new Color(0xB8, 0x3D, 0x3D) },
										 new String[] { bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.added"),
														bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.updated"),
														bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.ignored"),
														bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.prefix.failed")
										 });
		// Fixed height of 18 pixels; the width stretches with the dialog.
		diagram.setPreferredSize(new Dimension(10, 18));
		diagram.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
		diagram.setMinimumSize(new Dimension(0, 18));
		contentPane.add(diagram,
						new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		itemBreadcrumbBar = new ItemBreadcrumbBar(this);
		contentPane.add(itemBreadcrumbBar,
						new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		contentPanel = new JPanel(new GridBagLayout());
		// Placeholder until the first item arrives; setItemHelper removes it with
		// contentPanel.removeAll.
		contentPanel.add(new JLabel(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.warning.waitingforfirstrecord")),
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		// Horizontal scrolling is turned off, so the form must fit the width. The small preferred
		// size keeps the form from dictating the dialog size, and weighty 1.0 gives this row all
		// extra height.
		JScrollPane contentScrollPane = new JScrollPane(contentPanel,
														JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		contentScrollPane.setMinimumSize(new Dimension(20, 20));
		contentScrollPane.setPreferredSize(new Dimension(20, 20));
		contentScrollPane.setBorder(null);
		contentScrollPane.setOpaque(false);
		JScrollBar jScrollBar = contentScrollPane.getVerticalScrollBar();
		// Scrolls 16 pixels per arrow or wheel step instead of the very small default.
		jScrollBar.setUnitIncrement(16);
		contentPane.add(contentScrollPane,
						new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

		contentPane.add(createWarningsPanel(),
						new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));

		// Save and Skip start disabled; validateCommandButtons enables them once an editable item
		// is loaded.
		saveItemButton = new JButton(getSaveAction());
		saveItemButton.setEnabled(false);

		skipAssetButton = new JButton(getSkipAction());
		skipAssetButton.setEnabled(false);

		JButton cancelProcessButton = new JButton(getCancelAction());
		bulkEditorButton = new JButton(getBulkEditAction());
        metadataTemplateButton = new JButton(getMetadataTemplateAction());
		metadataTemplateButton.setEnabled(false);
		metadataTemplateButton.setFocusable(false);
		metadataTemplateButton.setMargin(new Insets(0,  0,  0,  0));

		// Buttons in order Save, Skip, Bulk prefilling, Cancel. Without any editor mode only
		// Cancel is present.
		List<JButton> buttonList = new ArrayList<JButton>();
		if (supportsEditing()) {
			buttonList.add(saveItemButton);

			if (supportsSkipping()) {
				buttonList.add(skipAssetButton);
			}

			if (supportsBulkEditing()) {
				buttonList.add(bulkEditorButton);
			}
		}
		buttonList.add(cancelProcessButton);

		JPanel buttonPanel = ComponentHelper.createButtonGroup(buttonList.toArray(new JButton[buttonList.size()]));
		if (supportsEditing()) {
			// Each insert goes to index 0, so the final order is template button, 10-pixel strut,
			// glue, then the other buttons. The glue pushes those buttons to the right.
			buttonPanel.add(Box.createHorizontalGlue(), 0);
			buttonPanel.add(Box.createHorizontalStrut(10), 0);
            buttonPanel.add(metadataTemplateButton, 0);
		}
		contentPane.add(buttonPanel,
						new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// No item is loaded yet, so currentItemHasEditor is false: every button is disabled and
		// the warnings panel is hidden.
		validateCommandButtons();
	}


	/**
	 * Save writes the editors into the item and records SAVE; the caller of processItem commits
	 * the item afterwards. The buttons are disabled first so a second click cannot act while the
	 * next item loads.
	 */
	protected AbstractAction getSaveAction() {
		return new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.save")) {
			public void actionPerformed(ActionEvent e) {
				if (supportsEditing()) {
					if (!isCanceled()) {
						saveItemButton.setEnabled(false);
						skipAssetButton.setEnabled(false);
						metadataTemplateButton.setEnabled(false);
						bulkEditorButton.setEnabled(false);
						saveEditorContentToItem();
						// Re-activates bulk prefilling for the following items if a prefill dialog
						// was ever created, even after validateCommandButtons switched it off for
						// an invalid item; otherwise it stays null.
						bulkEditDialog = bulkEditDialogInstance;
					}
				}
				// The decision is written under the lock and notifyAll wakes processItem.
				// Listeners are called after the lock is released.
				synchronized (waitObjectForUserDecision) {
					state = State.SAVE;
					waitObjectForUserDecision.notifyAll();
				}
				fireStateChange();
			}
		};
	}

	/**
	 * Skip records SKIP without copying editor content into the item, so edits to the current item
	 * are not written by this action.
	 */
	protected AbstractAction getSkipAction() {
		return new AbstractAction(getSkipButtonText()) {
			public void actionPerformed(ActionEvent e) {
				if (supportsEditing()) {
					saveItemButton.setEnabled(false);
					skipAssetButton.setEnabled(false);
					bulkEditorButton.setEnabled(false);
					metadataTemplateButton.setEnabled(false);
				}
				synchronized (waitObjectForUserDecision) {
					state = State.SKIP;
					waitObjectForUserDecision.notifyAll();
				}
				fireStateChange();
			}
		};
	}

	protected AbstractAction getCancelAction() {
		return new AbstractAction(getCancelButtonText()) {
			public void actionPerformed(ActionEvent e) {
				// Cancel uses the same background-then-hide sequence as the window-closing
				// handler.
				SwingWorker  sw = new SwingWorker () {
						public Object construct() {
							synchronized (waitObjectForUserDecision) {
								state = State.CANCELED;
								waitObjectForUserDecision.notifyAll();
							}
							fireStateChange();
							return null;
						}

						public void finished() {
							hideDialog();
						}
					};
				sw.start();
			}
		};
	}

	/**
	 * Opens the prefill dialog, created once for the current item's collection. On OK prefilling
	 * becomes active: the current item is filled, reloaded and revalidated, and it is saved at
	 * once if valid. Otherwise prefilling is switched off.
	 */
	protected AbstractAction getBulkEditAction() {
		return new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.bulkprefilling")) {
			public void actionPerformed(ActionEvent e) {
				if (bulkEditDialog == null && bulkEditDialogInstance == null) {
					bulkEditDialogInstance = new CatalogingProgressBulkPrefillingDialog(ItemEditor.this, cumulusSession, viewSet, item.getItemCollection());
				}
				bulkEditDialogInstance.showDialogAndKeepMinimumSize(new Dimension(400, 300));
				if (bulkEditDialogInstance.isDoneWithOk()) {
					bulkEditDialog = bulkEditDialogInstance;
					bulkEditDialog.fill(item);
					updateDataView();
					validateCommandButtons();
					getContentPane().validate();
					getContentPane().repaint();
					if (canSaveItem()) {
						// A null event is passed; the save action does not read its event.
						saveItemButton.getAction().actionPerformed(null);
					}
				}
				else {
					bulkEditDialog = null;
				}
			}
		};
	}


	/**
	 * Shows a popup of all metadata templates, sorted by display name in the current language.
	 * Choosing one first writes pending editor content into the item so it is not lost, then
	 * applies the template to the displayed fields and reloads the editors.
	 */
	protected AbstractAction getMetadataTemplateAction() {
        return new AbstractAction("", bundleHelper.getImageIconFromBundle("com.norridex.metadataeditor.actions.usemetadatatemplate.image", 16, 16, Image.SCALE_SMOOTH)) {
			public void actionPerformed(ActionEvent e) {
				JPopupMenu popupMenu = new JPopupMenuLong();
				CumulusSession cumulusSession = item.getCumulusSession();
				MetadataTemplateManager metadataTemplateManager = new MetadataTemplateManager(cumulusSession);
				int languageID = LanguageManager.getInstance().getCumulusLanguageID();
				// A TreeSet with this comparator keeps only one of several templates for which the
				// comparator returns zero.
				SortedSet<MetadataTemplate> metadataTemplates = new TreeSet<MetadataTemplate>(new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(languageID));
				metadataTemplates.addAll(metadataTemplateManager.getTemplates(null));
				for (final MetadataTemplate metadataTemplate : metadataTemplates) {
					popupMenu.add(new AbstractAction(metadataTemplate.getDisplayName(languageID, true)) {
						public void actionPerformed(ActionEvent e) {
							saveEditorContentToItem();
							try {
								// The template is fetched again by its ID from the manager before
								// the engine runs, instead of using the instance listed in the
								// menu.
								new MetadataTemplateEngine(metadataTemplateManager.getTemplate(metadataTemplate.getID())).processItem(item, editorInstances.keySet(), false);
								updateDataView();
								validateCommandButtons();
							}
							catch (CumulusException exception) {
								// A failing template is reported in a message box; the item keeps
								// whatever the engine had changed before the failure.
								exception.printStackTrace();
								JOptionPane.showMessageDialog(ItemEditor.this, exception.getMessage(), ItemEditor.this.getTitle(), JOptionPane.ERROR_MESSAGE);
							}
						}
					});
				}
				popupMenu.show(metadataTemplateButton, 0, metadataTemplateButton.getHeight());
			}
		};
	}


	/**
	 * True when either editor mode is set; decides whether Save, Skip, Bulk and template buttons
	 * exist and whether Save writes editor content.
	 */
	private boolean supportsEditing() {
		return dialogMode.contains(EditorMode.EDITOR_NEW_RECORDS) || dialogMode.contains(EditorMode.EDITOR_UPDATED_RECORDS);
	}

	/**
	 * Hook: subclasses return true to show the Skip button.
	 */
	protected boolean supportsSkipping() {
		return false;
	}

	/**
	 * Hook: subclasses return true to show the bulk prefilling button.
	 */
	protected boolean supportsBulkEditing() {
		return false;
	}

	/**
	 * When true, Save is enabled for a valid item without any changes; by default Save also needs
	 * hasItemChanges.
	 */
	protected boolean getInitialSaveButtonState() {
		return false;
	}
    
	protected String getCancelButtonText() {
        return bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.cancelprocess");
    }
	
	protected String getSkipButtonText() {
        return bundleHelper.getStringFromBundle("com.norridex.metadataeditor.actions.skip");
    }

	/**
	 * The default validator checks only the given fields and returns messages keyed by field UID;
	 * an empty map means valid.
	 */
	protected Validator initValidator() {
		return new Validator() {
	        public Map<GUID, String> isValid(Item item, Set<GUID> fieldsToCheck) {
	        	Map<GUID, String> result = item.validate(fieldsToCheck, null);
	        	// Also adds entries under canonical UIDs, so editors registered under either UID
	        	// find their message.
	        	patchFieldsToCanonicalGUIDs(item.getItemCollection().getLayout(), result);
	        	return result;
	        }
		};
	}


	/**
	 * Validate returns <code>GUID</code>'s of base fields. However a user editor may be
	 * showing as field either a base field or one of its language fields.
	 * This method adds the message of every base field in the result under its canonical field UID as well.
	 * 
	 * @param layout
	 * @param result
	 */
	protected void patchFieldsToCanonicalGUIDs(Layout layout, Map<GUID, String> result) {
		// Collected first and applied afterwards, because putting into result while iterating its
		// entry set would throw ConcurrentModificationException. Example: base field B with
		// canonical UID C and result {B: "required"} becomes {B: "required", C: "required"}. Every
		// key in result must have a field definition in the layout.
		Map<GUID, GUID> patch = new HashMap<GUID, GUID>();
		for (Map.Entry<GUID, String> entry : result.entrySet()) {
			FieldDefinition fieldDefinition = layout.getFieldDefinition(entry.getKey());
			if (fieldDefinition.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD) {
				patch.put(fieldDefinition.getFieldUID(), fieldDefinition.getCanonicalFieldUID());
			}
		}
		for (Map.Entry<GUID, GUID> entry : patch.entrySet()) {
			result.put(entry.getValue(), result.get(entry.getKey()));
		}
	}

	/**
	 * Does nothing while editors are being loaded. Otherwise it validates the displayed fields,
	 * sets the four buttons and refreshes the field warnings.
	 */
	protected void validateCommandButtons() {
		if (!updatingDataView) {
			if (currentItemHasEditor) {
				Map<GUID, String> invalidFields = validator.isValid(item, editorInstances.keySet());
				// Active prefilling is switched off for an invalid item, and the editors are
				// reloaded so they become editable again, because isReadOnlyDialog depends on
				// bulkEditDialog.
				if (!invalidFields.isEmpty() && bulkEditDialog != null) {
					bulkEditDialog = null;
					updateDataView();
				}
				boolean isBulkPrefilling = bulkEditDialog != null;
				// Save needs an editable item, no invalid field, no active prefilling, and either
				// the initial-state hook or recorded changes. A new root item is marked changed by
				// setRootItem, so a valid new item can be saved without edits.
				saveItemButton.setEnabled(currentItemHasEditor && invalidFields.isEmpty() && !isBulkPrefilling && (getInitialSaveButtonState() || hasItemChanges()));
				skipAssetButton.setEnabled(!isBulkPrefilling);
				bulkEditorButton.setEnabled(!isBulkPrefilling);
				metadataTemplateButton.setEnabled(!isBulkPrefilling);
				setFieldWarnings(invalidFields);
			}
			else {
				saveItemButton.setEnabled(false);
				skipAssetButton.setEnabled(false);
				bulkEditorButton.setEnabled(false);
				metadataTemplateButton.setEnabled(false);
				setFieldWarnings(null);
			}
		}
	}


	private void updateState() {
		// The mode is chosen from the root item even while a nested row is shown: ID -1 needs
		// EDITOR_NEW_RECORDS, any other ID needs EDITOR_UPDATED_RECORDS.
		boolean currentItemHasEditorLocal = dialogMode.contains(rootItem.getID() == -1 ? EditorMode.EDITOR_NEW_RECORDS : EditorMode.EDITOR_UPDATED_RECORDS);
		currentItemHasEditor = currentItemHasEditorLocal;
		synchronized (waitObjectForUserDecision) {
			if (state != State.CANCELED) {
				// A root item without an editor is decided as SAVE at once, so processItem returns
				// without waiting. A cancel that has already happened stays in effect.
				state = currentItemHasEditorLocal ? State.UNDECIDED : State.SAVE;
			}
		}
		fireStateChange();
	}


	public State getState() {
		State result = State.UNDECIDED;
		synchronized (waitObjectForUserDecision) {
			result = state;
		}
		return result;
	}
	
	/**
	 * Runs the validator only; unlike validateCommandButtons it ignores changes and prefilling.
	 */
	private boolean canSaveItem() {
		if (currentItemHasEditor) {
			Map<GUID, String> invalidFields = validator.isValid(item, editorInstances.keySet());
			return currentItemHasEditor && invalidFields.isEmpty();
		}
		return false;
	}

	public boolean isCanceled() {
		boolean result = false;
		synchronized (waitObjectForUserDecision) {
			result = state == State.CANCELED;
		}
		return result;
	}

	/**
	 * Commits through the item managers only when the current item passes validation; nothing is
	 * saved for an item without an editor.
	 */
	public void save() {
		if (canSaveItem()) {
			itemManagerManager.save();
		}
	}

	/**
	 * Each editor writes its value into the current item. An exception from one field is printed
	 * and the loop continues with the remaining editors.
	 */
	private void saveEditorContentToItem() {
		Layout layout = item.getItemCollection().getLayout();
		for (Map.Entry<GUID, Editor> entry : editorInstances.entrySet()) {
			try {
				GUID guid = entry.getKey();
				Editor editor = entry.getValue();
				FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
				editor.saveEditorComponent(fieldDefinition, item);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Starts bulk prefilling before items are processed. The title is applied only when the
	 * prefill dialog is created here. Returns true and shows this dialog when the user confirms
	 * with OK.
	 */
	public boolean showBulkEditorDialog(String bulkEditDialogTitle, ItemCollection itemCollection) {
		if (bulkEditDialog == null && bulkEditDialogInstance == null) {
			bulkEditDialogInstance = new CatalogingProgressBulkPrefillingDialog(ItemEditor.this, cumulusSession, viewSet, itemCollection);
			bulkEditDialogInstance.setTitle(bulkEditDialogTitle);
		}
		bulkEditDialogInstance.showDialogAndKeepMinimumSize(new Dimension(400, 300));
		if (bulkEditDialogInstance.isDoneWithOk()) {
			bulkEditDialog = bulkEditDialogInstance;
			showDialogOnEventThread();
			return true;
		}
		bulkEditDialog = null;
		return false;
	}

	/**
	 * Shown later on the event dispatch thread with a minimum size of 400x300, then brought to the
	 * front.
	 */
	public void showDialogOnEventThread() {
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				showDialogAndKeepMinimumSize(new Dimension(400, 300));
				toFront();
			}
		});
	}

	/**
	 * Runs the cleanup on the event dispatch thread and makes the calling thread wait until it has
	 * finished. The prefill dialog is released there, so a later bulk request creates a new one.
	 */
	public void hideDialog() {
	    Runnable runnable = new Runnable() {
            public void run() {
                if (bulkEditDialogInstance != null) {
                    bulkEditDialogInstance.cleanup();
                    bulkEditDialogInstance = null;
                }
                dialogDone(null);
            }
        };
        FutureTask<?> futureTask = new FutureTask<Object>(runnable, null);
        ComponentHelper.invokeLaterOnEventDispatchThread(futureTask);
        try {
            futureTask.get();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Entry point for the worker thread that feeds items. It returns CANCELED at once after a
	 * cancel; otherwise it shows the item, then waits for the user's decision or for the SAVE set
	 * by updateState.
	 */
	public State processItem(final Item item) {
		State resultingState = State.CANCELED;
		if (!isCanceled()) {
			Runnable runnable = new Runnable() {
                    public void run() {
                        setRootItem(item);
                    }
                };
            FutureTask<?> futureTask = new FutureTask<Object>(runnable, null); 
            ComponentHelper.invokeLaterOnEventDispatchThread(futureTask);
            // Waits until setRootItem has run on the event dispatch thread. If it throws, CANCELED
            // is returned without waiting for a decision; an interrupt is only printed.
            try {
				futureTask.get();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (ExecutionException e) {
				e.printStackTrace();
				return resultingState;
			}
			synchronized (waitObjectForUserDecision) {
				// The loop ends as soon as state is anything but UNDECIDED. The timed wait
				// rechecks once a second, and interrupts are swallowed, so only a decision ends
				// the loop.
				while (state == State.UNDECIDED && state != State.CANCELED) {
					try {
						waitObjectForUserDecision.wait(1000);
					}
					catch (InterruptedException e) {
					}
				}
				resultingState = state;
			}
		}
		return resultingState;
	}

	/**
	 * Posted to the event dispatch thread, so it may be called from the worker. All five counts
	 * zero hides the bar; for example (10, 3, 1, 0, 0) shows it with 3 added and 1 updated out of
	 * 10.
	 */
	public void setCount(final int maximumCount, final int added, final int updated, final int ignored, final int failed) {
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
			public void run() {
				if (maximumCount == 0 && added == 0 && updated == 0 && ignored == 0 && failed == 0) {
					diagram.setVisible(false);
				}
				else {
					diagram.setVisible(true);
					diagram.setValues(maximumCount, added, updated, ignored, failed);
					diagram.repaint();
				}
			}
		});
	}

	/**
	 * Builds a three-column grid: field label with warning icon, optional middle component, and
	 * editor. Entries without a field definition in the layout are separators that become
	 * collapsible group headers across all columns. Fields that follow a header join its group
	 * until the next header.
	 */
	protected JPanel createDataView(Layout layout) {
		// The session is taken from the layout because getFieldUIDs reads view-set preferences
		// through it.
		cumulusSession = layout.getCumulusSession();
		Set<GUID> availableFields = layout.getFieldUIDs(true);
		Set<GUID> allowedFields = getAllowedFieldUIDs(layout);
		if (allowedFields != null) {
			availableFields.retainAll(allowedFields);
		}
		String tableName = layout.getTableName();
		// Returns field and separator UIDs in view order; only layout fields that pass the
		// allowed-field hook are kept.
		List<GUID> fieldUIDs = getFieldUIDs(tableName, availableFields, layout);
		JPanel content = new JPanel(new GridBagLayout());
		Map<GUID, Set<JComponent>> componentsOfGroup = new HashMap<GUID, Set<JComponent>>();
		Set<JComponent> currentGroupComponents = null; 
		GUID currentGroupUID = null;
		int row = 0;
		boolean showFieldNames = showFieldName();
		for (final GUID guid : fieldUIDs) {
			if (layout.hasFieldDefinition(guid)) {
				FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
				EditorProvider editorProvider = editorRegistry.getEditorProvider(fieldDefinition.getFieldType(), fieldDefinition.getValueInterpretation());
				if (editorProvider != null) {
					JPanel labelPanel = null;
					GridBagConstraints fieldNameConstraints = null;
					RecordField fieldLayout = getFieldLayout(guid);
					Editor editor = editorProvider.createEditor();
					// Every editor gets the same listener instance from createChangeListener.
					JComponent editorComponent = editor.getEditorComponent(fieldDefinition, viewSet, fieldLayout, this, createChangeListener(fieldDefinition));
					// The editor's left inset is 10 pixels when labels are shown and 0 otherwise;
					// the fill mode comes from the editor.
					GridBagConstraints editorConstraints = new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, editor.getEditorFillMode(), new Insets(2, showFieldNames ? 10 : 0, 0, 5), 0, 0);
					if (showFieldNames) {
						JLabel fieldNameLabel = new EnhancedLabel(fieldDefinition.getName() + ':');
						JLabel iconLabel = new JLabel((Icon)null);
						labelPanel = new JPanel(new BorderLayout());
						labelPanel.add(fieldNameLabel, BorderLayout.WEST);
						labelPanel.add(iconLabel, BorderLayout.EAST);
						ComponentHelper.applyFontOptions(fieldLayout, fieldNameLabel);
						fieldNameConstraints = new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 0), 0, 0);
						labelInstances.put(guid, new LabelDescriptor(iconLabel, fieldNameLabel));
					}
					// An editor may return no component; an empty label then keeps the row in the
					// grid.
					if (editorComponent == null) {
						editorComponent = new JLabel("");
					}
					if (showFieldNames) {
						// The editor's offset moves the label down to line up with the editor's
						// first line.
						fieldNameConstraints.insets.top += editor.getFieldNameTopOffset();
						content.add(labelPanel, fieldNameConstraints);
						if (currentGroupComponents != null) {
							currentGroupComponents.add(labelPanel);
						}
					}

					// Editor-supplied insets are added on top of the default editor insets instead
					// of replacing them.
					Insets editorInsets = editor.getAdditionalEditorInsets();
					if (editorInsets != null) {
						editorConstraints.insets.top += editorInsets.top;
						editorConstraints.insets.left += editorInsets.left;
						editorConstraints.insets.bottom += editorInsets.bottom;
						editorConstraints.insets.right += editorInsets.right;
					}
					JComponent middleColumnComponent = null;
					if (supportsMiddleColumn(fieldDefinition)) {
						middleColumnComponent = getMiddleColumn(guid, fieldDefinition, editor, editorComponent);
					}
					else {
						String description = fieldDefinition.getDescription();
						if (!Str.isEmpty(description)) {
							JLabel fieldDescriptionLabel = new JLabel();
							fieldDescriptionLabel.setToolTipText(description);
							fieldDescriptionLabel.setIcon(FIELD_INFO_ICON);
							middleColumnComponent = fieldDescriptionLabel;
						}
					}
					if (middleColumnComponent != null) {
						// Cloned so the editor's constraints stay unchanged; the middle column
						// gets no extra width and no fill.
						GridBagConstraints constraints = (GridBagConstraints)editorConstraints.clone();
						constraints.gridx = 1;
						constraints.weightx = 0.0;
						constraints.fill = GridBagConstraints.NONE;
						content.add(middleColumnComponent, constraints);
						if (currentGroupComponents != null) {
							currentGroupComponents.add(middleColumnComponent);
						}
					}
					content.add(editorComponent, editorConstraints);
					if (currentGroupComponents != null) {
						currentGroupComponents.add(editorComponent);
					}
					// Registration order is display order, and it drives saving, updating and
					// validation.
					editorInstances.put(guid, editor);

					if (currentGroupUID != null) {
						fieldUIDToGroupMap.put(guid, currentGroupUID);
					}

					row++;
				}
			}
			else {
				// Separator branch: a new group starts, and its component set is filled by the
				// field rows that follow until the next separator.
				currentGroupUID = guid;
				currentGroupComponents = new HashSet<JComponent>();
				componentsOfGroup.put(guid, currentGroupComponents);
				RecordField fieldLayout = getFieldLayout(guid);
				// The header uses the separator name in the session language and starts with an
				// expanded arrow in the field's font colour.
				final EnhancedLabel fieldNameLabel = new EnhancedLabel(fieldLayout.getFieldName(cumulusSession.getLanguageID()), new ArrowIcon(ArrowIcon.Direction.EXPANDED, new Color(fieldLayout.getFont().getColor())), 10) {
					final Color lightColor = UIManager.getColor("controlShadow");
					final Color darkColor = UIManager.getColor("controlDkShadow");
					// Two brighten steps give the 1-pixel highlight line along the top edge.
					final Color evenLighterColor = lightColor.brighter().brighter();

                    // Fills the clip area with a vertical gradient, draws the top highlight, then
                    // lets the label paint its text and icon on top. The label is made non-opaque
                    // so its own background does not cover the gradient.
                    protected void paintComponent(Graphics g) {
						Graphics2D g2d = (Graphics2D)g.create();
						Rectangle bounds = g.getClipBounds();
                        int width = getWidth();
                        int height = getHeight();
                        g2d.setPaint(new GradientPaint(0, 0, lightColor, 0, height, darkColor));
						g2d.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
						g2d.setPaintMode();
                        g2d.setColor(evenLighterColor);
                        g2d.fillRect(0, 0, width, 1);
                        g2d.dispose();

						super.paintComponent(g);
                    }
                };

				ComponentHelper.applyFontOptions(fieldLayout, fieldNameLabel);
				fieldNameLabel.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						ArrowIcon arrowIcon = (ArrowIcon)fieldNameLabel.getIcon();
						// A collapsed group becomes expanded and its components are shown; an
						// expanded group becomes collapsed and they are hidden.
						boolean isCollapsed = arrowIcon.getDirection() == ArrowIcon.Direction.COLLAPSED;
						arrowIcon.setDirection(isCollapsed ? ArrowIcon.Direction.EXPANDED : ArrowIcon.Direction.COLLAPSED);
						fieldNameLabel.repaint();
						Set<JComponent> components = componentsOfGroup.get(guid);
						if (components != null) {
							for (JComponent component : components) {
								component.setVisible(isCollapsed);
							}
						}
					}
				});
				fieldNameLabel.setOpaque(false);
				groupInstances.put(guid, fieldNameLabel);
				// The header spans all three columns and takes a row of its own.
				content.add(fieldNameLabel, new GridBagConstraints(0, row++, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
		}
		// With no rows at all, a message is shown instead. Otherwise glue with weighty 1.0 pushes
		// the rows to the top.
		if (content.getComponentCount() == 0) {
			content.add(new JLabel(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.progress.warning.noviewsetorfieldsinviewset")),
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		else {
			content.add(Box.createVerticalGlue(),
						new GridBagConstraints(0, row++, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		return content;
	}

	/**
	 * Hook: null means every field of the layout may be shown; a set limits the form to those
	 * UIDs.
	 */
	protected Set<GUID> getAllowedFieldUIDs(Layout layout) {
		return null;
	}

	public RecordFieldOptions getRecordFieldOptions() {
		return recordFieldOptions;
	}

	/**
	 * The flag makes editors' change events and validateCommandButtons do nothing while values
	 * load. Read-only is computed once for all fields.
	 */
	protected void updateDataView() {
		updatingDataView = true;

		boolean readOnlyDialog = isReadOnlyDialog();
		Layout layout = item.getItemCollection().getLayout();

		for (Map.Entry<GUID, Editor> entry : editorInstances.entrySet()) {
			updateDataViewForSingleField(item, readOnlyDialog, layout, entry.getKey(), entry.getValue());
		}

		updatingDataView = false;
	}

	/**
	 * A field is read-only when the whole dialog is, or when the subclass hook marks it.
	 */
	protected void updateDataViewForSingleField(Item item, boolean readOnlyDialog, Layout layout, GUID guid, Editor editor) {
		RecordField fieldLayout = getFieldLayout(guid);
		FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
		editor.updateEditorComponent(fieldDefinition, fieldLayout, item, readOnlyDialog || isReadOnlyField(guid));
	}


	/**
	 * Drops all editor bookkeeping and item references once the dialog is done.
	 */
	@Override
	protected void cleanupDialog() {
		super.cleanupDialog();
		clearUIComponents();
		cumulusSession = null;
		recordFieldOptions = null;
		rootItem = null;
		item = null;
	}

	/**
	 * Only the maps are cleared; removing components from the panel is left to the caller, as
	 * setItemHelper does.
	 */
	protected void clearUIComponents() {
		editorInstances.clear();
		labelInstances.clear();
		groupInstances.clear();
		fieldUIDToGroupMap.clear();
	}

	/**
	 * Hook: true makes createDataView ask getMiddleColumn for this field instead of showing the
	 * description icon.
	 */
	protected boolean supportsMiddleColumn(FieldDefinition fieldDefinition) {
		return false;
	}

	protected JComponent getMiddleColumn(GUID virtualFieldUID, FieldDefinition fieldDefinition, Editor editor, JComponent editorComponent) {
		return null;
	}

	/**
	 * The panel lists validation messages for displayed fields and is hidden while there are none.
	 * Clicking an entry brings the field into view and focuses its editor.
	 */
	protected JPanel createWarningsPanel() {
		mandatoryFieldWarningsPanel = new JPanel(new GridBagLayout());
		JLabel label = new JLabel(bundleHelper.getStringFromBundle("com.norridex.metadataeditor.validation.mandatoryfields.title"),
								  FIELD_WARNING_ICON, SwingConstants.LEFT);
		// Places the title text to the left of the warning icon.
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		mandatoryFieldWarningsPanel.add(ComponentHelper.createSeparator(label),
										new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		listOfWarnings = new JList(new DefaultListModel());
		listOfWarnings.setVisibleRowCount(5);
		listOfWarnings.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object value = listOfWarnings.getSelectedValue();
				if (value instanceof WarningEntry) {
					WarningEntry warningEntry = (WarningEntry)value;
					GUID guid = warningEntry.getGuid();
					final LabelDescriptor labelToShow = labelInstances.get(guid);
					if (labelToShow != null) {
						final JLabel textLabel = labelToShow.getTextLabel();
						// A hidden label means its group is collapsed. Calling the header's mouse
						// listeners directly with a synthetic click expands the group through its
						// normal toggle.
						if (!textLabel.isShowing()) {
							GUID groupUID = fieldUIDToGroupMap.get(guid);
							if (groupUID != null) {
								JLabel groupLabel = groupInstances.get(groupUID);
								if (groupLabel != null) {
									// expand the collapsed group that contains the field
									MouseEvent click = new MouseEvent(ItemEditor.this, 1, System.currentTimeMillis(), 0, 5, 5, 1, false);
									for (MouseListener listener : groupLabel.getListeners(MouseListener.class)) {
										listener.mouseClicked(click);
									}
								}
							}
						}
						Container container = textLabel.getParent();
						if (container instanceof JComponent) {
							JComponent jComponent = (JComponent)container;
							// The label's bounds are relative to its parent label panel, so the
							// scroll request starts from that panel.
							jComponent.scrollRectToVisible(textLabel.getBounds());
						}
						Editor editor = editorInstances.get(guid);
						if (editor != null) {
							editor.requestFocusInWindow();
						}
					}
				}
			}
		});
		listOfWarnings.setOpaque(false);
		// Matches the panel background so the list blends in while being non-opaque.
		listOfWarnings.setBackground(mandatoryFieldWarningsPanel.getBackground());
		JScrollPane scrollPane = new JScrollPane(listOfWarnings, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		mandatoryFieldWarningsPanel.add(scrollPane,
										new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
		return mandatoryFieldWarningsPanel;
	}

	/**
	 * Returns one listener shared by all editors, created once with double-checked locking; the
	 * field definition argument does not select a different listener.
	 */
	protected ChangeListener createChangeListener(FieldDefinition fieldDefinition) {
		if (defaultChangeListener == null) {
			synchronized (this) {
				if (defaultChangeListener == null) {
					defaultChangeListener = new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							// Ignores events caused by updateDataView. Otherwise it writes every
							// editor into the item, records the change with the right manager, and
							// revalidates.
							if (!updatingDataView) {
								saveEditorContentToItem();
								String currentTableName = item.getItemCollection().getTableName();
								int lastSeparatorIndex = currentTableName.lastIndexOf('/');
								// A slash marks a subtable row: the text after the last slash is
								// parsed as the UID of the parent's field holding the row, and the
								// row is registered as edited with the parent item's manager. A
								// table name without a slash marks the root as changed.
								if (lastSeparatorIndex > -1) {
									GUID fieldUID = new GUID(currentTableName.substring(lastSeparatorIndex + 1));
									itemManagerManager.findItemManager(itemManagerManager.findItemManager(item).getParentItemWrapper().getItem()).addEditedItem(fieldUID, item);
								}
								else {
									itemManagerManager.findItemManager(rootItem).setItemChanged();
								}
								validateCommandButtons();
							}
						}
					};
				}
			}
		}
		return defaultChangeListener;
	}

	/**
	 * Hook: true shows the field read-only even when the item is editable.
	 */
	protected boolean isReadOnlyField(GUID guid) {
		return false;
	}

	/**
	 * Passing null clears every field icon and hides the panel. Invalid fields without a label get
	 * no icon or list entry but still block Save through validateCommandButtons.
	 */
	protected void setFieldWarnings(Map<GUID, String> invalidFields) {
		for (Map.Entry<GUID, LabelDescriptor> entry : labelInstances.entrySet()) {
			GUID guid = entry.getKey();
			LabelDescriptor labelDescriptor = entry.getValue();
			JLabel iconLabel = labelDescriptor.getIconLabel();
			if (invalidFields != null && invalidFields.containsKey(guid)) {
				iconLabel.setIcon(FIELD_WARNING_ICON);
				iconLabel.setToolTipText(invalidFields.get(guid));
			}
			else {
				iconLabel.setIcon(null);
				iconLabel.setToolTipText(null);
			}
		}

		if (mandatoryFieldWarningsPanel != null) {
			boolean showWarningsPanel = invalidFields != null && !invalidFields.isEmpty();
			mandatoryFieldWarningsPanel.setVisible(showWarningsPanel);
			if (showWarningsPanel) {
				DefaultListModel listModel = (DefaultListModel)listOfWarnings.getModel();
				listModel.removeAllElements();
				// The copy of the label keys keeps display order. For example, displayed fields A,
				// B, C with invalid {C, A} are listed as A then C.
				Set<GUID> fieldsWithWarnings = new LinkedHashSet<GUID>(labelInstances.keySet());
				fieldsWithWarnings.retainAll(invalidFields.keySet());
				for (GUID guid : fieldsWithWarnings) {
					listModel.addElement(new WarningEntry(guid, invalidFields.get(guid)));
				}
			}
			// The parent is invalidated and repainted so the layout reacts to the panel's
			// visibility change.
			mandatoryFieldWarningsPanel.getParent().invalidate();
			mandatoryFieldWarningsPanel.getParent().repaint();
		}
	}


	/**
	 * Read-only when the root item has no editor mode or bulk prefilling is active.
	 */
	protected boolean isReadOnlyDialog() {
		return !currentItemHasEditor || bulkEditDialog != null;
	}

	/**
	 * Needs recordFieldOptions from getFieldUIDs. When a language field was swapped in, the lookup
	 * falls back to the UID listed in the view set.
	 */
	protected RecordField getFieldLayout(GUID guid) {
		RecordFieldList fieldList = recordFieldOptions.getRecordFieldList();
		RecordField result = fieldList.getRecordField(guid.toString());
		if (result == null) {
			GUID alternateUID = dynamiclySwitchedLanguages.get(guid);
			if (alternateUID != null) {
				result = fieldList.getRecordField(alternateUID.toString());
			}
		}
		return result;
	}

	protected boolean showFieldName() {
		return true;
	}

	/**
	 * Asset record and category tables read the named view set; any other table name gives an
	 * empty list, and so an empty form. Separators are kept even though they are not allowed
	 * fields, so groups survive the filtering.
	 */
	protected List<GUID> getFieldUIDs(String tableName, Set<GUID> allowedFieldUIDs, Layout layout) {
		List<GUID> fieldUIDs = new ArrayList<GUID>();
		if (tableName.startsWith("AssetRecords")) {
			RecordViewList recordViewList = null;
			RecordViewSet viewSet = cumulusSession.getPreferences().getRecordViewSet(this.viewSet);
			if (viewSet != null) {
				// A name exactly equal to the prefix is the main table; a longer name is a
				// subtable and uses its own table entry in the view set.
				if (tableName.length() == "AssetRecords".length()) {
					recordViewList = viewSet.getRecordViewList();
				}
				else {
					recordViewList = viewSet.getRecordViewSetTableList().createRecordViewSetTable(tableName, tableName).getRecordViewList();
				}
				// Field options come from the view at index 0 of the InfoWindow record views.
				recordFieldOptions = recordViewList.createRecordView("com.norridex.recordviewsets.views.InfoWindow", 0).getRecordFieldOptions();
				boolean useDynamicLanguageSwitch = recordFieldOptions.getAllowDynamicLanguageSwitchForFieldsSupportingMultipleLanguages();
				RecordFieldList fieldList = recordFieldOptions.getRecordFieldList();
				List<GUID> recordFieldUIDs = fieldList.getRecordFieldUIDs();
				for(GUID recordFieldUID : recordFieldUIDs) {
					if (allowedFieldUIDs.contains(recordFieldUID)) {
						if (useDynamicLanguageSwitch) {
							FieldDefinition fieldDefinition = layout.getFieldDefinition(recordFieldUID);
							if (fieldDefinition != null) {
								if (fieldDefinition.getMultipleLanguagesFieldType() != MultipleLanguagesFieldType.NO_MULTIPLE_LANGUAGE) {
									int currentLanguage = PlatformUtils.getDynamicFieldValueLanguage();
									// With dynamic switching, a language field whose language
									// differs from the current dynamic language is replaced by the
									// sibling field for that language, but only when the layout
									// defines it. The original UID is recorded for getFieldLayout.
									if (fieldDefinition.getMultipleLanguagesFieldLanguage() != currentLanguage) {
										GUID baseFieldUID = fieldDefinition.getMultipleLanguagesBaseFieldGUID();
										GUID wantedFieldUIDForLanguage = baseFieldUID.createLanguageFieldGUID(currentLanguage);
										if (layout.hasFieldDefinition(wantedFieldUIDForLanguage)) {
											dynamiclySwitchedLanguages.put(wantedFieldUIDForLanguage, recordFieldUID);
											recordFieldUID = wantedFieldUIDForLanguage;
										}
									}
								}
							}
						}
						fieldUIDs.add(recordFieldUID);
					}
					else {
						// A UID that is not allowed is still looked up in the field list, which
						// must hold an entry for it.
						RecordField recordField = fieldList.getRecordField(recordFieldUID.toString());
						if (recordField.isSeparator()) {
							fieldUIDs.add(recordFieldUID);
						}
					}
				}
			}
		}
		else if (tableName.startsWith("Categories")) {
			CategoryFieldList categoryFieldList = null;
			CategoryViewSet viewSet = cumulusSession.getPreferences().getCategoryViewSet(this.viewSet);
			if (viewSet != null) {
				if (tableName.length() == "Categories".length()) {
					categoryFieldList = viewSet.getCategoryFieldList();
				}
				else {
					// Category tables have no language switching and do not set
					// recordFieldOptions.
					categoryFieldList = viewSet.getCategoryViewSetTableList().createCategoryViewSetTable(tableName, "").getCategoryFieldList();
				}
				List<GUID> categoryFieldUIDs = categoryFieldList.getCategoryFieldUIDs();
				for (GUID categoryFieldUID : categoryFieldUIDs) {
					if (allowedFieldUIDs.contains(categoryFieldUID)) {
						fieldUIDs.add(categoryFieldUID);
					}
					else {
						RecordField recordField = categoryFieldList.getCategoryField(categoryFieldUID.toString());
						if (recordField.isSeparator()) {
							fieldUIDs.add(categoryFieldUID);
						}
					}
				}
			}
		}
		return fieldUIDs;
	}


	/**
	 * Returns the number of rows in a subtable of the current {@link Item} given by the
	 * field attribute of the corresponding relational subfield. So the starting point to
	 * retrieve the number of rows is always the parent field.
	 *
	 * @param fieldUID The uniqueId of the parent field
	 * @return The number of rows
	 */
	public int getRowCount(GUID fieldUID) {
		// Returns 0 when no item is shown, no UID is given, or the item has no manager.
		if (item != null && fieldUID != null) {
			ItemManager itemManager = itemManagerManager.findItemManager(item);
			if (itemManager != null) {
				return itemManager.getRowCount(fieldUID);
			}
		}
		return 0;
	}


	/**
	 * Returns the {@link Item} a the specified <code>row</code> in the subtable relations-subfield
	 * given by <code>fieldUID</code>. This asoociation between Item and the item at the given row
	 * is managed by an internal instance of the {@link ItemManager} class. The state of the item
	 * changes between row changes of the user and this class.
	 *
	 * @param fieldUID The field attribute of the relational subfield
	 * @param row The row number starting from 0
	 * @return The new {@link Item}
	 */
	public Item getTableItem(GUID fieldUID, int row) {
		// Rows come from the current item's manager, which must exist.
		return itemManagerManager.findItemManager(item).getTableItem(fieldUID, row);
	}


	/**
	 * Tell the item-subtable to be sorted by the given list of {@link SortFieldDescriptor}
	 * instances.
	 *
	 * @param fieldUID The field attribute of the subtable to be sorted
	 * @param sortFieldDescriptors The list of {@link SortFieldDescriptor} instances.
	 */
	public void setSubTableSorting(GUID fieldUID, List<SortFieldDescriptor> sortFieldDescriptors) {
		itemManagerManager.findItemManager(item).setSubTableSorting(fieldUID, sortFieldDescriptors);
	}

	/**
	 * Counts changes across every tracked manager, root and nested.
	 */
	protected boolean hasItemChanges() {
		return itemManagerManager.hasChanges();
	}



	public void addStateChangeListener(StateChangeListener stateChangeListener) {
		listenerList.add(StateChangeListener.class, stateChangeListener);
	}

	public void removeStateChangeListener(StateChangeListener stateChangeListener) {
		listenerList.remove(StateChangeListener.class, stateChangeListener);
	}


	/**
	 * The listener list stores class and listener in pairs; walking backwards two at a time
	 * notifies the newest listener first. Listeners run on the thread that changed the state.
	 */
	protected void fireStateChange() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == StateChangeListener.class) {
				((StateChangeListener)listeners[i + 1]).stateChanged();
			}
		}
	}


	/**
	 * A new item (ID -1) is marked changed at once so Save can be enabled without edits.
	 */
	public void setRootItem(Item item) {
		setItemHelper(item, true);
		if (item.getID() == -1) {
			itemManagerManager.findItemManager(item).setItemChanged();			
		}
	}


	/**
	 * The row is created by the current item's manager, and the editor then moves to it.
	 */
	public void createItem(GUID fieldUID) {
		Item parentItem = item;
		ItemManager itemManager = itemManagerManager.findItemManager(parentItem);
		Item createdItem = itemManager.createItem(fieldUID);
		setItem(createdItem);
		validateCommandButtons();
	}


	/**
	 * The row is removed through the current item's manager, which must exist, and the buttons are
	 * re-evaluated.
	 */
	public void deleteItem(GUID fieldUID, Item item) {
		itemManagerManager.findItemManager(this.item).deleteItem(fieldUID, item);
		validateCommandButtons();
	}


	/**
	 * Items outside the root's table are ignored. A manager linked to the current item is
	 * registered only when the new table is exactly one level deeper: from table T, an item in T/F
	 * is registered, one in T/F/G is not.
	 */
	public void setItem(final Item item) {
		if (rootItem != null) {
			String itemTableName = item.getItemCollection().getTableName();
			String rootItemTableName = rootItem.getItemCollection().getTableName();
			if (itemTableName.startsWith(rootItemTableName)) {
				Item parentItem = this.item;
				String oldItemTableName = parentItem.getItemCollection().getTableName();
				if (itemTableName.startsWith(oldItemTableName) && itemTableName.length() > oldItemTableName.length() && itemTableName.substring(oldItemTableName.length() + 1).indexOf('/') == -1) {
					itemManagerManager.getItemManager(item, parentItem);
				}
				setItemHelper(item, false);
			}
		}
	}

	
	/**
	 * Rebuilds the form when it has no editors yet or when catalog or table differ. A layout
	 * without displayable fields is therefore rebuilt for every item.
	 */
	private void setItemHelper(final Item item, final boolean isRootItem) {
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
                public void run() {
					if (editorInstances.isEmpty()
						|| (ItemEditor.this.item != null && (ItemEditor.this.item.getCatalogID() != item.getCatalogID() || !ItemEditor.this.item.getItemCollection().getTableName().equals(item.getItemCollection().getTableName())))) {
						contentPanel.removeAll();
						clearUIComponents();
						contentPanel.add(createDataView(item.getItemCollection().getLayout()),
										 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					if (bulkEditDialog != null) {
						bulkEditDialog.fill(item);
					}

					// A new root resets every manager; a nested item is linked to the item shown
					// before it.
					if (isRootItem) {
						itemManagerManager.clear();
						itemManagerManager.getItemManager(item, null);
						rootItem = item;
					}
					else {
						itemManagerManager.getItemManager(item, ItemEditor.this.item);
					}
					ItemEditor.this.item = item;

					// updateState must run before updateDataView and validateCommandButtons,
					// because both depend on currentItemHasEditor.
					updateState();
					updateDataView();
					itemBreadcrumbBar.setItem(item);
					validateCommandButtons();
					getContentPane().validate();
					getContentPane().repaint();
					// With active prefilling, a valid item is saved by a simulated click. It is
					// posted once more so the click runs after this update has finished.
					if (bulkEditDialog != null && canSaveItem()) {
						SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									saveItemButton.getAction().actionPerformed(null);
								}
							});
					}
				}
			}, true);
	}


	/**
	 * Collects the given {@link Item} and its parent items into <code>hierarchy</code>,
	 * the outermost parent first.
	 *
	 * @param item The current item to be prepared for the hierarchy
	 * @param hierarchy The resulting hierarchy of Items
	 */
	public void getItemHierarchy(Item item, List<Item> hierarchy) {
		// Each step adds the item at the front and moves to its parent while the table name
		// contains a slash. A row in T/F whose parent is the root in T gives [root, row].
		if (item != null) {
			hierarchy.add(0, item);
			ItemCollection itemCollection = item.getItemCollection();
			String tableName = itemCollection.getTableName();
			int tableNameSeparatorIndex = tableName.lastIndexOf('/');
			if (tableNameSeparatorIndex > -1) {
				getItemHierarchy(itemManagerManager.findItemManager(item).getParentItemWrapper().getItem(), hierarchy);
			}
		}
	}
}
