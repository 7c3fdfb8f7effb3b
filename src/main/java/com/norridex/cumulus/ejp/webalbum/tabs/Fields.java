/*
 * Lists the current project's RecordFieldList in order and lets the user append, remove and
 * reorder its entries. Each action changes the RecordFieldList itself, fetched anew from
 * webAlbumGeneral on every call, and then readSettings rebuilds the list model from it, so the
 * model is only a view and is never edited on its own. The constructor fills the model once and
 * then registers for webAlbumGeneral's change events; stateChanged rebuilds the model when another
 * project is in place. New entries come from webAlbumGeneral's UID-to-FieldDefinition map, offered
 * through an AddFieldDialog.
 */
package com.norridex.cumulus.ejp.webalbum.tabs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.ejp.webalbum.panels.WebAlbumGeneral;
import com.norridex.cumulus.ejp.webalbum.store.RecordField;
import com.norridex.cumulus.ejp.webalbum.store.RecordFieldList;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.AddFieldDialog;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.FieldDescriptor;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.FieldProvider;
import com.norridex.cumulus.utils.JPack;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Tab panel for the record fields the album shows with each image: the project's RecordFieldList,
 * in order. Fields are added from the layouts of the selected records' catalogs.
 */
@SuppressWarnings("serial")
public class Fields extends JPanel implements ChangeListener {

	private static final Logger log = Logging.getLogger(Fields.class);

	private BundleHelper bundleHelper;
	private WizardManager wizardManager;
	private WebAlbumGeneral webAlbumGeneral;
	private DefaultListModel listModel;
	private JList list;

	public Fields(final WizardManager wizardManager, final WebAlbumGeneral webAlbumGeneral) {
		super();
		this.wizardManager = wizardManager;
		this.webAlbumGeneral = webAlbumGeneral;
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
		initComponents();
		readSettings();
		webAlbumGeneral.addChangeListener(this);
	}

	/**
	 * Looked up on each call instead of being kept, so after a project change every action works
	 * on the new project's list.
	 */
	private RecordFieldList getRecordFieldList() {
		return webAlbumGeneral.getProjectSettings().getRecordFieldList();
	}

	private void initComponents() {
		setLayout(new BorderLayout(5, 5));
		setBorder(new EmptyBorder(10, 10, 10, 10));
		listModel = new DefaultListModel();
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(final JList list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				// Shows only the field name. The cast assumes every element that getRecordFields
				// returns is a RecordField.
				return super.getListCellRendererComponent(list, ((RecordField) value).getFieldName(), index, isSelected, cellHasFocus);
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);

		final JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
		buttons.add(new JButton(new AbstractAction(bundleHelper.getStringFromBundle("fields.add.label")) {
			public void actionPerformed(final ActionEvent e) {
				addFields();
			}
		}));
		buttons.add(new JButton(new AbstractAction(bundleHelper.getStringFromBundle("fields.remove.label")) {
			public void actionPerformed(final ActionEvent e) {
				final RecordField recordField = (RecordField) list.getSelectedValue();
				// With nothing selected, getSelectedValue returns null and the button does
				// nothing.
				if (recordField != null) {
					getRecordFieldList().remove(recordField);
					readSettings();
				}
			}
		}));
		buttons.add(new JButton(new AbstractAction(bundleHelper.getStringFromBundle("fields.moveup.label")) {
			public void actionPerformed(final ActionEvent e) {
				move(-1);
			}
		}));
		buttons.add(new JButton(new AbstractAction(bundleHelper.getStringFromBundle("fields.movedown.label")) {
			public void actionPerformed(final ActionEvent e) {
				move(1);
			}
		}));
		final JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		add(east, BorderLayout.EAST);
	}

	private void readSettings() {
		listModel.clear();
		for (final Object recordField : getRecordFieldList().getRecordFields()) {
			listModel.addElement(recordField);
		}
	}

	/**
	 * direction is -1 for up and +1 for down. For example, with three entries and the last one
	 * selected, index 2 plus 1 gives 3, which is out of range, so nothing moves; with no
	 * selection, index -1 also returns at once.
	 */
	private void move(final int direction) {
		final int index = list.getSelectedIndex();
		final int newIndex = index + direction;
		if (index < 0 || newIndex < 0 || newIndex >= listModel.size()) {
			return;
		}
		try {
			// Only the sign of direction chooses between moveUp and moveDown.
			if (direction < 0)
				getRecordFieldList().moveUp((RecordField) list.getSelectedValue());
			else
				getRecordFieldList().moveDown((RecordField) list.getSelectedValue());
		} catch (final JPack.NoSuchElementException e) {
			// A missing element is logged, and the list is still rebuilt and reselected below.
			log.error(e.getMessage(), e);
		}
		readSettings();
		// Rebuilding the model drops the selection, so newIndex, one place in the chosen
		// direction, is selected again.
		list.setSelectedIndex(newIndex);
	}

	/**
	 * Offers the fields of the catalogs' layouts; the chosen ones are appended in the order given.
	 */
	private void addFields() {
		// Fetched once, so the dialog's offer and the lookup of the chosen fields below use the
		// same map.
		final Map<String, FieldDefinition> guid2FieldDefinition = webAlbumGeneral.getGuid2FieldDefinition();
		final AddFieldDialog addFieldDialog = new AddFieldDialog(wizardManager.getWizardDialog(), true,
				bundleHelper.getStringFromBundle("fields.adddialog.title"), AddFieldDialog.TABS_WITHOUT_CUSTOM,
				new FieldProvider() {
					public List<FieldDescriptor> getAvailableFields() {
						final List<FieldDescriptor> result = new ArrayList<FieldDescriptor>();
						// Every definition in the map is offered, in the map's own iteration
						// order.
						for (final FieldDefinition fieldDefinition : guid2FieldDefinition.values()) {
							result.add(new FieldDefinitionFieldDescriptor(fieldDefinition));
						}
						return result;
					}
				});
		ComponentHelper.centerWindow(addFieldDialog);
		addFieldDialog.showDialog();
		// Cancelling, or a null result, leaves the list unchanged.
		if (addFieldDialog.isDoneWithOk()) {
			final Collection resultingFields = addFieldDialog.getResultingFields();
			if (resultingFields != null) {
				final RecordFieldList recordFieldList = getRecordFieldList();
				for (final Object field : resultingFields) {
					// Each chosen descriptor is mapped back to its definition by UID; a UID
					// missing from the map is skipped without notice.
					final FieldDefinition fieldDefinition = guid2FieldDefinition.get(((FieldDescriptor) field).getFieldUID());
					if (fieldDefinition != null)
						recordFieldList.insert(fieldDefinition, recordFieldList.getRecordFields().size());
				}
				readSettings();
			}
		}
		// Brings the wizard dialog forward again once the add dialog has closed, whether or not
		// anything was added.
		wizardManager.getWizardDialog().toFront();
	}

	/**
	 * Another project was loaded or created: show its fields.
	 */
	public void stateChanged(final ChangeEvent e) {
		readSettings();
	}
}
