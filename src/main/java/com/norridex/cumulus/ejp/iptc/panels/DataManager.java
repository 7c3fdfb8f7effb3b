/*
 * Binds Swing editors (text components, GenericComponents and DateChoosers) to field GUIDs, fills
 * them from one Item or from the merged values of a multi-item selection, tracks user edits and
 * writes them back. The constructor caches the layouts' field definitions and subscribes to
 * Application selection events. Callers then register components, and initializeComponents or the
 * navigation methods call resetInternal. resetInternal sets inReset, so the document and change
 * events its own setText calls raise are not counted as edits. Listener callbacks go through
 * hasChanged, which fills changedComponents and fires ChangeEvents. saveChanges then runs
 * saveRecord per item using the shared item, changedComponents, multipleValues and mandatoryFields
 * state.
 */
package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.BackgroundLabel;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ejp.iptc.IPTCWindow;
import com.norridex.cumulus.ejp.iptc.widgets.DateChooser;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;
import com.norridex.cumulus.prefs.MetadataTemplateEntryList;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.Pane;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * DataManager is connected to an IPTCWindow (used for updating the UI), the Application (used for catching user
 * selection events) and a MultiItemPane (showing the current selection).
 * Whenever the selection of the user changes, this DataManager:<br>
 * - asks if the user wants to save changes if applicable<br>
 * - switches to the newly selected pane<br>
 * - copies the value from the Item(s) to all components<br>
 * If the components' content is changed by the user, then this DataManager:<br>
 * - notifies all registered listeners<br>
 * - registers the components that need to be saved<br>
 * If the user explicitly requests to save changes, then all changed components are saved.
 * <p>
 * Changes made to the components while they are being reset are not tracked.
 */
public class DataManager
{
	/**
	 * Field identifiers used as map keys when components are registered and matched by equals
	 * against template entry UIDs. A GUID missing from an item's layout leaves its text component
	 * disabled with the field-missing background text.
	 */
	public static final GUID FID_OBJECT_NAME 					= new GUID(0xaf4b2e3d, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_HEADLINE 						= new GUID(0xaf4b2e36, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_BYLINE 						= new GUID(0xaf4b2e39, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_CAPTION 						= new GUID(0xaf4b2e34, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_SPECIAL_INSTRUCTIONS 			= new GUID(0xaf4b2e37, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_CREDITS 						= new GUID(0xaf4b2e3b, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_SOURCE 						= new GUID(0xaf4b2e3c, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_COPYRIGHT 						= new GUID(0xaf4b2e2c, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_BYLINE_TITLE 					= new GUID(0xaf4b2e3a, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_CAPTION_WRITER 				= new GUID(0xaf4b2e35, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_IPTC_CATEGORY 					= new GUID(0x24ce5040, 0xe5f4, 0x11d3, 0x90, 0x0e, 0x00, 0x80, 0xad, 0x80, 0xc5, 0x56);
	public static final GUID FID_KEYWORDS 						= new GUID(0x9a82b761, 0xd5a0, 0x11d4, 0xb4, 0xe4, 0x00, 0x50, 0xba, 0xeb, 0xa6, 0xc7);
	public static final GUID FID_SUPPLEMENTAL_CATEGORIES 		= new GUID(0x5cada4d5, 0x90df, 0x11d2, 0x8e, 0x22, 0x00, 0x80, 0x48, 0xfd, 0xad, 0xa5);
	public static final GUID FID_IPTC_DATE_CREATED 				= new GUID(0x226e3b01, 0x2d97, 0x11d5, 0xb5, 0x33, 0x00, 0x50, 0xba, 0xeb, 0xa6, 0xc7);
	public static final GUID FID_IPTC_TIME_CREATED 				= new GUID(0x226e3b02, 0x2d97, 0x11d5, 0xb5, 0x33, 0x00, 0x50, 0xba, 0xeb, 0xa6, 0xc7);
	public static final GUID FID_RELEASE_DATE 					= new GUID(0xd772f666, 0x9242, 0x11d5, 0xb5, 0x8c, 0x00, 0x50, 0xba, 0xeb, 0xa6, 0xc7);
	public static final GUID FID_RELEASE_TIME 					= new GUID(0xd772f667, 0x9242, 0x11d5, 0xb5, 0x8c, 0x00, 0x50, 0xba, 0xeb, 0xa6, 0xc7);
	public static final GUID FID_DATE_SENT 						= new GUID(0xaf4b2e42, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_TIME_SENT 						= new GUID(0xb4bb4cd1, 0x90db, 0x11d2, 0x8e, 0x22, 0x00, 0x80, 0x48, 0xfd, 0xad, 0xa5);
	public static final GUID FID_CITY 							= new GUID(0xaf4b2e3e, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_PROVINCE_STATE					= new GUID(0xaf4b2e3f, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_COUNTRY_CODE 					= new GUID(0xd772f663, 0x9242, 0x11d5, 0xb5, 0x8c, 0x00, 0x50, 0xba, 0xeb, 0xa6, 0xc7);
	public static final GUID FID_COUNTRY						= new GUID(0xaf4b2e40, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_ORIGINAL_TRANSMISSION_REFERENCE= new GUID(0xaf4b2e41, 0x5f6a, 0x11d2, 0x8f, 0x20, 0x00, 0x00, 0xc0, 0xe1, 0x66, 0xdc);
	public static final GUID FID_EDIT_STATUS 					= new GUID("{d772f665-9242-11d5-b58c-0050baeba6c7}");
	public static final GUID FID_URGENCY 						= new GUID("{af4b2e38-5f6a-11d2-8f20-0000c0e166dc}");
	public static final GUID FID_OBJECT_CYCLE 					= new GUID("{d772f664-9242-11d5-b58c-0050baeba6c7}");
	public static final GUID FID_REFERENCE_SERVICE 				= new GUID("{1658d871-92e1-11d5-b58d-0050baeba6c7}");
	public static final GUID FID_REFERENCE_DATE 				= new GUID("{1658d872-92e1-11d5-b58d-0050baeba6c7}");
	public static final GUID FID_REFERENCE_NUMBER 				= new GUID("{1658d873-92e1-11d5-b58d-0050baeba6c7}");
	public static final GUID FID_ORIGINATING_PROGRAM 			= new GUID("{d772f661-9242-11d5-b58c-0050baeba6c7}");
	public static final GUID FID_PROGRAM_VERSION 				= new GUID("{d8b73021-9891-11d5-b593-0050baeba6c7}");
	public static final GUID FID_FIXTURE_ID 					= new GUID("{d772f662-9242-11d5-b58c-0050baeba6c7}");
	public static final GUID FID_SERVICE_ID 					= new GUID("{5cada4d3-90df-11d2-8e22-008048fdada5}");

	/**
	 * Static so the nested static ReplaceModeDialog can also look up localized strings by key.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(DataManager.class.getClassLoader());
	private static final Logger log = Logging.getLogger(DataManager.class);

	/**
	 * Component-to-field map; the companion label map is keyed by field, so registering two text
	 * components for one GUID keeps only the last label.
	 */
	private Map<JTextComponent, GUID> textComponents					= new HashMap<JTextComponent, GUID>();
	private Map<GUID, JLabel> textComponentsLabels						= new HashMap<GUID, JLabel>();

	/**
	 * Same pairing as the text maps; both maps are filled only by the GenericComponent overload of
	 * register.
	 */
	private Map<GenericComponent, GUID> genericComponents				= new HashMap<GenericComponent, GUID>();
	private Map<GUID, JLabel> genericComponentsLabels					= new HashMap<GUID, JLabel>();

	/**
	 * Same pairing for date choosers, filled by the DateChooser overload of register.
	 */
	private Map<DateChooser, GUID> dateChoosers							= new HashMap<DateChooser, GUID>();
	private Map<GUID, JLabel> dateChoosersLabels						= new HashMap<GUID, JLabel>();

	/**
	 * Fields whose selected items disagreed in the last merged reset; cleared by every reset and
	 * read by saveChanges and saveRecord.
	 */
	private Set<GUID> multipleValues		= new HashSet<GUID>();
	/**
	 * Maintained only by handleMandatoryField, and only when the field has a non-null label.
	 */
	private Set<GUID> mandatoryFields		= new HashSet<GUID>();

	/**
	 * True after any tracked edit; resets and saveChanges set it back to false.
	 */
	private boolean changed                 = false;
	/**
	 * Raised while a reset writes values into components, so hasChanged ignores the events those
	 * writes raise.
	 */
	private boolean inReset                 = false;
	/**
	 * The single item being edited. It is null after construction and after a selection change,
	 * and a null value sends saveChanges down the all-selected-items path.
	 */
	private Item item						= null;

	public static enum ReplaceMode {REPLACE, APPEND, PREPEND, REPLACE_IF_EMPTY};

	private IPTCWindow iptcWindow;
	private MultiItemPane multiItemPane;
	/**
	 * Position in the whole collection (not the selection), -1 until a navigation call or
	 * single-item reset sets it.
	 */
	private int indexInCollection = -1;

	private SelectionListener<Application> listener;

	/**
	 * Union of all catalogs' layouts, replaced as a new map on each pane switch; used for label
	 * names, tooltips and save error messages.
	 */
	private HashMap<GUID, FieldDefinition> fieldDefinitionsCache;
	private MultiItemCollection multiItemCollection;
	private CumulusSession cumulusSession;

	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Created on first fire and reused, with this DataManager as source.
	 */
	protected transient ChangeEvent changeEvent;

	/**
	 * Takes the initial pane's collection and session. cumulusSession is not changed when the
	 * listener later switches panes, so the merge-selection preference in resetInternal is always
	 * read from this first session.
	 */
	public DataManager(IPTCWindow iptcWindow, MultiItemPane multiItemPane)
	{
		this.iptcWindow = iptcWindow;
		this.multiItemPane = multiItemPane;

		multiItemCollection = multiItemPane.getMultiItemCollection();
		cumulusSession = multiItemCollection.getCumulusSession();

		// On each selection change into a MultiItemPane, offers to save pending edits first. If
		// the save throws InvalidStateException, the message is shown and the method returns
		// before switching, so the old pane and the edits stay. Answering No lets the reset below
		// overwrite the edits. Panes of other types are ignored.
		listener = new SelectionListener<Application>() {
			@Override
			public void selectionChanged(SelectionChangedEventObject<Application> event) {
				Application application = Application.getInstance();
				CollectionWindow collectionWindow = application.getCollectionWindow(event.getCollectionWindowID());
				Pane pane = collectionWindow.getPane(event.getPaneID());

				if (pane instanceof MultiItemPane) {
					MultiItemPane multiItemPane = (MultiItemPane)pane;

					if (isChanged()) {
						if (JOptionPane.showConfirmDialog(iptcWindow, bundleHelper.getStringFromBundle("iptc.dialog.savechanges.message.label"), bundleHelper.getStringFromBundle("iptc.dialog.savechanges.title.label"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							try {
								saveChanges();
							}
							catch (InvalidStateException e) {
								JOptionPane.showMessageDialog(iptcWindow, e.getMessage());
								return;
							}
						}
					}

					// Dropping the item makes initializeComponents go through resetInternal(),
					// which rereads the new pane's selection.
					item = null;
					DataManager.this.multiItemPane = multiItemPane;
					DataManager.this.multiItemCollection = multiItemPane.getMultiItemCollection();
					// Rebuilt before the reset so names used in later save errors come from the
					// new pane's layouts.
					fillFieldDefinitions(DataManager.this.multiItemCollection);
					initializeComponents();
				}
			}
		};

		// Uses the pane given at construction; the selection listener rebuilds the cache when it
		// switches panes.
		fillFieldDefinitions(this.multiItemPane.getMultiItemCollection());

		// The listener stays registered with the Application until clear() removes it.
		Application.getInstance().addSelectionListener(listener);
	}

	/**
	 * Builds a fresh map from every catalog's layout in catalog order. A GUID present in several
	 * catalogs keeps the definition from the last catalog, since put overwrites. An empty
	 * collection gives an empty map, so labels keep their text and get no tooltip.
	 */
	private void fillFieldDefinitions(MultiItemCollection multiItemCollection) {
		fieldDefinitionsCache = new HashMap<>();
		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
		for (Integer catalogID : catalogIDs) {
			ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
			Layout layout = itemCollection.getLayout();
			Set<GUID> fieldUIDs = layout.getFieldUIDs();
			for (GUID guid : fieldUIDs) {
				fieldDefinitionsCache.put(guid, layout.getFieldDefinition(guid));
			}
		}
	}

	/**
	 * Sets the label name and tooltip from the cache at registration time, so components must be
	 * registered after the cache is filled. No listener is added here; a generic component's edits
	 * count only if something passes it to hasChanged.
	 */
	public void register(GenericComponent genericComponent, JLabel labelForComponent, GUID fieldID)
	{
		updateLabelString(fieldID, labelForComponent);
		genericComponents.put(genericComponent, fieldID);
		genericComponentsLabels.put(fieldID, labelForComponent);
		setLabelTooltip(labelForComponent, fieldID);
	}

	/**
	 * Uses the field description in the current application language; a null label, missing
	 * definition or empty description leaves the tooltip untouched.
	 */
	private void setLabelTooltip(JLabel labelForComponent, GUID fieldID) {
		if (labelForComponent != null) {
			FieldDefinition fieldDefinition = fieldDefinitionsCache.get(fieldID);
			if (fieldDefinition != null) {
				String description = fieldDefinition.getDescription(LanguageManager.getInstance().getCumulusLanguageID());
				if (!Str.isEmpty(description)) {
					labelForComponent.setToolTipText(description);
				}
			}
		}
	}

	/**
	 * Each text component gets its own document listener, so every insert, remove or attribute
	 * change reports that component through hasChanged.
	 */
	public void register(JTextComponent textComponent, JLabel labelForComponent, GUID fieldID)
	{
		updateLabelString(fieldID, labelForComponent);
		textComponents.put(textComponent, fieldID);
		textComponentsLabels.put(fieldID, labelForComponent);
		textComponent.getDocument().addDocumentListener(new MyDocumentListener(textComponent));
		setLabelTooltip(labelForComponent, fieldID);

		try {
			if (textComponent instanceof JTextField) {
				// For single-line fields the preferred size is pinned to the minimum size, so the
				// preferred width no longer grows with the text; any failure is printed and
				// registration still completes.
				textComponent.setPreferredSize(textComponent.getMinimumSize());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the label text with the field name; handleMandatoryField may later append a '*' to
	 * it.
	 */
	private void updateLabelString(GUID fieldID, JLabel labelForComponent) {
		if (labelForComponent != null) {
			FieldDefinition fieldDefinition = fieldDefinitionsCache.get(fieldID);
			if (fieldDefinition != null) {
				labelForComponent.setText(fieldDefinition.getName());
			}
		}
	}

	/**
	 * The change listener reports this chooser through hasChanged whenever its value changes
	 * outside a reset.
	 */
	public void register(DateChooser textComponent, JLabel labelForComponent, GUID fieldID)
	{
		updateLabelString(fieldID, labelForComponent);
		dateChoosers.put(textComponent, fieldID);
		dateChoosersLabels.put(fieldID, labelForComponent);
		textComponent.addChangeListener(new MyChangeListener(textComponent));
		setLabelTooltip(labelForComponent, fieldID);
	}

	/**
	 * Returns the live map. A pane switch replaces it rather than clearing it, so a reference kept
	 * by a caller keeps the old pane's definitions.
	 */
	public HashMap<GUID, FieldDefinition> getFieldDefinitionsCache() {
		return fieldDefinitionsCache;
	}

	/**
	 * Reloads only when not already at position 0 or when no item is loaded yet, and only for a
	 * non-empty collection. Example: index 0 with an item loaded does nothing; an empty collection
	 * also does nothing and the components keep their state.
	 */
	public void goToFirstCollectionPosition()
	{
		if ((indexInCollection != 0 || item == null) && multiItemCollection.getItemCount() > 0) {
			indexInCollection = 0;
			resetInternal(multiItemCollection.getItemByID(multiItemCollection.getItemIDs(indexInCollection, 1).get(0)));
		}
	}

	/**
	 * Has no empty-collection check. Example: 5 items at index 2 gives index 4 and loads the fifth
	 * item.
	 */
	public void goToLastCollectionPosition()
	{
		if (indexInCollection != multiItemCollection.getItemCount()-1) {
			indexInCollection = multiItemCollection.getItemCount()-1;
			resetInternal(multiItemCollection.getItemByID(multiItemCollection.getItemIDs(indexInCollection, 1).get(0)));
		}
	}

	/**
	 * Clamps at the last position but always reloads. Example: 5 items at index 4 moves to 5, is
	 * clamped back to 4 and reloads item 4, which clears changedComponents.
	 */
	public void incrementCollectionPosition()
	{
		indexInCollection++;
		if (indexInCollection >= multiItemCollection.getItemCount()) {
			indexInCollection = multiItemCollection.getItemCount()-1;
		}
		resetInternal(multiItemCollection.getItemByID(multiItemCollection.getItemIDs(indexInCollection, 1).get(0)));
	}

	/**
	 * Clamps at 0 and always reloads. Example: from -1 the index goes to -2 and is clamped to 0.
	 */
	public void decrementCollectionPosition()
	{
		indexInCollection--;
		if (indexInCollection < 0) {
			indexInCollection = 0;
		}
		resetInternal(multiItemCollection.getItemByID(multiItemCollection.getItemIDs(indexInCollection, 1).get(0)));
	}

	public boolean isFirstRecord()
	{
		return indexInCollection == 0;
	}

	/**
	 * With an empty collection and the index still -1, count-1 is -1, so both this and the index
	 * check agree and this returns true.
	 */
	public boolean isLastRecord()
	{
		return indexInCollection == multiItemCollection.getItemCount() - 1;
	}

	/**
	 * Prefers the loaded single item; otherwise the pane's selection decides, through
	 * resetInternal(), what is shown.
	 */
	public void initializeComponents()
	{
		if (item != null) {
			resetInternal(item);
		}
		else {
			resetInternal();
		}
	}

	/**
	 * Loads one item into all components. It does not update indexInCollection, so callers set it
	 * first. The edit sets are cleared and inReset raised before any setText, so those writes are
	 * not tracked. Editability combines the field definition with the user's "$ModifyItem"
	 * permission on this item.
	 */
	private void resetInternal(Item item) {
		this.item = item;

		changedComponents.clear();
		multipleValues.clear();
		inReset = true;
		// Uses the item's own catalog layout, not the union cache, so a field missing from this
		// catalog shows as disabled even if another catalog has it.
		Layout recordLayout = item.getItemCollection().getLayout();
		boolean hasModifyRecordPermission = item.getCumulusSession().getUserContext().hasPermission("$ModifyItem", item);

		for (Map.Entry<JTextComponent, GUID> entry : textComponents.entrySet())
		{
			JTextComponent tc = entry.getKey();
			// Cleared first so a field without a value ends empty rather than keeping the previous
			// item's text.
			tc.setText("");
			GUID guid = entry.getValue();

			if (tc instanceof BackgroundLabel) {
				BackgroundLabel mtf = (BackgroundLabel) tc;
				mtf.setBackgroundText("");
			}

			try {
				if (recordLayout.hasFieldDefinition(guid)) {
					FieldDefinition fieldDefinitionByID = recordLayout.getFieldDefinition(guid);
					boolean isEditableField = fieldDefinitionByID.isEditable() && hasModifyRecordPermission;

					handleMandatoryField(textComponentsLabels.get(guid), fieldDefinitionByID.isMandatory(), guid);

					tc.setEnabled(isEditableField);
					tc.setEditable(isEditableField);
					tc.setBackground(isEditableField ? UIManager.getColor("TextField.background") : UIManager.getColor("TextField.inactiveBackground"));

					// Only string and date field types are written; any other type leaves the text
					// empty.
					if (item.hasValue(guid))
					{
						switch(fieldDefinitionByID.getFieldType())
						{
							case Cumulus.FieldTypeString : // string field
								tc.setText(item.getStringValue(guid));
								break;
							case Cumulus.FieldTypeDate : // date field
								// Formatted with the default locale's date-only format, so any
								// time part of the value is not shown.
								tc.setText(SimpleDateFormat.getDateInstance().format(item.getDateValue(guid)));
								break;
						}
					}

					// Moves the caret to the start and scrolls there so long text shows its
					// beginning; failures are printed and ignored.
					try {
						tc.setCaretPosition(0);
						Rectangle rectangle = tc.modelToView(0);
						if (rectangle != null)
							tc.scrollRectToVisible(rectangle);
					}
					catch (Throwable x)
					{
						x.printStackTrace();
					}
				}
				else {
					disableTextComponent(tc);
				}
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				disableTextComponent(tc);
			}
		}

		for (Map.Entry<GenericComponent, GUID> entry : genericComponents.entrySet())
		{
			GenericComponent gc = entry.getKey();
			GUID guid = entry.getValue();
			try {
				// There is no hasFieldDefinition check here; any exception while reading the
				// definition or updating content marks the component through setError.
				FieldDefinition fieldDefinitionByID = recordLayout.getFieldDefinition(guid);
				boolean isEditableField = fieldDefinitionByID.isEditable() && hasModifyRecordPermission;
				handleMandatoryField(genericComponentsLabels.get(guid), fieldDefinitionByID.isMandatory(), guid);
				gc.updateContent(multiItemCollection, multiItemPane, item, guid, isEditableField);
			}
			catch (Exception e) {
				gc.setError();
			}
		}

		for (Map.Entry<DateChooser, GUID> entry : dateChoosers.entrySet())
		{
			DateChooser gc = entry.getKey();
			GUID guid = entry.getValue();
			// Cleared before the try so a missing or failing field leaves no stale date from the
			// previous item.
			gc.setValue(null);
			gc.setBackgroundLabel("");
			try {
				FieldDefinition fieldDefinitionByID = recordLayout.getFieldDefinition(guid);
				boolean isEditableField = fieldDefinitionByID.isEditable() && hasModifyRecordPermission;

				gc.setEnabled(isEditableField);
				gc.setEditable(isEditableField);
				gc.setBackgroundTextField(isEditableField ? UIManager.getColor("TextField.background") : UIManager.getColor("TextField.inactiveBackground"));
				handleMandatoryField(dateChoosersLabels.get(guid), fieldDefinitionByID.isMandatory(), guid);
				if (item.hasValue(guid)) {
					gc.setValue(item.getDateValue(guid));
				}
			}
			catch (Exception e) {
				disableDateChooser(gc);
			}
		}

		// The title uses the item's toString. checkActions runs after fireStateChanged so window
		// actions see changed as false.
		iptcWindow.setTitle(bundleHelper.getStringFromBundle("iptc.dialog.title.singlerecord.label", false, new Object[]{item.toString()}));
		inReset = false;
		changed = false;
		fireStateChanged();
		iptcWindow.checkActions();
	}

	/**
	 * Same look for a field missing from the layout or a merged value that could not be read.
	 */
	private void disableDateChooser(DateChooser gc) {
		gc.setEnabled(false);
		gc.setEditable(false);
		gc.setBackgroundTextField(UIManager.getColor("ComboBox.disabledBackground"));
		gc.setBackgroundLabel(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
	}

	/**
	 * Shared by the single-item and merged resets; only BackgroundLabel components also get the
	 * field-missing hint text.
	 */
	private void disableTextComponent(JTextComponent tc) {
		tc.setEnabled(false);
		tc.setEditable(false);
		tc.setBackground(UIManager.getColor("ComboBox.disabledBackground"));

		if (tc instanceof BackgroundLabel) {
			BackgroundLabel mtf = (BackgroundLabel) tc;
			mtf.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
		}
	}

	/**
	 * Chooses the view from the selection. With none selected, the collection's first item is
	 * loaded. With several selected and the merge preference on, a merged view is built. Otherwise
	 * (one selected, or merge off) the first selected item is loaded alone and indexInCollection
	 * is set to its collection position. Example: 3 selected with merge off loads the first one.
	 */
	private void resetInternal()
	{
		int selectedItemCount = multiItemPane.getSelectedItemCount();
		if (selectedItemCount == 0) {
			goToFirstCollectionPosition();
		}
		else if (selectedItemCount != 1 && cumulusSession.getPreferences().getCumulusApplicationDisplayPrefs().getRecordWindowMergeSelection()) {
			inReset = true;
			changedComponents.clear();
			multipleValues.clear();

			// Fetches each selected item once; every field below reads from this snapshot.
			FieldValueCache fieldValueCache = new FieldValueCache(multiItemPane, multiItemCollection);

			// collects the field definitions of all catalogs in the collection
			FieldDefinitionCache fieldDefinitionCache = new FieldDefinitionCache(multiItemCollection);

			for (Map.Entry<JTextComponent, GUID> entry : textComponents.entrySet()) {
				JTextComponent tc = entry.getKey();
				GUID guid = entry.getValue();

				// A null result means a read failed, and the component is disabled below.
				ResultDescriptor value = extractFieldValueFromRecordCollection(fieldValueCache, guid);
				boolean isEditableField = fieldDefinitionCache.isEditableField(guid);
				handleMandatoryField(textComponentsLabels.get(guid), fieldDefinitionCache.isMandatory(guid), guid);

				if (value != null) {
					tc.setEnabled(isEditableField);
					tc.setEditable(isEditableField);
					// Disagreeing values clear the text and show a hint, and the field is recorded
					// so saveChanges asks for a replace mode.
					if (value.isMultipleValues()) {
						registerMultipleValueField(guid);
						tc.setText("");
						if (tc instanceof BackgroundLabel) {
							BackgroundLabel mtf = (BackgroundLabel) tc;
							mtf.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
						}
					}
					else {
						tc.setText(value.getStringValue());
						if (tc instanceof BackgroundLabel) {
							BackgroundLabel mtf = (BackgroundLabel) tc;
							mtf.setBackgroundText("");
						}
					}
				} else {
					disableTextComponent(tc);
				}
			}
			for (Map.Entry<GenericComponent, GUID> entry : genericComponents.entrySet()) {
				GenericComponent gc = entry.getKey();
				GUID guid = entry.getValue();
				boolean isEditableField = fieldDefinitionCache.isEditableField(guid);

				handleMandatoryField(genericComponentsLabels.get(guid), fieldDefinitionCache.isMandatory(guid), guid);
				// Generic components get the value cache and merge the selected items' values
				// themselves.
				gc.updateContent(multiItemCollection, fieldValueCache, guid, isEditableField);
			}
			for (Map.Entry<DateChooser, GUID> entry : dateChoosers.entrySet()) {
				DateChooser gc = entry.getKey();
				GUID guid = entry.getValue();

				ResultDescriptor resultDescriptor = extractDateValueFromRecordCollection(fieldValueCache, guid);
				handleMandatoryField(dateChoosersLabels.get(guid), fieldDefinitionCache.isMandatory(guid), guid);

				if (resultDescriptor != null) {
					if (resultDescriptor.isMultipleValues()) {
						registerMultipleValueField(guid);
						// The no-argument ResultDescriptor carries no date, so the chooser is
						// emptied and shows the multiple-values hint.
						gc.setValue(resultDescriptor.getDateValue());
						gc.setBackgroundLabel(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
					} else {
						gc.setValue(resultDescriptor.getDateValue());
						gc.setBackgroundLabel("");
					}
				} else {
					disableDateChooser(gc);
				}
			}
			// The title shows the selected item count instead of an item name.
			iptcWindow.setTitle(bundleHelper.getStringFromBundle("iptc.dialog.title.collection.label", false, new Object[]{selectedItemCount}));
			inReset = false;
			changed = false;
			fireStateChanged();
			iptcWindow.checkActions();
		}
		else {
			// Uses the first selected item.
			ItemIdentifier itemIdentifier = multiItemPane.getSelection(0, 1).get(0);
			Item item = multiItemCollection.getItemByID(itemIdentifier);
			indexInCollection = multiItemCollection.getItemPosition(itemIdentifier);
			resetInternal(item);
		}
	}

	/**
	 * With a single item, only that item's permission counts. Otherwise every selected item is
	 * checked and the loop stops at the first one without "$ModifyItem". Zero selected items gives
	 * true.
	 */
	public boolean canSave()
	{
		boolean canSave = true;

		if (item != null) {
			UserContext userContext = item.getCumulusSession().getUserContext();
			return userContext.hasPermission("$ModifyItem", item);
		}

		UserContext userContext = multiItemCollection.getCumulusSession().getUserContext();
		int recordCounter = multiItemPane.getSelectedItemCount();
		for (int i=0; canSave && i<recordCounter; i++) {
			Item itemCheck = multiItemCollection.getItemByID(multiItemPane.getSelection(i, 1).get(0));
			canSave = userContext.hasPermission("$ModifyItem", itemCheck);
		}

		return canSave;
	}

	/**
	 * Only removes the selection listener; components and caches are left as they are.
	 */
	public void clear()
	{
		Application.getInstance().removeSelectionListener(listener);
	}

	/**
	 * Mandatory fields get a red bold label with one trailing '*'; the endsWith check keeps
	 * repeated resets from adding more. Other fields go back to the look-and-feel defaults and
	 * lose one trailing '*'. A null label changes nothing, so such a field is never added to
	 * mandatoryFields and never checked as mandatory when saving.
	 */
	public void handleMandatoryField(JLabel label, boolean isMandatory, GUID guid)
	{
		if (label != null) {
			if (isMandatory) {
				label.setForeground(Color.red);
				label.setFont(label.getFont().deriveFont(Font.BOLD));
				String text = label.getText();
				if (!text.endsWith("*")) {
					label.setText(text+'*');
				}
				mandatoryFields.add(guid);
			}
			else {
				label.setForeground(UIManager.getColor("Label.foreground"));
				label.setFont(UIManager.getFont("Label.font"));
				String text = label.getText();
				if (text.endsWith("*")) {
					label.setText(text.substring(0, text.length()-1));
				}
				mandatoryFields.remove(guid);
			}
		}
	}

	/**
	 * Returns the live set, which each reset can change.
	 */
	public Collection getMandatoryFields()
	{
		return mandatoryFields;
	}

	/**
	 * Instances of this class cache the Items associated with the user selection
	 */
	static class FieldValueCache
	{
		/**
		 * Keyed by selection position 0..n-1 and filled once, so selection changes after
		 * construction are not seen.
		 */
		Map<Integer, Item> cache = new HashMap<Integer, Item>();
		MultiItemCollection multiItemCollection;
		MultiItemPane multiItemPane;

		/**
		 * On construction, get the Item object associated with each record in the user's collection selection
		 *
		 * @param multiItemPane The pane showing the records currently selected by the user
		 * @param multiItemCollection The collection associated with the pane
		 */
		public FieldValueCache(MultiItemPane multiItemPane, MultiItemCollection multiItemCollection)
		{
			this.multiItemPane = multiItemPane;
			this.multiItemCollection = multiItemCollection;

			int selectedItemCount = multiItemPane.getSelectedItemCount();
			for (int i=0; i<selectedItemCount; i++) {
				Item item = multiItemCollection.getItemByID(multiItemPane.getSelection(i, 1).get(0));
				cache.put(i, item);
			}
		}

		/**
		 * Return the number of items selected by the user for which this DataManager is used
		 */
		public int countRecords()
		{
			return cache.size();
		}

		/**
		 * Get the Item for the specified selected item position in the user's collection
		 *
		 * @param pos The index of the Item, where 0 is the index of the first item selected by the user
		 */
		public Item getField(int pos) throws CumulusException
		{
			// A position outside 0..count-1 returns null.
			return cache.get(pos);
		}
	}

	/**
	 * This class is used to determine fields as they occur in the layouts of all catalogs of the collection
	 */
	static class FieldDefinitionCache
	{
		/**
		 * For each GUID, one definition per catalog whose layout has it, in catalog order.
		 */
		Map<GUID, List<FieldDefinition>> cache = new HashMap<GUID, List<FieldDefinition>>();

		public FieldDefinitionCache(MultiItemCollection multiItemCollection)
		{
			List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
			for (Integer catalogID : catalogIDs) {
				Layout layout = multiItemCollection.getItemCollection(catalogID).getLayout();
				Set<GUID> fieldUIDs = layout.getFieldUIDs();
				for (GUID guid : fieldUIDs) {
					FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
					List<FieldDefinition> fieldCache = cache.get(guid);
					if (fieldCache == null) {
						fieldCache = new ArrayList<FieldDefinition>(3);
						cache.put(guid, fieldCache);
					}
					fieldCache.add(fieldDefinition);
				}
			}
		}

		/**
		 * Determine whether the given GUID has a definition and all its definitions are editable
		 *
		 * @param guid The guid of the field to evaluate
		 */
		public boolean isEditableField(GUID guid)
		{
			// Example: editable in one catalog but read-only in another gives false; a GUID in no
			// catalog also gives false.
			boolean result = false;

			List<FieldDefinition> foundFieldDefinitions = cache.get(guid);
			if (foundFieldDefinitions != null) {
				result = true;
				for (FieldDefinition fieldDefinition : foundFieldDefinitions) {
					if (!fieldDefinition.isEditable()) {
						result = false;
						break;
					}
				}
			}

			return result;
		}

		/**
		 * Determine whether the given GUID is mandatory in any of the cached layouts
		 *
		 * @param guid The guid of the field to evaluate
		 */
		public boolean isMandatory(GUID guid)
		{
			// Example: mandatory in one of two catalogs gives true; a GUID in no catalog gives
			// false.
			boolean result = false;

			List<FieldDefinition> foundFieldDefinitions = cache.get(guid);
			if (foundFieldDefinitions != null) {
				for (FieldDefinition fieldDefinition : foundFieldDefinitions) {
					if (fieldDefinition.isMandatory()) {
						result = true;
						break;
					}
				}
			}

			return result;
		}
	}

	/**
	 * Entries last until the next reset clears the set.
	 */
	public void registerMultipleValueField(GUID guid)
	{
		multipleValues.add(guid);
	}

	/**
	 * The first item sets the reference date, and any later item that differs, lacks a value or
	 * has a null date returns the multiple marker. An item without a value before any date is
	 * found is skipped. Because only position 0 can set the reference, [D, D] gives D; [none, D]
	 * and [D, none] give multiple; [none, none] gives a single null date. A read error returns
	 * null.
	 */
	private ResultDescriptor extractDateValueFromRecordCollection(FieldValueCache fieldValueCache, GUID guid)
	{
		Date result = null;

		int counter = multiItemPane.getSelectedItemCount();
		for (int i=0; i<counter; i++) {
			try {
				Item item = fieldValueCache.getField(i);
				if (item.hasValue(guid)) {
					Date dateValue = item.getDateValue(guid);
					if (dateValue != null) {
						if (i == 0) {
							result = dateValue;
						}
						if (result == null || result.getTime() != dateValue.getTime()) {
							return new ResultDescriptor();
						}
					}
					else {
						if (result == null) {
							continue;
						}
						else {
							return new ResultDescriptor();
						}
					}
				}
				else {
					if (result == null) {
						continue;
					}
					else {
						return new ResultDescriptor();
					}
				}
			}
			catch (CumulusException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}

		return new ResultDescriptor(result);
	}

	/**
	 * Same rule as the date version, but compares strings, with dates compared in their formatted
	 * date-only form, so two dates on the same day with different times count as equal. Example:
	 * ["a","a"] gives "a", ["a","b"] or [none,"a"] gives multiple, and [none, none] gives a single
	 * null value.
	 */
	private ResultDescriptor extractFieldValueFromRecordCollection(FieldValueCache fieldValueCache, GUID guid)
	{
		String result = null;

		int counter = fieldValueCache.countRecords();
		for (int i=0; i<counter; i++) {
			try {
				Item item = fieldValueCache.getField(i);
				if (item.hasValue(guid)) {
					String s = "";
					FieldDefinition fieldDefinition = item.getItemCollection().getLayout().getFieldDefinition(guid);
					switch(fieldDefinition.getFieldType())
					{
						case Cumulus.FieldTypeString : // string field
							s = item.getStringValue(guid);
							if (i == 0) {
								result = s;
							}
							if (!s.equals(result)) {
								return new ResultDescriptor();
							}
							break;
						case Cumulus.FieldTypeDate : // date field
							Date date = item.getDateValue(guid);
							s = SimpleDateFormat.getDateInstance().format(date);
							if (i == 0) {
								result = s;
							}
							if (!s.equals(result)) {
								return new ResultDescriptor();
							}
							break;
					}
				}
				else {
					if (result == null)
						continue;
					else
						return new ResultDescriptor();
				}
			}
			catch (CumulusException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}

		return new ResultDescriptor(result);
	}

	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * Save the changed components to the managed Item or, if there is none, to all Items selected in the
	 * MultiItemPane.
	 *
	 * Only the first invalid field is reported when a save fails (to avoid overwhelming the user with error messages)
	 */
	public void saveChanges() throws InvalidStateException
	{
		if (item != null) {
			try {
				saveRecord(item, ReplaceMode.REPLACE, true);
			}
			catch (CumulusException e) {
				JOptionPane.showMessageDialog(iptcWindow, bundleHelper.getStringFromBundle("iptc.dialog.save.error.label", new Object[]{item.toString()}));
				log.error(e.getMessage(), e);
			}
		}
		else {
			final ReplaceMode[] result = new ReplaceMode[1];
			result[0] = ReplaceMode.REPLACE;

			if (!multipleValues.isEmpty()) {
				boolean textFieldChangedFound = false;
				// Asks for a replace mode only if a changed text or generic component belongs to a
				// field whose selected items disagreed.
				for (Iterator iterator = textComponents.entrySet().iterator(); iterator.hasNext() && !textFieldChangedFound;) {
					Map.Entry entry = (Map.Entry) iterator.next();

					JTextComponent tc = (JTextComponent) entry.getKey();
					GUID guid = (GUID) entry.getValue();
					if (changedComponents.contains(tc) && multipleValues.contains(guid)) {
						textFieldChangedFound = true;
					}
				}

				for (Iterator iterator = genericComponents.entrySet().iterator(); iterator.hasNext(); ) {
					Map.Entry entry = (Map.Entry) iterator.next();

					GenericComponent tc = (GenericComponent) entry.getKey();
					GUID guid = (GUID) entry.getValue();
					if (changedComponents.contains(tc) && multipleValues.contains(guid)) {
						textFieldChangedFound = true;
					}
				}

				if (textFieldChangedFound) {
					ReplaceModeDialog jd = new ReplaceModeDialog();
					jd.showDialogAndKeepMinimumSize();
					// Cancelling returns before any item is touched and leaves the changed flag
					// set.
					if (!jd.isDoneWithOk()) {
						return;
					}
					result[0] = jd.getReplaceMode();
				}
			}

			// An InvalidStateException from saveRecord leaves this loop at once, so no item
			// reaches save() and no reset happens.
			int recordCounter = multiItemPane.getSelectedItemCount();
			// if one record fails, no records must be saved
			boolean recordSaveSuccess = true;
			Collection<Item> recordsToSave = new ArrayList<Item>(multiItemPane.getSelectedItemCount());
			for (int i=0; i<recordCounter; i++) {
				Item item = multiItemCollection.getItemByID(multiItemPane.getSelection(i, 1).get(0));
				try {
					saveRecord(item, result[0], false);
					recordsToSave.add(item);
				}
				catch (CumulusException e) {
					JOptionPane.showMessageDialog(iptcWindow, bundleHelper.getStringFromBundle("iptc.dialog.save.error.label", new Object[]{item.toString()}));
					log.error(e.getMessage(), e);
					recordSaveSuccess = false;
				}
			}

			// persist the modified items only if all of them could be modified
			if (recordSaveSuccess) {
				for (Item itemToSave : recordsToSave) {
					try {
						itemToSave.save();
					} catch (Exception e) {
						JOptionPane.showMessageDialog(iptcWindow, bundleHelper.getStringFromBundle("iptc.dialog.save.error.label", new Object[]{itemToSave.toString()}));
						log.error(e.getMessage(), e);
						recordSaveSuccess = false;
					}
				}
			}

			// Rereads the merged values from the selected items so the view shows what was stored.
			resetInternal();
		}
		// Also reached after a reported CumulusException, so the flag is cleared then too; only
		// InvalidStateException and dialog cancel skip it.
		changed = false;
		fireStateChanged();
	}

	/**
	 * Joins with no separator and returns the other part when one is empty. Example: "a","b" gives
	 * "ab"; "","b" gives "b".
	 */
	private String buildString(String partOne, String partTwo)
	{
		if (Str.isEmpty(partOne)) {
			return partTwo;
		}
		else if (Str.isEmpty(partTwo)) {
			return partOne;
		}
		else {
			return partOne+partTwo;
		}
	}

	/**
	 * Writes components into the item and validates it, calling save only when reallySave is set.
	 * A text or date field is written if it was changed, or if it is mandatory unless it showed
	 * multiple values and this item already has one. That exception keeps each item's own
	 * differing value.
	 */
	private void saveRecord(Item item, ReplaceMode replaceMode, boolean reallySave) throws CumulusException, InvalidStateException
	{
		for (Map.Entry<JTextComponent, GUID> entry : textComponents.entrySet()) {
			GUID guid = entry.getValue();
			JTextComponent tc = entry.getKey();
			if (changedComponents.contains(tc) || (mandatoryFields.contains(guid) && !(multipleValues.contains(guid) && item.hasValue(guid)))) {
				try {
					String t = tc.getText();
					String oldValue = item.hasValue(guid)?item.getStringValue(guid):"";
					// Example with old "x" and typed "y": REPLACE gives "y", APPEND "xy", PREPEND
					// "yx", REPLACE_IF_EMPTY "x"; with an empty old value REPLACE_IF_EMPTY gives
					// "y".
					switch (replaceMode) {
						case APPEND :
							t = buildString(oldValue, t);
							break;
						case PREPEND :
							t = buildString(t, oldValue);
							break;
						case REPLACE_IF_EMPTY :
							if (!Str.isEmpty(oldValue)) {
								t = oldValue;
							}
							break;
					}

					// An empty result clears the field unless it is mandatory, in which case the
					// save stops with the field's name.
					if (Str.isEmpty(t)) {
						if (mandatoryFields.contains(guid)) {
							throw new InvalidStateException(bundleHelper.getStringFromBundle("iptc.save.error.missing.mandatory.field.message", new Object[]{fieldDefinitionsCache.get(guid).getName()}));
						}
						else {
							item.clearValue(guid);
						}
					}
					else {
						item.setStringValue(guid, t);
					}
				}
				catch (InvalidStateException e) {
					throw e;
				}
				catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new InvalidStateException(bundleHelper.getStringFromBundle("iptc.dialog.save.error.label", new Object[]{item.toString()}));
				}
			}
		}

		for (Map.Entry<GenericComponent, GUID> entry : genericComponents.entrySet()) {
			GenericComponent gc = entry.getKey();
			if (changedComponents.contains(gc)) {
				GUID guid = entry.getValue();
				try {
					// Generic components write themselves with the same replace mode; they are not
					// forced in as mandatory fields.
					gc.saveContent(item, guid, replaceMode);
				}
				catch (CumulusException e) {
					log.error(e.getMessage(), e);
					throw e;
				}
			}
		}

		for (Map.Entry<DateChooser, GUID> entry : dateChoosers.entrySet()) {
			GUID guid = entry.getValue();
			DateChooser gc = entry.getKey();
			// Date choosers ignore the replace mode: a date is set, and a null date clears the
			// field or raises the mandatory error. Other exceptions are logged and the loop goes
			// on.
			if (changedComponents.contains(gc) || (mandatoryFields.contains(guid) && !(multipleValues.contains(guid) && item.hasValue(guid)))) {
				try {
					Date date = (Date) gc.getValue();
					if (date != null) {
						item.setDateValue(guid, date);
					}
					else {
						if (mandatoryFields.contains(guid)) {
							throw new InvalidStateException(bundleHelper.getStringFromBundle("iptc.save.error.missing.mandatory.field.message", new Object[]{fieldDefinitionsCache.get(guid).getName()}));
						}
						else {
							item.clearValue(guid);
						}
					}
				}
				catch (InvalidStateException e) {
					throw e;
				}
				catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}

		// Validates every registered field, not only changed ones, and reports just the first
		// entry of the result map.
		Set<GUID> fieldsToCheck = new HashSet<GUID>();
		fieldsToCheck.addAll(textComponents.values());
		fieldsToCheck.addAll(genericComponents.values());
		fieldsToCheck.addAll(dateChoosers.values());
		Map<GUID, String> validationResult = item.validate(fieldsToCheck, null);
		if (!validationResult.isEmpty()) {
			Map.Entry<GUID, String> entry = validationResult.entrySet().iterator().next();
			throw new InvalidStateException(bundleHelper.getStringFromBundle("iptc.save.error.validation.failed.message", new Object[]{fieldDefinitionsCache.get(entry.getKey()).getName(), entry.getValue()}));
		}

		// The multi-item path passes false so nothing is persisted until every selected item has
		// passed.
		if (reallySave) {
			item.save();
		}
	}

	/**
	 * Modal dialog with no owner frame; result starts as REPLACE, matching the preselected radio
	 * button.
	 */
	private static class ReplaceModeDialog extends AbstractDialog
	{
		 ReplaceMode result = ReplaceMode.REPLACE;

		public ReplaceModeDialog()
		{
			super((Frame) null, true);
			initComponents();
			installDefaultClosingActions();
		}

		private void initComponents()
		{
			Container pane = getContentPane();
			pane.setLayout(new GridBagLayout());

			JPanel buttons = new JPanel(new GridLayout(4, 1));
			final JRadioButton replaceRadio = new JRadioButton(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.replace.label"), true);
			final JRadioButton appendRadio = new JRadioButton(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.append.label"));
			final JRadioButton prependRadio = new JRadioButton(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.prepend.label"));
			final JRadioButton replaceIfEmptyRadio = new JRadioButton(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.replaceifempty.label"));
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(replaceRadio);
			buttonGroup.add(appendRadio);
			buttonGroup.add(prependRadio);
			buttonGroup.add(replaceIfEmptyRadio);
			buttons.add(replaceRadio);
			buttons.add(appendRadio);
			buttons.add(prependRadio);
			buttons.add(replaceIfEmptyRadio);

			ItemListener itemListener = new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Recomputed from all four buttons on any change; REPLACE_IF_EMPTY is chosen
					// only when none of the first three is selected.
					result = replaceRadio.isSelected() ? ReplaceMode.REPLACE : appendRadio.isSelected() ? ReplaceMode.APPEND : prependRadio.isSelected() ? ReplaceMode.PREPEND : ReplaceMode.REPLACE_IF_EMPTY;
				}
			};

			replaceRadio.addItemListener(itemListener);
			appendRadio.addItemListener(itemListener);
			prependRadio.addItemListener(itemListener);
			replaceIfEmptyRadio.addItemListener(itemListener);

			pane.add(new JLabel(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.question.label", false)), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
			pane.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
			pane.add(ComponentHelper.createButtonGroup(new JButton[]{new JButton(EXECUTE_ENTER_ACTION), new JButton(EXECUTE_ESCAPE_ACTION)}), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		}

		public ReplaceMode getReplaceMode()
		{
			return result;
		}
	}

	/**
	 * Attribute changes count as edits as well as text inserts and removals.
	 */
	private class MyDocumentListener implements DocumentListener
	{
		private JTextComponent textComponent;

		public MyDocumentListener(JTextComponent textComponent)
		{
			this.textComponent = textComponent;
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			hasChanged(textComponent);
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			hasChanged(textComponent);
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
			hasChanged(textComponent);
		}
	}

	/**
	 * Holds whatever hasChanged receives: text components, date choosers or generic components.
	 * Every reset clears it.
	 */
	private Set<Object> changedComponents = new HashSet<Object>();

	/**
	 * Public so other components can report edits. It is ignored while inReset and fires listeners
	 * on every tracked event, for example each keystroke.
	 */
	public void hasChanged(Object component)
	{
		if (!inReset) {
			changedComponents.add(component);
			changed = true;
			fireStateChanged();
		}
	}

	private class MyChangeListener implements ChangeListener
	{
		private DateChooser dateChooser;

		public MyChangeListener(DateChooser dateChooser)
		{
			this.dateChooser = dateChooser;
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			hasChanged(dateChooser);
		}
	}

	/**
	 * Listeners are notified on each tracked edit, after every reset and after saveChanges.
	 */
	public void addChangeListener(ChangeListener changeListener)
	{
		listenerList.add(ChangeListener.class, changeListener);
	}

	/**
	 * Notify all listeners that have registered interest for notification on this event type.  The event instance
	 * is created lazily.
	 *
	 * @see EventListenerList
	 */
	protected void fireStateChanged()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
	}

	public CumulusSession getCumulusSession()
	{
		// Reads the session from the current pane, unlike the cumulusSession field fixed at
		// construction.
		return multiItemPane.getMultiItemCollection().getCumulusSession();
	}

	/**
	 * This class conveys the result of an evaluation of the collection.
	 */
	private class ResultDescriptor
	{
		/**
		 * The no-argument constructor marks disagreeing values; the value constructors mark one
		 * agreed value, which may be null.
		 */
		private boolean multipleValues = false;
		private String value = "";
		private Date date = null;

		public ResultDescriptor()
		{
			multipleValues = true;
		}

		public ResultDescriptor(String value)
		{
			this.value = value;
		}

		public ResultDescriptor(Date date)
		{
			this.date = date;
		}

		public boolean isMultipleValues()
		{
			return multipleValues;
		}

		public String getStringValue()
		{
			return value;
		}

		public Date getDateValue()
		{
			return date;
		}
	}

	/**
	 * For each entry marked to fill, updates every component registered under its field UID. These
	 * writes happen outside a reset, so text changes are tracked and mark the manager as changed.
	 * Date choosers ignore the fill mode: they are enabled, made editable and set even if the
	 * reset had disabled them as read-only or missing.
	 */
	public void fillWithTemplate(MetadataTemplate template)
	{
		MetadataTemplateEntryList entryList = template.getMetadataTemplateEntryList();
		for (MetadataTemplateEntry templateEntry : entryList.getEntries()) {
			if (templateEntry.fillField()) {
				GUID templateGUID = new GUID(templateEntry.getFieldUID());

				for (Map.Entry<JTextComponent, GUID> entry : textComponents.entrySet()) {
					GUID guid = entry.getValue();
					if (templateGUID.equals(guid)) {
						JTextComponent tc = entry.getKey();
						// Read before clearing so append and prepend can combine it with the
						// template value. Example: old "a" with value "b" gives "ab" in mode 1 and
						// "ba" in mode 2.
						String oldText = tc.getText();

						// fill mode 6 only fills empty fields
						if (!(templateEntry.getFillMode() == 6 && !Str.isEmpty(oldText))) {
							// Cleared first, so a string value with a fill mode other than 0, 1, 2
							// or 6 leaves the field empty.
							tc.setText("");
							Object obj = templateEntry.getValue();
							if (obj != null) {
								if (obj instanceof String) {
									String s = (String) obj;
									switch (templateEntry.getFillMode()) {
										case 0:
										case 6:
											tc.setText(s);
											break;
										case 1: // append
											tc.setText(buildString(oldText, s));
											break;
										case 2: // prepend
											tc.setText(buildString(s, oldText));
											break;
									}
								}
								else if (obj instanceof Date) {
									Date date = (Date)obj;
									// Date values are formatted date-only and replace the text
									// whatever the fill mode.
									tc.setText(SimpleDateFormat.getDateInstance().format(date));
								}
							}

							if (tc instanceof BackgroundLabel) {
								BackgroundLabel mtf = (BackgroundLabel) tc;
								mtf.setBackgroundText("");
							}

							try {
								tc.setCaretPosition(0);
								Rectangle rectangle = tc.modelToView(0);
								if (rectangle != null)
									tc.scrollRectToVisible(rectangle);
							}
							catch (Throwable x) {
								x.printStackTrace();
							}
						}
					}
				}

				for (Map.Entry<GenericComponent, GUID> entry : genericComponents.entrySet()) {
					GUID guid = entry.getValue();
					if (templateGUID.equals(guid)) {
						GenericComponent gc = entry.getKey();
						// Generic components get the raw fill mode and value and apply them
						// themselves.
						gc.updateContent(templateEntry.getFillMode(), templateEntry.getValue());
					}
				}

				for (Map.Entry<DateChooser, GUID> entry : dateChoosers.entrySet()) {
					GUID guid = entry.getValue();
					if (templateGUID.equals(guid)) {
						DateChooser gc = entry.getKey();
						// Cleared first so a null template value leaves the chooser empty.
						gc.setValue(null);
						gc.setBackgroundLabel("");
						Object value = templateEntry.getValue();
						gc.setEnabled(true);
						gc.setEditable(true);
						gc.setBackgroundTextField(UIManager.getColor("TextField.background"));
						if (value != null) {
							gc.setValue((Date) value);
						}
					}
				}
			}
		}
	}
}
