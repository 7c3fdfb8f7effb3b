/*
 * Modal dialog in which the user builds a file-name pattern from blocks and keeps named patterns
 * in the preferences store. The arrow button, or a double-click, copies a block type from the left
 * list into the right list as a fresh entry and opens its properties. Each button edit runs
 * SelectionWork, which refreshes the preview and enables OK only when the right list is non-empty
 * and every entry is set. Toolbar actions create, load, save, save-as and delete sets in the
 * shared or the per-user store, chosen by isSharedSet, while hasChanged drives the save prompt.
 */
package com.norridex.cumulus.ejp.renamer;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.prefs.RenamerSet;
import com.norridex.cumulus.prefs.RenamerSetEntry;
import com.norridex.cumulus.prefs.RenamerSetEntryList;
import com.norridex.cumulus.prefs.RenamerSettingsRoot;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * File rename dialog.
 */
public class RenameDialog extends AbstractDialog {

    // **** Private Variables ****
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RenameDialog.class
            .getClassLoader());

    /**
     * Action commands routed through SelectionWork; each button gets one, and SelectionWork tells
     * them apart by string comparison, so the values must stay distinct.
     */
    private static final String CMD_MOVE = "CMD_SELECTION_MOVE";
    private static final String CMD_UP = "CMD_SELECTION_UP";
    private static final String CMD_DOWN = "CMD_SELECTION_DOWN";
    private static final String CMD_PROPERTIES = "CMD_SELECTION_PROPERTIES";
    private static final String CMD_DELETE = "CMD_SELECTION_DELETE";

    /**
     * The left list holds one template entry per block type and is never edited; the right list
     * holds the entries that make up the current pattern, in output order.
     */
    private JList sourceInputList = null;
    private JList destinationInputList = null;

    /**
     * Both radio buttons share one ButtonGroup, so exactly one is selected; add-number starts
     * selected and is what isAddNumber and the save actions read.
     */
    private JRadioButton radioButtonSelectionSkip;
    private JRadioButton radioButtonSelectionAddNumber;

    /**
     * The preview label is rewritten after every edit and load; the file-exists label is created
     * but not placed in any panel.
     */
    private JLabel labelPreviewText;
    private JLabel labelFileExists;

    private JButton buttonOK;
    private JButton buttonSelectionMove;
    private JButton buttonSelectionUp;
    private JButton buttonSelectionDown;
    private JButton buttonSelectionProperties;
    private JButton buttonSelectionDelete;

    /**
     * Asset name and item are passed to the preview computation and to the properties dialog, so
     * the preview reflects the item the dialog was opened for.
     */
    private final String assetName;
    private CumulusSession session;
    private Item item = null;


    /**
     * Actions are kept in fields because other actions call them directly: checkForSaveChanges
     * invokes save, save invokes save-as for an unnamed set, and delete invokes new.
     */
    private NewProjectAction newProjectAction;
    private LoadProjectAction loadProjectAction;
    private SaveProjectAsAction saveProjectAsAction;
    private SaveProjectAction saveProjectAction;
    private DeleteProjectAction deleteProjectAction;

    /**
     * The set being edited starts unnamed on a fresh record pack; an empty name is what makes save
     * fall through to save-as.
     */
    private RenamerSet set = new RenamerSet(JPack.newRecordPack());
    /**
     * Selects the store that save and delete write to: true means shared preferences, false means
     * the user's own; it is reset by load and by save-as.
     */
    private boolean isSharedSet = true;

    /**
     * Set by every list button and double-click and cleared after new, load, save and save-as;
     * checkForSaveChanges prompts only while it is true.
     */
    private boolean hasChanged = false;

    /**
     * Created in createButtons but placed by initComponents, so createButtons must run before it
     * is added to the layout.
     */
    private JButton buttonHelp;


    /**
     * The item and asset name must be stored before initComponents, because building the lists and
     * buttons already calls isAllSet and the preview needs them later.
     */
    public RenameDialog(Frame parent, CumulusSession session, Item item, String sAssetName) {
        super(parent, true); // modal

        this.session = session;
        this.item = item;

        setTitle(bundleHelper.getStringFromBundle("rename.dialog.titel", true));

        this.assetName = sAssetName;

        // Erzeuge Objekte
        initComponents();

        // pack sizes the dialog to the preferred sizes of its parts, and keepMinimumSize is called
        // afterwards so it can use that packed size.
        pack();
        keepMinimumSize();

        // Mittig....
        ComponentHelper.centerWindow(this);
        installDefaultClosingActions();
    }

    /**
     * Builds four stacked rows (blocks, preview, name-exists options, buttons) in the centre, plus
     * the toolbar on top; the block panel must be created first because createButtons reads the
     * right list.
     */
    protected void initComponents() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel content = new JPanel(new GridBagLayout());

        int contentRow = 0;
        JPanel namePanel = createNameComponents();
        // Only this row has vertical weight 1.0, so extra height on resize goes to the two block
        // lists while the rows below keep their preferred height.
        content.add(namePanel, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

        JPanel previewPanel = createPreview();
        content.add(previewPanel, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5),
                0, 0));

        JPanel nameExistsPanel = createNameExists();
        content.add(nameExistsPanel, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5),
                0, 0));

        // createButtons must run here, before buttonHelp is added on the next statement, because
        // it is what creates the help button.
        JPanel bp = createButtons();
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        // Add help button
        buttonPanel.add(buttonHelp, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The glue in column 1 takes all horizontal weight, pushing help to the left edge and
        // OK/Cancel to the right edge.
        buttonPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                0));
        buttonPanel.add(bp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        content.add(buttonPanel, new GridBagConstraints(0, contentRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
                0));

        contentPane.add(content, BorderLayout.CENTER);

        // Toolbar anheften
        JToolBar toolBar = createToolbar();
        // The toolbar is built last, but the actions it creates are only used when the user
        // clicks, so the order within initComponents does not matter for it.
        contentPane.add(toolBar, BorderLayout.NORTH);
    }

    private JToolBar createToolbar() {
        JToolBar toolBar = new JToolBar();
        // Rollover button styling is turned on only when OSTools reports Windows; elsewhere the
        // toolbar keeps its default look.
        if (OSTools.isWin()) {
            toolBar.setRollover(true);
        }

        // Add action stuff to toolbar
        newProjectAction = new NewProjectAction();
        loadProjectAction = new LoadProjectAction();
        saveProjectAsAction = new SaveProjectAsAction();
        saveProjectAction = new SaveProjectAction();
        deleteProjectAction = new DeleteProjectAction();

        // Each action becomes a toolbar button with its icon and tooltip, separated by 4-pixel
        // struts.
        toolBar.add(newProjectAction);
        toolBar.add(Box.createHorizontalStrut(4));

        toolBar.add(loadProjectAction);
        toolBar.add(Box.createHorizontalStrut(4));

        toolBar.add(saveProjectAction);
        toolBar.add(Box.createHorizontalStrut(4));

        toolBar.add(saveProjectAsAction);
        toolBar.add(Box.createHorizontalStrut(4));

        toolBar.add(deleteProjectAction);

        return toolBar;
    }

    /**
     * Die eigentlichen Naming-Komponenten
     */
    protected JPanel createNameComponents() {
        // Lays out four columns in one row: source list, arrow button, destination list and a
        // vertical stack of up/down/properties/delete buttons.
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(
                "label.module", false)));

        // Verfuegbare Module mit ihrer Typ-ID
        DefaultListModel model = new DefaultListModel();
        // The second argument is the block type ID that SelectionWork switches on to build the
        // entry's value object; the display order here differs from the ID order, e.g. counter is
        // listed second but has ID 2.
        model.addElement(new RenamerSetEntry(bundleHelper.getStringFromBundle("module.name.text",
                true), 0));
        model.addElement(new RenamerSetEntry(bundleHelper.getStringFromBundle("module.name.counter",
                true), 2));
        model.addElement(new RenamerSetEntry(bundleHelper.getStringFromBundle("module.name.date",
                true), 1));
        model.addElement(new RenamerSetEntry(bundleHelper.getStringFromBundle(
                "module.name.seperator", true), 4));
        model.addElement(new RenamerSetEntry(bundleHelper.getStringFromBundle(
                "module.name.filename", true), 3));
        model.addElement(new RenamerSetEntry(bundleHelper.getStringFromBundle(
                "module.name.extension", true), 5));
        model.addElement(new RenamerSetEntry(bundleHelper.getStringFromBundle(
                "module.name.fieldvalue", true), 6));
        // Single selection matters because move, up, down, properties and delete all act on
        // getSelectedIndex alone.
        sourceInputList = new JList(model);
        sourceInputList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sourceInputList.setVisibleRowCount(5);

        // A double-click on a template simulates a click on the arrow button, so it follows the
        // same path as a move, including setting hasChanged.
        sourceInputList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    buttonSelectionMove.doClick();
                }
            }
        });

        // Create a scrollpane
        JScrollPane listScrollerSource = new JScrollPane(sourceInputList);
        listScrollerSource.setAlignmentX(Panel.LEFT_ALIGNMENT);
        listScrollerSource.setAutoscrolls(true);
        listScrollerSource.setMinimumSize(new Dimension(100, 120));
        listScrollerSource.setPreferredSize(new Dimension(100, 120));
        panel.add(listScrollerSource, // Source

                new GridBagConstraints(0, 0, 1, 1,
                        1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
                                5, 5, 0), 0, 0));

        // The arrow listener sets hasChanged before delegating, so even a move with nothing
        // selected marks the set as changed.
        buttonSelectionMove = new BasicArrowButton(SwingConstants.EAST);
        buttonSelectionMove.setActionCommand(CMD_MOVE);
        buttonSelectionMove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                hasChanged = true;
                SelectionWork(event);
            }
        });

        panel.add(buttonSelectionMove, // Pfeil nach Rechts
                new GridBagConstraints(1, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
                                5, 5, 0), 0, 0));

        // The model variable is reused for a fresh empty model; the right list starts empty, which
        // keeps OK disabled until a block is added and set.
        model = new DefaultListModel();
        destinationInputList = new JList(model);
        destinationInputList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        destinationInputList.setVisibleRowCount(5);

        // A double-click on a pattern entry opens its properties through the properties button,
        // the same path as clicking it.
        destinationInputList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    hasChanged = true;
                    buttonSelectionProperties.doClick();
                }
            }
        });

        // Create a scrollpane
        JScrollPane listScrollerDestination = new JScrollPane(destinationInputList);
        listScrollerDestination.setAlignmentX(Panel.LEFT_ALIGNMENT);
        listScrollerDestination.setAutoscrolls(true);
        listScrollerDestination.setMinimumSize(new Dimension(100, 120));
        listScrollerDestination.setPreferredSize(new Dimension(100, 120));
        panel.add(listScrollerDestination, // Destination

                new GridBagConstraints(2, 0, 1, 1,
                        1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
                                5, 5, 0), 0, 0));

        // The up, down, properties and delete listeners are identical apart from the command, each
        // marking the set changed and delegating to SelectionWork.
        buttonSelectionUp = new JButton(bundleHelper.getStringFromBundle("cmd.up", true));
        buttonSelectionUp.setActionCommand(CMD_UP);
        buttonSelectionUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                hasChanged = true;
                SelectionWork(event);
            }
        });

        buttonSelectionDown = new JButton(bundleHelper.getStringFromBundle("cmd.down", true));
        buttonSelectionDown.setActionCommand(CMD_DOWN);
        buttonSelectionDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                hasChanged = true;
                SelectionWork(event);
            }
        });

        buttonSelectionProperties = new JButton(bundleHelper.getStringFromBundle("cmd.properties",
                true));
        buttonSelectionProperties.setActionCommand(CMD_PROPERTIES);
        buttonSelectionProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                hasChanged = true;
                SelectionWork(event);
            }
        });

        buttonSelectionDelete = new JButton(bundleHelper.getStringFromBundle("cmd.delete", true));
        buttonSelectionDelete.setActionCommand(CMD_DELETE);
        buttonSelectionDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                hasChanged = true;
                SelectionWork(event);
            }
        });

        // The four buttons are stacked vertically with 5-pixel gaps and then equalized so they
        // share one width.
        JPanel buttonSelectionPanel = new JPanel();
        buttonSelectionPanel.setLayout(new BoxLayout(buttonSelectionPanel, BoxLayout.Y_AXIS));
        buttonSelectionPanel.add(buttonSelectionUp);
        buttonSelectionPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonSelectionPanel.add(buttonSelectionDown);
        buttonSelectionPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonSelectionPanel.add(buttonSelectionProperties);
        buttonSelectionPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonSelectionPanel.add(buttonSelectionDelete);

        ComponentHelper.equalizeButtonSizes(buttonSelectionPanel, new JButton[] {
                buttonSelectionUp, buttonSelectionDown, buttonSelectionProperties,
                buttonSelectionDelete });

        panel.add(buttonSelectionPanel, // Die Buttons oben
                new GridBagConstraints(3, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * The preview starts as a placeholder dash; SelectionWork and the load action replace it with
     * a leading space plus the computed file name.
     */
    protected JPanel createPreview() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(
                "label.preview", false)));

        labelPreviewText = new JLabel(" -");
        panel.add(labelPreviewText, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Holds the choice of what to do when the target name already exists: append an automatic
     * number or skip the file.
     */
    protected JPanel createNameExists() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle(
                "label.fileExists", false)));

        // This bold label is built here but never added to the panel; only the radio buttons are
        // shown.
        labelFileExists = new JLabel(bundleHelper.getStringFromBundle("label.fileExists", true));
        labelFileExists.setFont(labelFileExists.getFont().deriveFont(Font.BOLD));

        radioButtonSelectionAddNumber = new JRadioButton(bundleHelper.getStringFromBundle(
                "label.addAutoNumber", true));
        radioButtonSelectionAddNumber.setSelected(true);

        radioButtonSelectionSkip = new JRadioButton(bundleHelper.getStringFromBundle("label.skip",
                true));
        radioButtonSelectionSkip.setSelected(false);

        JPanel radioButtonPanel = new JPanel();
        radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.X_AXIS));
        radioButtonPanel.add(radioButtonSelectionAddNumber);
        radioButtonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        radioButtonPanel.add(radioButtonSelectionSkip);

        panel.add(radioButtonPanel, BorderLayout.NORTH);

        // Group the radio buttons.
        ButtonGroup bGroup = new ButtonGroup();
        // Grouping makes the two radio buttons mutually exclusive.
        bGroup.add(radioButtonSelectionSkip);
        bGroup.add(radioButtonSelectionAddNumber);

        return panel;
    }

    /**
     * Returns only the OK/Cancel group; the help button is left in its field for initComponents to
     * place.
     */
    protected JPanel createButtons() {
        // OK and Cancel are bound to the inherited Enter and Escape actions, and OK is the root
        // pane's default button, so Enter triggers it.
        buttonOK = new JButton(EXECUTE_ENTER_ACTION);
        buttonOK.setText(bundleHelper.getStringFromBundle("cmd.ok", true));
        // isAllSet is false here because the right list is still empty, so OK starts disabled.
        getRootPane().setDefaultButton(buttonOK);

        // Am Anfang nur freigegeben sein, wenn schon ein Move statt gefunden
        // hat!!
        buttonOK.setEnabled(isAllSet());

        JButton buttonCancel = new JButton(EXECUTE_ESCAPE_ACTION);
        buttonCancel.setText(bundleHelper.getStringFromBundle("cmd.cancel", true));

        // Opens the application's help on the topic passed to showHelp; it does not touch the
        // dialog state.
        buttonHelp = new JButton(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Application.getInstance().showHelp("e_renameBatch");
            }
        });
        buttonHelp.setText(bundleHelper.getStringFromBundle("cmd.help"));

        return ComponentHelper.createButtonGroup(new JButton[] { buttonOK, buttonCancel });
    }

    /**
     * Ok nur, wenn der OK-Button freigegeben ist.
     */
    protected boolean processOk() {
        // Gates confirmation: returns true only when OK exists and is enabled, so confirming with
        // an empty or incomplete pattern is refused.
        return (((buttonOK != null) && (buttonOK.isEnabled())));
    }

    /**
     * Verarbeitet die Befehle der Auswahl-Buttons und aktualisiert die Vorschau.
     * 
     * @param actionCommand ActionEvent oder Befehl als String
     */
    protected void SelectionWork(Object actionCommand) {
        // Accepts an ActionEvent (its command is used), any other object (its toString is used) or
        // null, in which case no command runs but the preview and OK state are still refreshed, as
        // the new action relies on.
        String cmd = null;
        if (actionCommand != null) {
            if (actionCommand instanceof ActionEvent) { // Selectionlistener ...
                // mit Actionevent
                cmd = ((ActionEvent) actionCommand).getActionCommand();
            } else {
                cmd = actionCommand.toString();
            }
        }

        // Each branch acts on the current selection and does nothing when nothing is selected; the
        // refresh after the branches runs in every case.
        if (cmd != null) {
            if (cmd.equals(CMD_MOVE)) { // Rechter Pfeil... ins Auswahlfenster...

                // Finde ausgewaehltes Element...
                if (sourceInputList.getSelectedIndex() > -1) {
                    // A move copies rather than shares: the template stays in the left list, and a
                    // new entry with its own value object is appended to the right list.
                    DefaultListModel model = (DefaultListModel) destinationInputList.getModel();
                    RenamerSetEntry value = (RenamerSetEntry) sourceInputList.getSelectedValue();

                    RenamerSetEntry.Value valueObject = null;

                    // Each move needs a fresh value object so two entries of one type never share
                    // settings; a type outside 0 to 6 leaves the value null.
                    switch (value.getType()) { // muss ein neues Objekt sein

                    // Text (0) and separator (4) both start as an empty static text; they differ
                    // only by type ID and display text.
                    case 0: // Text
                        valueObject = new RenamerSetEntry.StaticTextValue("");
                        break;

                    case 1: // Datum
                        valueObject = new RenamerSetEntry.DateValue();
                        break;

                    case 2: // Counter
                        valueObject = new RenamerSetEntry.CounterValue(); // Counter
                        // Objekt
                        // erzeugen
                        break;

                    case 3: // Dateiname
                        valueObject = new RenamerSetEntry.FileNameValue();
                        break;

                    case 4: // Separator
                        valueObject = new RenamerSetEntry.StaticTextValue("");
                        break;

                    case 5: // Extension
                        valueObject = new RenamerSetEntry.ExtensionValue();
                        break;

                    case 6: // Feldwert
                        valueObject = new RenamerSetEntry.FieldValue();
                        break;
                    }

                    // Display text and type are copied from the template, with the freshly made
                    // value attached.
                    RenamerSetEntry newValue = new RenamerSetEntry(value.getDisplayText(),
                            value.getType(), valueObject);

                    // The new entry always goes to the end of the pattern; up and down reorder it
                    // later.
                    model.addElement(newValue); // copy...
                    // Neues Element direkt markieren und Properties oeffnen
                    destinationInputList.setSelectedValue(newValue, true);
                    // Selecting the new entry first makes the programmatic properties click open
                    // the dialog for that entry, so a move runs SelectionWork twice, once nested
                    // for properties.
                    buttonSelectionProperties.doClick();
                }
            } else if (cmd.equals(CMD_UP)) {
                // finde Eintrag
                int index = destinationInputList.getSelectedIndex();
                // Moving up is a remove followed by an insert one slot higher, then re-selecting
                // it; at index 0 or with no selection nothing changes. Example: selected index 2
                // moves to 1.
                if (index > 0) {
                    Object value = destinationInputList.getSelectedValue();
                    DefaultListModel model = (DefaultListModel) destinationInputList.getModel();
                    model.removeElementAt(index);
                    model.insertElementAt(value, index - 1);
                    destinationInputList.setSelectedIndex(index - 1);
                }
            } else if (cmd.equals(CMD_DOWN)) {
                // Mirror of move up: allowed only when an entry is selected and it is not the last
                // one. Example: with 3 entries, index 1 moves to 2, index 2 stays.
                int index = destinationInputList.getSelectedIndex();
                DefaultListModel model = (DefaultListModel) destinationInputList.getModel();
                if ((index > -1) && (index != model.getSize() - 1)) {
                    Object value = destinationInputList.getSelectedValue();
                    model.removeElementAt(index);
                    model.insertElementAt(value, index + 1);
                    destinationInputList.setSelectedIndex(index + 1);
                }
            } else if (cmd.equals(CMD_PROPERTIES)) {
                // Opens the properties dialog on the selected entry itself, not a copy, so edits
                // in that dialog change the entry in the list directly.
                int index = destinationInputList.getSelectedIndex();
                if (index > -1) {
                    RenamerSetEntry entry = (RenamerSetEntry) destinationInputList
                            .getSelectedValue();

                    RenamePropertiesDialog propertiesDialog = new RenamePropertiesDialog(this,
                            entry, assetName);

                    // The properties dialog is shown with this dialog as parent; the preview
                    // refresh below then reflects whatever was changed there.
                    propertiesDialog.setVisible(true);

                    // Focus returns to this dialog's root pane after the properties dialog closes.
                    getRootPane().grabFocus();
                }
            } else if (cmd.equals(CMD_DELETE)) {
                int index = destinationInputList.getSelectedIndex();
                if (index > -1) {
                    DefaultListModel model = (DefaultListModel) destinationInputList.getModel();
                    // After removal no entry is selected, so another delete or move does nothing
                    // until the user selects again.
                    model.remove(index);
                }
            }
        }

        // The preview is built from the right list's current entries with counter argument 0, so
        // it shows the name the first file would get; the leading space keeps the text off the
        // border.
        labelPreviewText.setText(' '
                + RenamerSet.getResultingFileName(getEntriesFromModel(), item, assetName, 0));
        // OK state is recomputed after every command, so deleting the last entry or adding an
        // unset one disables it again.
        buttonOK.setEnabled(isAllSet());
    }

    /**
     * True only when the right list has at least one entry and every entry reports isSet; the loop
     * keeps going after a false but the result stays false. Example: entries set, unset, set gives
     * false.
     */
    private boolean isAllSet() {
        boolean ret = true;
        DefaultListModel model = (DefaultListModel) destinationInputList.getModel();
        if (!model.isEmpty()) {
            for (Enumeration e = model.elements(); e.hasMoreElements();) {
                RenamerSetEntry entry = (RenamerSetEntry) e.nextElement();
                ret = ret && entry.isSet();
            }
        } else {
            // An empty pattern counts as not set, so OK cannot be used with no blocks.
            ret = false;
        }

        return ret;
    }

    /**
     * Reads the radio group; true means append a number on name clash, false means skip.
     */
    public boolean isAddNumber() {
        return radioButtonSelectionAddNumber.isSelected();
    }

    /**
     * Package-private access to the right list's model for other classes in this package.
     */
    DefaultListModel getDestinationListModel() {
        return (DefaultListModel) destinationInputList.getModel();
    }

    /**
     * Returns false only when the user cancels the prompt; Yes saves first and then returns true,
     * No discards the edits and returns true. With no pending edits it returns true without
     * asking.
     */
    private boolean checkForSaveChanges() {
        boolean result = true;
        if (hasChanged) {
            // showConfirmDialog offers Yes, No and Cancel; closing the window returns neither Yes
            // nor Cancel, so it is treated like No.
            int i = JOptionPane.showConfirmDialog(this, bundleHelper
                    .getStringFromBundle("dialog.savechanges"));

            // Saving goes through the save action, which falls through to save-as when the set has
            // no name yet.
            if (i == JOptionPane.YES_OPTION) {
                saveProjectAction.actionPerformed(null);

            } else if (i == JOptionPane.CANCEL_OPTION) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Snapshot of the right list in display order as a new list; anything that is not a
     * RenamerSetEntry is skipped, and an empty model gives an empty list.
     */
    public List<RenamerSetEntry> getEntriesFromModel() {
        DefaultListModel listModel = getDestinationListModel();
        List<RenamerSetEntry> entries = new ArrayList<>();
        Enumeration<?> enumeration = listModel.elements();
        while (enumeration.hasMoreElements()) {
            Object o = enumeration.nextElement();
            if (o instanceof RenamerSetEntry) {
                RenamerSetEntry listEntry = (RenamerSetEntry) o;
                entries.add(listEntry);
            }
        }
        return entries;
    }

    /**
     * Resets the dialog to an unnamed, empty set after the save prompt, leaving isSharedSet as it
     * was.
     */
    private class NewProjectAction extends AbstractAction {
        public NewProjectAction() {
            super("new", bundleHelper.getImageIconFromBundle("toolbar.new.image"));
            putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("toolbar.new.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (checkForSaveChanges()) {
                // A fresh RenamerSet on a new record pack drops the loaded name, so the next save
                // runs save-as.
                set = new RenamerSet(JPack.newRecordPack());
                radioButtonSelectionAddNumber.setSelected(true);
                getDestinationListModel().clear();
                // Passing null runs no command but refreshes the preview and disables OK for the
                // now empty list.
                SelectionWork(null);
                // The plain title replaces the set-specific title set by load or save-as.
                setTitle(bundleHelper.getStringFromBundle("rename.dialog.titel"));
                hasChanged = false;
            }
        }
    }

    /**
     * Lets the user pick one saved set from the union of shared and user sets and loads its
     * entries into the right list.
     */
    private class LoadProjectAction extends AbstractAction {

        public LoadProjectAction() {
            super("load", bundleHelper.getImageIconFromBundle("toolbar.load.image"));
            putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("toolbar.load.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The save prompt runs first; if the user cancels it, nothing is loaded.
            if (checkForSaveChanges()) {

                // Both stores are read every time, so the chooser reflects the latest preferences.
                JPack pShared = RegistryManager.getInstance().getGeneralEJPRegistry()
                        .getSharedPreferences(session, "com.norridex.cumulus.ejp.RenameEJP");
                RenamerSettingsRoot settingsRootShared = new RenamerSettingsRoot(pShared);

                JPack pUser = RegistryManager.getInstance().getGeneralEJPRegistry()
                        .getPreferencesAsJPack(session, "com.norridex.cumulus.ejp.RenameEJP");
                RenamerSettingsRoot settingsRootUser = new RenamerSettingsRoot(pUser);

                // A TreeSet with the default Collator sorts the names in locale order and keeps
                // one entry for a name found in both stores.
                Set<String> names = new TreeSet<String>(Collator.getInstance());

                // Frage Namen ab.... wenn keine da, dann Hinweis-Dialog
                Collection<String> userSets = settingsRootUser.getSetList().getSetNames();
                // The shared names are kept separately so the renderer can show them in italics.
                Collection<String> sharedSets = settingsRootShared.getSetList().getSetNames();
                names.addAll(userSets);
                names.addAll(sharedSets);

                // With no saved sets at all, only a message is shown and the dialog is brought
                // back to front.
                if (names.isEmpty()) {
                    JOptionPane.showMessageDialog(RenameDialog.this,
                            bundleHelper.getStringFromBundle("error.nosettoloadfound.label"));
                    toFront();
                } else {

                    ListChooser<String> listChooser = new ListChooser<String>(RenameDialog.this,
                            bundleHelper.getStringFromBundle("loadset.selectdialog.title.label"),
                            bundleHelper.getStringFromBundle("loadset.selectdialog.border.label"),
                            bundleHelper.getStringFromBundle("loadset.selectdialog.ok.label"),
                            bundleHelper.getStringFromBundle("loadset.selectdialog.cancel.label"),
                            new ArrayList<String>(names), ListSelectionModel.SINGLE_SELECTION,
                            new SetListCellRenderer(sharedSets));
                    listChooser.showDialog();

                    if (listChooser.isDoneWithOk()) {
                        String name = listChooser.getSelection();
                        // The shared store is checked first, so a name present in both stores
                        // loads the shared set and later saves go to the shared store.
                        isSharedSet = true;
                        RenamerSet loadedSet = settingsRootShared.getSetList().getSet(name);
                        // Only if the shared store has no set of that name is the user store used,
                        // and isSharedSet turns false.
                        if (loadedSet == null) {
                            loadedSet = settingsRootUser.getSetList().getSet(name);
                            isSharedSet = false;
                        }
                        // The loaded set replaces the current one, so its name is what save and
                        // delete use from now on.
                        set = loadedSet;
                        // Both radio buttons are set explicitly from the loaded set's auto-number
                        // flag.
                        radioButtonSelectionAddNumber.setSelected(set.isAutoAddNumber());
                        radioButtonSelectionSkip.setSelected(!set.isAutoAddNumber());
                        RenamerSetEntryList entryList = set.getEntryList();

                        // The right list is cleared and refilled from the set's entries in stored
                        // order.
                        DefaultListModel listModel = getDestinationListModel();
                        listModel.clear();
                        List<RenamerSetEntry> entries = entryList.getEntries();
                        for (RenamerSetEntry entry : entries) {
                            listModel.addElement(entry);
                        }

                        // The title now includes the loaded set's name.
                        setTitle(bundleHelper.getStringFromBundle("rename.dialog.set.titel", false,
                                set.getName()));
                        // Load fills the model directly instead of going through SelectionWork, so
                        // the preview and OK state are refreshed here in the same way.
                        labelPreviewText.setText(' '
                                + RenamerSet.getResultingFileName(getEntriesFromModel(), item,
                                        assetName, 0));
                        buttonOK.setEnabled(isAllSet());
                    }
                    toFront();
                    // hasChanged is cleared whenever the chooser was shown, whether the user
                    // picked a set or cancelled.
                    hasChanged = false;
                }
            }
        }

        /**
         * Renders set names in the load chooser, in italics when the name is in the shared store.
         */
        private class SetListCellRenderer extends JLabel implements ListCellRenderer {

            private Collection sharedSets;
            private Font fontDefault;
            private Font fontItalic;

            /**
             * Both fonts are derived once from the label's default font, so each call only
             * switches between them.
             */
            public SetListCellRenderer(Collection sharedSets) {
                super();
                this.sharedSets = sharedSets;
                fontDefault = getFont();
                fontItalic = fontDefault.deriveFont(Font.ITALIC);
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                setText((value == null) ? "" : value.toString());

                // Membership is checked by the name string, so a name found in both stores is
                // drawn italic.
                boolean isShared = sharedSets.contains(value);

                setFont(isShared ? fontItalic : fontDefault);

                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }

                setEnabled(list.isEnabled());
                // The label must be opaque, otherwise the selection background set above would not
                // be painted.
                setOpaque(true);

                return this;
            }
        }

    }

    /**
     * Writes the current entries and the auto-number choice back into the set and stores it in the
     * shared or user preferences, as chosen by isSharedSet.
     */
    private class SaveProjectAction extends AbstractAction {
        public SaveProjectAction() {
            super("save", bundleHelper.getImageIconFromBundle("toolbar.save.image"));
            putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("toolbar.save.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // An unnamed set cannot be stored by name, so the work passes to save-as, which asks
            // for a name.
            if (Str.isEmpty(set.getName())) {
                saveProjectAsAction.actionPerformed(null);
                return;
            }

            RenamerSettingsRoot settingsRoot = null;
            // The whole store is read fresh so that other sets in it are kept when the updated
            // pack is written back.
            if (isSharedSet) {
                JPack pShared = RegistryManager.getInstance().getGeneralEJPRegistry()
                        .getSharedPreferences(session, "com.norridex.cumulus.ejp.RenameEJP");
                settingsRoot = new RenamerSettingsRoot(pShared);
            } else {
                JPack pUser = RegistryManager.getInstance().getGeneralEJPRegistry()
                        .getPreferencesAsJPack(session, "com.norridex.cumulus.ejp.RenameEJP");
                settingsRoot = new RenamerSettingsRoot(pUser);
            }

            // The set is updated from the dialog just before writing, so edits since the last save
            // are included.
            set.setAutoAddNumber(radioButtonSelectionAddNumber.isSelected());
            List<RenamerSetEntry> entries = getEntriesFromModel();
            RenamerSetEntryList entryList = set.getEntryList();
            entryList.setEntries(entries);

            // replaceSet puts the set into the store's list by its name; the updated pack is
            // written back below.
            settingsRoot.getSetList().replaceSet(set);

            // The write goes to the same store it was read from.
            if (isSharedSet) {
                RegistryManager.getInstance().getGeneralEJPRegistry()
                        .setSharedPreferences(session, "com.norridex.cumulus.ejp.RenameEJP",
                                settingsRoot.getPack());
            } else {
                RegistryManager.getInstance().getGeneralEJPRegistry()
                        .setPreferences(session, "com.norridex.cumulus.ejp.RenameEJP", settingsRoot.getPack());
            }
            // hasChanged is cleared only after the write, so a save that fails before this point
            // leaves it set.
            hasChanged = false;
        }
    }

    /**
     * Asks for a name and a shared flag, then stores the current set under that name in the chosen
     * store.
     */
    private class SaveProjectAsAction extends AbstractAction {
        public SaveProjectAsAction() {
            super("saveas", bundleHelper.getImageIconFromBundle("toolbar.saveas.image"));
            putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("toolbar.saveas.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Both stores are read so that all existing names can be handed to the name dialog.
            JPack pShared = RegistryManager.getInstance().getGeneralEJPRegistry()
                    .getSharedPreferences(session, "com.norridex.cumulus.ejp.RenameEJP");
            RenamerSettingsRoot settingsRootShared = new RenamerSettingsRoot(pShared);

            JPack pUser = RegistryManager.getInstance().getGeneralEJPRegistry()
                    .getPreferencesAsJPack(session, "com.norridex.cumulus.ejp.RenameEJP");
            RenamerSettingsRoot settingsRootUser = new RenamerSettingsRoot(pUser);

            // Names from both stores are merged in locale order, with no duplicates.
            Set<String> names = new TreeSet<String>(Collator.getInstance());

            // Vorhandene Namen sammeln
            names.addAll(settingsRootUser.getSetList().getSetNames());
            names.addAll(settingsRootShared.getSetList().getSetNames());

            // The name dialog gets no parent window, an empty default name, and the existing
            // names.
            InputNameDialog newValueDialog = new InputNameDialog(null,
                    bundleHelper.getStringFromBundle("saveset.askfornamedialog.title.label"),
                    bundleHelper.getStringFromBundle("saveset.askfornamedialog.border.label"),
                    bundleHelper.getStringFromBundle("saveset.askfornamedialog.label.label"),
                    bundleHelper.getStringFromBundle("saveset.askfornamedialog.shared.label"), "",
                    names);
            newValueDialog.showDialogAndKeepMinimumSize();

            if (newValueDialog.isDoneWithOk()) {
                // The set is renamed and its target store switched before any write, so later
                // plain saves go to the same place.
                String name = newValueDialog.getName();
                set.setName(name);
                // The choice made here overrides the store the set was loaded from.
                isSharedSet = newValueDialog.isShared();

                set.setAutoAddNumber(radioButtonSelectionAddNumber.isSelected());
                List<RenamerSetEntry> entries = getEntriesFromModel();
                RenamerSetEntryList entryList = set.getEntryList();
                entryList.setEntries(entries);

                // Only the chosen store is written; if the set came from the other store, its old
                // copy stays there.
                if (isSharedSet) {
                    settingsRootShared.getSetList().replaceSet(set);
                    RegistryManager.getInstance().getGeneralEJPRegistry()
                            .setSharedPreferences(session, "com.norridex.cumulus.ejp.RenameEJP",
                                    settingsRootShared.getPack());
                } else {
                    settingsRootUser.getSetList().replaceSet(set);
                    RegistryManager.getInstance().getGeneralEJPRegistry()
                            .setPreferences(session, "com.norridex.cumulus.ejp.RenameEJP",
                                    settingsRootUser.getPack());
                }
                // The title is updated to show the new name; if the user cancelled, nothing
                // changed, including hasChanged.
                setTitle(bundleHelper.getStringFromBundle("rename.dialog.set.titel", false,
                        set.getName()));
                hasChanged = false;
            }
        }
    }

    /**
     * Removes the current named set from its store after confirmation, then resets the dialog to a
     * new, empty set.
     */
    private class DeleteProjectAction extends AbstractAction {
        public DeleteProjectAction() {
            super("delete", bundleHelper.getImageIconFromBundle("toolbar.delete.image"));
            putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("toolbar.delete.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // An unnamed set has nothing stored, so only toFront runs.
            String name = set.getName();
            if (!Str.isEmpty(name)) {
                // Deletion runs only on Yes; No, Cancel or closing the prompt leave the store and
                // the dialog untouched.
                if (JOptionPane.showConfirmDialog(
                        RenameDialog.this,
                        bundleHelper.getStringFromBundle("deleteset.question.label", false, name)) == JOptionPane.YES_OPTION) {

                    // The set is deleted from the store it was loaded from or last saved to, and
                    // the updated pack is written back.
                    if (isSharedSet) {
                        JPack pShared = RegistryManager.getInstance().getGeneralEJPRegistry()
                                .getSharedPreferences(session, "com.norridex.cumulus.ejp.RenameEJP");
                        RenamerSettingsRoot settingsRoot = new RenamerSettingsRoot(pShared);
                        settingsRoot.getSetList().deleteSet(name);
                        RegistryManager.getInstance().getGeneralEJPRegistry()
                                .setSharedPreferences(session, "com.norridex.cumulus.ejp.RenameEJP",
                                        settingsRoot.getPack());
                    } else {
                        JPack pUser = RegistryManager.getInstance().getGeneralEJPRegistry()
                                .getPreferencesAsJPack(session, "com.norridex.cumulus.ejp.RenameEJP");
                        RenamerSettingsRoot settingsRoot = new RenamerSettingsRoot(pUser);
                        settingsRoot.getSetList().deleteSet(name);
                        RegistryManager.getInstance().getGeneralEJPRegistry()
                                .setPreferences(session, "com.norridex.cumulus.ejp.RenameEJP", settingsRoot.getPack());
                    }
                    // This goes through checkForSaveChanges, so with pending edits the user is
                    // asked about saving first, and choosing Cancel there leaves the deleted set
                    // showing in the dialog. The name is cleared, so saving there goes through
                    // Save As.
                    set.setName("");
                    newProjectAction.actionPerformed(null);
                }
            }
            // Runs in every case so this dialog is back in front after the prompts.
            toFront();
        }
    }
}
