/*
 * Builds a Swing panel around a JTable that shows a TableSorter view of a DefaultTableModel, with
 * a row of action buttons and choice combo boxes below it. Optional parts are move buttons, a
 * Ctrl+F find bar, a column visibility menu and fixed leading columns. The tableMode bit flags
 * given at construction decide which optional parts exist, and they are never changed afterwards.
 * Each selection change re-evaluates every ActionDescriptor's enabled state. Header clicks sort
 * through a worker and a progress splash, or open a sort and value-filter popup whose ticked
 * values live in filteredValuesForModelColumns; a core model listener keeps that filter applied as
 * rows are inserted or updated. Table row indexes are view rows, and they are converted through
 * the sorter before entries are read from the core model.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontable;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.splashs.ProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultHeaderRenderer;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.SortArrowIcon;
import com.norridex.common.utils.ui.swing.tables.SortHeaderRenderer;
import com.norridex.common.utils.ui.swing.tables.Table;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableSorter;
import com.norridex.cumulus.constants.SortDirection;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * T is the element type that the core model returns for a data row; getSelectedEntry, getEntry and
 * setSelectedEntries all hand out or accept elements of this type.
 */
public class ActionTable<T> extends JPanel {
    /**
     * Shared fallback bundle, loaded through this class's own class loader. getResource and
     * getResourceImageIcon consult it whenever the instance bundle yields null, or, for images,
     * throws.
     */
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance(ActionTable.class.getClassLoader(), "javautils");

    private static final Logger log = Logging.getLogger(ActionTable.class);

    /**
     * The same string is the key in the table's input map and in its action map, which ties the
     * Enter key to dblClickAction; both puts must use this constant.
     */
    private static final String INPUT_MAP_KEY_DBL_CLICK_ACTION = "fireOnEnter";
    /**
     * A single shared instance. The table's changeSelection and TableColumnResizer compare the
     * table cursor to it with ==, so the cursor must be set to this very object for those checks
     * to hold.
     */
    private static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

    private Action dblClickAction;
    /**
     * A ListSelectionModel mode passed to table.setSelectionMode; it must be assigned before
     * initComponents runs, which the main constructor does.
     */
    private int selectionMode;

    private BundleHelper bundleHelper;

    /**
     * The sorter that wraps coreTableModel and is installed as the JTable's model. Row numbers
     * that come from the table are therefore view rows and go through viewRowToDataRow before they
     * index coreTableModel.
     */
    private TableSorter tableModel;
    private DefaultTableModel<T> coreTableModel;
    private List<ActionDescriptor> actions;

    private Table table;

    /**
     * Bit flags combined with |; for example MODE_SORTABLE | MODE_SEARCH_BAR is 5. MODE_NORMAL (0)
     * sets none, and MODE_SKIP_OPTIMIZE_TABLE_SIZE works the other way round: when set, automatic
     * column sizing is turned off.
     */
    public static final int MODE_NORMAL=0;
    public static final int MODE_SORTABLE=1;
    public static final int MODE_MOVEABLE=2;
    public static final int MODE_SEARCH_BAR=4;
    public static final int MODE_COLUMN_CONTROL=8;
    public static final int MODE_SKIP_OPTIMIZE_TABLE_SIZE=16;
    private int tableMode;

    /**
     * The four move buttons in a fixed order. Only createMoveButtons fills the list, so it stays
     * empty unless MODE_MOVEABLE is set.
     */
    private List<JButton> internalButtons = new ArrayList<JButton>(4);
    /**
     * Performs the actual move for the move buttons; it starts as a DefaultMover and setMover
     * replaces it.
     */
    private Mover<T> mover = null;

    private KeyListener tableKeyListener = null;
    private boolean showProgress = true;
    /**
     * Becomes true once the user drags a column border in the header. From then on, neither adding
     * the panel to a hierarchy nor resizing the viewport calls optimizeTableSize, so manual widths
     * survive.
     */
    private boolean userResized = false;
    private JScrollPane scrollPane;
    private JButton upToTop;
    private JButton downToEnd;
    private JButton down;
    private JButton up;
    /**
     * A second gate for the move buttons, set by setMoveButtonsEnabled; setInternalButtons ANDs it
     * in whenever it enables a button.
     */
    private boolean internalButtonsEnabled = true;
    private JPopupMenu selectionPopupMenu = null;
    /**
     * When true, setEnabled turns both scroll bars back on after disabling the table, so a
     * disabled table can still be scrolled.
     */
    private boolean scrollDisabledTable = true;
    private Timer repaintTimer = null;
    /**
     * True while the header's sort/filter popup is showing. It is passed to
     * sortHeaderRenderer.setActive on every hover update so the renderer knows the popup is open.
     */
    private boolean actionButtonPopupIsVisible = false;
    /**
     * Key is a model column index and value is the set of cell strings the user ticked for that
     * column. A key exists from the first tick until that column or all columns are reset. An
     * empty map means the value filter is off. A row stays visible only if, for every key, its
     * value is one of the ticked strings.
     */
    private Map<Integer, Set<String>> filteredValuesForModelColumns = new HashMap<Integer, Set<String>>();
    /**
     * Non-null only in sortable mode. Besides painting the header, its presence decides whether
     * the right end of a header cell opens the popup, and several handlers check it for null.
     */
    private SortHeaderRenderer sortHeaderRenderer = null;

    /**
     * Convenience constructor with no double-click action and no fixed columns.
     */
    public ActionTable(DefaultTableModel<T> tableModel, int tableMode, List<ActionDescriptor> actions, int selectionMode, BundleHelper bundleHelper) {
        this(tableModel, tableMode, actions, null, selectionMode, bundleHelper);
    }

    /**
     * Convenience constructor without fixed columns.
     */
    public ActionTable(DefaultTableModel<T> tableModel, int tableMode, List<ActionDescriptor> actions, Action dblClickAction, int selectionMode, BundleHelper bundleHelper) {
        this(tableModel, tableMode, 0, actions, dblClickAction, selectionMode, bundleHelper);
    }

    /**
     * The field assignments must precede initComponents, which reads selectionMode, tableMode,
     * dblClickAction, actions and coreTableModel. A positive fixedColumns moves that many leading
     * columns into a second table that stays in place while the main table scrolls horizontally.
     */
    public ActionTable(DefaultTableModel<T> tableModel, int tableMode, int fixedColumns, List<ActionDescriptor> actions, Action dblClickAction, int selectionMode, BundleHelper bundleHelper) {
        super();

        this.dblClickAction = dblClickAction;
        this.selectionMode = selectionMode;
        this.bundleHelper = bundleHelper;

        this.coreTableModel = tableModel;
        this.tableMode = tableMode;
        this.actions = actions;

        mover = new DefaultMover<T>();

        // Order matters: initComponents creates the table and scroll pane, initRendererEditors
        // then looks columns up by name in that table, and the fixed-column code below needs
        // scrollPane.
        initComponents(tableModel, actions);
        initRendererEditors(tableModel);
        initContextMenu();

        if (fixedColumns > 0) {
            final JTable fixed = new JTable();
            // Keeps the fixed table on the same model and selection model if either is later
            // replaced on the main table, so both tables show and select the same rows.
            table.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String propertyName = e.getPropertyName();
                    if ("selectionModel".equals(propertyName)) {
                        fixed.setSelectionModel(table.getSelectionModel());
                    } else if ("model".equals(propertyName)) {
                        fixed.setModel(table.getModel());
                    }
                }
            });
            // Turned off so setModel does not rebuild the fixed table's columns from the whole
            // model; it must show only the columns moved into it below.
            fixed.setAutoCreateColumnsFromModel(false);
            fixed.setModel(table.getModel());
            fixed.setSelectionModel(table.getSelectionModel());
            fixed.setFocusable(false);

            // Each pass takes column 0, because removing it shifts the others left. With
            // fixedColumns = 2, the original first and second columns move across in their
            // original order.
            for (int i = 0; i < fixedColumns; i++) {
                TableColumnModel columnModel = table.getColumnModel();
                TableColumn column = columnModel.getColumn(0);        // We always add the columns at index == 0
                columnModel.removeColumn(column);
                fixed.getColumnModel().addColumn(column);
            }

            // Sizes the row header viewport to exactly the width of the moved columns.
            fixed.setPreferredScrollableViewportSize(fixed.getPreferredSize());

            scrollPane.setRowHeaderView(fixed);
            // Puts the fixed table's header into the top-left corner so it lines up above the row
            // header columns.
            scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, fixed.getTableHeader());

            // The row header viewport can scroll on its own, for example by the mouse wheel over
            // the fixed table. Mirroring its y position into the main scroll bar keeps the rows of
            // both tables aligned.
            scrollPane.getRowHeader().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Copy the vertical value of the row header into the
                    // vertical scrollbar of the scroll pane.
                    JViewport viewport = (JViewport) e.getSource();
                    scrollPane.getVerticalScrollBar().setValue(viewport.getViewPosition().y);
                }
            });

            // Lets the user widen the last fixed column by dragging its header border; see
            // TableHeaderResizeMouseAdapter.
            fixed.getTableHeader().addMouseListener(new TableHeaderResizeMouseAdapter());
        }
    }

    /**
     * The right-click menu reuses the same Action objects as the buttons, so its items enable and
     * disable together with them. setSelectionContextMenu can replace this menu later.
     */
    private void initContextMenu() {
        selectionPopupMenu = new JPopupMenu();
        for (ActionDescriptor actionDescriptor : actions) {
            if (actionDescriptor.supportsContextMenu()) {
                selectionPopupMenu.add(actionDescriptor.getAction());
            }
        }
    }

    /**
     * Applies each renderer/editor pair to the column with the matching name. Entries with an
     * empty name are skipped, and a null renderer or editor leaves that part of the column
     * unchanged. JTable.getColumn throws IllegalArgumentException when the name is not among the
     * current columns. The column control menu runs this again after a visibility change.
     */
    private void initRendererEditors(DefaultTableModel<T> tableModel) {
        Set<TableRendererEditor> rendererEditors = tableModel.getTableRendererEditors();
        if (rendererEditors != null) {
            for (TableRendererEditor rendererEditor : rendererEditors) {
                String colName = rendererEditor.getColumnName();
                if (!Str.isEmpty(colName)) {
                    TableColumn tableColumn = table.getColumn(colName);

                    TableCellRenderer cellRenderer = rendererEditor.getRenderer();
                    TableCellEditor cellEditor = rendererEditor.getEditor();

                    if (cellRenderer != null) {
                        tableColumn.setCellRenderer(cellRenderer);
                    }

                    if (cellEditor != null) {
                        tableColumn.setCellEditor(cellEditor);
                    }
                }
            }
        }
    }

    /**
     * Only affects sortTable, which shows its splash only when this is true and the table has more
     * than 100 rows.
     */
    public void setProgressSplashEnabled(boolean enabled) {
        showProgress = enabled;
    }

    /**
     * Builds the table, its header behaviour, the scroll pane, the action row and the optional
     * parts, and then registers the listeners. Protected so subclasses can extend it. It runs from
     * the constructor before the fixed-column setup.
     */
    protected void initComponents(final DefaultTableModel<T> tableModel, final List<ActionDescriptor> actions) {
        setLayout(new BorderLayout());

        table = new Table() {
            /**
             * Ignores selection changes while the resize cursor is shown.
             */
            public void changeSelection(int row, int col, boolean toggle, boolean extend) {
                // The identity check works because TableColumnResizer swaps resizeCursor in while
                // the mouse is near a column border, so a press there starts a resize instead of
                // changing the selection.
                if (getCursor() == resizeCursor) {
                    return;
                }
                super.changeSelection(row, col, toggle, extend);
            }

            /**
             * Stretches the table to the viewport height while its preferred height is smaller.
             */
            public boolean getScrollableTracksViewportHeight() {
                // The parent is the viewport. While the rows need less height than the viewport,
                // the table is stretched to fill it, so clicks and the background cover the empty
                // area below the last row.
                return getPreferredSize().height < getParent().getHeight();
            }
        };

        // Installed before setModel, so the columns created from the model go into this model,
        // whose setColumns can reorder them.
        table.setColumnModel(new ActionTableColumnModel());

        table.setSelectionMode(selectionMode);

        // configure for auto-commit editors
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.doLayout();

        // The resizer registers itself on the table in its constructor, so no reference needs to
        // be kept.
        new TableColumnResizer();

        // The sorter gets the model's default sort column only in sortable mode; otherwise -1 is
        // passed as the sort column.
        this.tableModel = new TableSorter(tableModel, isSortable() ? tableModel.getDefaultSortingColumn() : -1);

        final JTableHeader tableHeader = table.getTableHeader();
        if (isSortable()) {
            sortHeaderRenderer = new SortHeaderRenderer();
            tableHeader.setDefaultRenderer(sortHeaderRenderer);
        } else {
            tableHeader.setDefaultRenderer(new DefaultHeaderRenderer());
        }

        // Highlights the header cell under the pointer through setActive, passing the popup flag
        // so an open popup stays in view.
        tableHeader.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                if (sortHeaderRenderer != null && isEnabled()) {
                    TableColumnModel tableColumnModel = table.getColumnModel();
                    int visibleColumnIndex = tableColumnModel.getColumnIndexAtX(e.getX());

                    sortHeaderRenderer.setActive(visibleColumnIndex, actionButtonPopupIsVisible);
                    tableHeader.repaint();
                }
            }
        });

        tableHeader.addMouseListener(new MouseAdapter() {
            // Passing -1 clears the highlighted header column when the pointer leaves the header.
            public void mouseExited(MouseEvent e) {
                if (sortHeaderRenderer != null) {
                    sortHeaderRenderer.setActive(-1, actionButtonPopupIsVisible);
                    tableHeader.repaint();
                }
            }

            // A single click either opens the sort/filter popup (rightmost area of a cell) or
            // sorts (rest of the cell). A double click fits column widths. Clicks outside any
            // column give a model index of -1 and are ignored.
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
                    TableColumnModel tableColumnModel = table.getColumnModel();
                    final int visibleColumnIndex = table.columnAtPoint(e.getPoint());
                    final int modelColumnIndex = table.convertColumnIndexToModel(visibleColumnIndex);
                    if (modelColumnIndex != -1) {
                        TableColumn tableColumn = tableColumnModel.getColumn(visibleColumnIndex);
                        Rectangle rect = tableHeader.getHeaderRect(visibleColumnIndex);
                        Point point = e.getPoint();

                        if (e.getClickCount() == 1) {
                            // Shrinking by 3 pixels on each side leaves the border zone to
                            // resizing. For a cell at x = 100 with width 80, only clicks from 103
                            // to 176 count as clicks on the cell.
                            rect.grow(-3, 0);
                            if (rect.contains(point)) {
                                // With the shrunk cell from the example, the right edge is 177, so
                                // x from 161 up opens the popup. This area exists only when
                                // sortHeaderRenderer is set, that is in sortable mode.
                                boolean isActionClick = (sortHeaderRenderer != null && ((rect.x + rect.width) - e.getX()) <= 16); // nasty, hard-coded magic number!!!!

                                if (isActionClick) {
                                    JPopupMenu popupMenu = null;
                                    if (isSortable()) {
                                        popupMenu = new JPopupMenu();
                                        popupMenu.add(new AbstractAction(getResource("com.norridex.ui.actiontable.filterpopup.sort.ascending.label"), new SortArrowIcon(SortArrowIcon.Direction.ASCENDING)) {
                                            public void actionPerformed(final ActionEvent e) {
                                                sortTable(modelColumnIndex, tableHeader, SortDirection.ASCENDING, true);
                                            }
                                        });

                                        popupMenu.add(new AbstractAction(getResource("com.norridex.ui.actiontable.filterpopup.sort.descending.label"), new SortArrowIcon(SortArrowIcon.Direction.DESCENDING)) {
                                            public void actionPerformed(final ActionEvent e) {
                                                sortTable(modelColumnIndex, tableHeader, SortDirection.DESCENDING, true);
                                            }
                                        });

                                        // Second-level entries appear only when a primary sort
                                        // exists on a different column. They set the secondary
                                        // descriptor, because primary is passed as false.
                                        TableSorter.SortDescriptor primarySortDescriptor = ActionTable.this.tableModel.getPrimarySortDescriptor();
                                        if (primarySortDescriptor != null && primarySortDescriptor.getColumn() != modelColumnIndex) {
                                            popupMenu.addSeparator();

                                            popupMenu.add(new AbstractAction(getResource("com.norridex.ui.actiontable.filterpopup.sort.ascending.level2.label"), new SortArrowIcon(SortArrowIcon.Direction.DOUBLE_ASCENDING)) {
                                                public void actionPerformed(final ActionEvent e) {
                                                    sortTable(modelColumnIndex, tableHeader, SortDirection.ASCENDING, false);
                                                }
                                            });
                                            popupMenu.add(new AbstractAction(getResource("com.norridex.ui.actiontable.filterpopup.sort.descending.level2.label"), new SortArrowIcon(SortArrowIcon.Direction.DOUBLE_DESCENDING)) {
                                                public void actionPerformed(final ActionEvent e) {
                                                    sortTable(modelColumnIndex, tableHeader, SortDirection.DESCENDING, false);
                                                }
                                            });
                                        }

                                        // The separator is added only if the filter submenu will
                                        // follow it.
                                        if (coreTableModel.isFilterableColumn(modelColumnIndex)) {
                                            popupMenu.addSeparator();
                                        }
                                    }

                                    // The filter submenu holds "reset this column", "reset all"
                                    // and then one check item per distinct value that the core
                                    // model reports for this column.
                                    if (coreTableModel.isFilterableColumn(modelColumnIndex)) {
                                        if (popupMenu == null) {
                                            popupMenu = new JPopupMenu();
                                        }
                                        JMenu filterMenu = new JMenu(getResource("com.norridex.ui.actiontable.filterpopup.filter.menu.label"));
                                        filterMenu.add(new JMenuItem(new AbstractAction(getResource("com.norridex.ui.actiontable.filterpopup.filter.reset.label")) {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                // Drops this column's ticked values, updates the
                                                // header marks, and rebuilds the row filter from the
                                                // remaining columns.
                                                filteredValuesForModelColumns.remove(modelColumnIndex);
                                                if (sortHeaderRenderer != null) {
                                                    sortHeaderRenderer.setFilteredColumns(filteredValuesForModelColumns.keySet());
                                                    tableHeader.repaint();
                                                }

                                                updateFilteringOfModel();
                                            }
                                        }));
                                        filterMenu.add(new JMenuItem(new AbstractAction(getResource("com.norridex.ui.actiontable.filterpopup.filter.resetall.label")) {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                // With no column filter left there is nothing to
                                                // recompute, so the sorter filter is simply reset.
                                                filteredValuesForModelColumns.clear();
                                                if (sortHeaderRenderer != null) {
                                                    sortHeaderRenderer.setFilteredColumns(filteredValuesForModelColumns.keySet());
                                                    tableHeader.repaint();
                                                }
                                                ActionTable.this.tableModel.resetFilter();
                                            }
                                        }));
                                        filterMenu.addSeparator();
                                        fillFilterPopupMenu(filterMenu, modelColumnIndex);

                                        popupMenu.add(filterMenu);

                                        // Keeps the clicked column highlighted while the popup is
                                        // open and clears the highlight when it closes. The
                                        // updates are queued with invokeLater so they run after
                                        // the current popup event has been handled.
                                        // sortHeaderRenderer is non-null here because the popup
                                        // can only be reached when it exists.
                                        popupMenu.addPopupMenuListener(new PopupMenuListener() {
                                            @Override
                                            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                                actionButtonPopupIsVisible = true;
                                                SwingUtilities.invokeLater(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sortHeaderRenderer.setActive(visibleColumnIndex, actionButtonPopupIsVisible);
                                                        tableHeader.repaint();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                                                actionButtonPopupIsVisible = false;
                                                SwingUtilities.invokeLater(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sortHeaderRenderer.setActive(-1, actionButtonPopupIsVisible);
                                                        tableHeader.repaint();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void popupMenuCanceled(PopupMenuEvent e) {

                                            }
                                        });
                                    }

                                    // The popup is placed at the click point, in header
                                    // coordinates.
                                    if (popupMenu != null) {
                                        popupMenu.show(table.getTableHeader(), e.getX(), e.getY());
                                    }
                                } else if (isSortable()) {
                                    // A null direction makes the worker call swappedSort. Without
                                    // Shift the click changes the primary sort; with Shift held it
                                    // changes the secondary sort.
                                    sortTable(modelColumnIndex, tableHeader, null, (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != InputEvent.SHIFT_DOWN_MASK);
                                }
                            }
                        } else if (e.getClickCount() == 2) {
                            // Shift plus double click re-sizes every column through
                            // optimizeTableSize, whatever part of the header was hit.
                            if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
                                optimizeTableSize();
                            } else {
                                // A double click within 3 pixels of a cell's left edge targets the
                                // border shared with the column to the left, so that left column
                                // is passed to evenlySingleColumnWidth.
                                if ((point.x - rect.x) <= 3) {
                                    if (visibleColumnIndex > 0) { // only resize left columns
                                        ComponentHelper.evenlySingleColumnWidth(table, tableColumnModel.getColumn(visibleColumnIndex - 1));
                                    }
                                } else {
                                    // After shrinking, a point that is outside the rectangle but
                                    // right of its start lies in the right 3-pixel border, so the
                                    // clicked column itself is adjusted.
                                    rect.grow(-3, 0);
                                    if (!rect.contains(point) && point.x > rect.x) {
                                        ComponentHelper.evenlySingleColumnWidth(table, tableColumn);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Creates the move buttons in the EAST area of the panel and registers them in
        // internalButtons.
        if (isMoveable()) { // if moveable create buttons and add 'em to the internal buttons list
            createMoveButtons();
        }

        // the table shows the sorted view of the core model
        table.setModel(this.tableModel);
        // This is the constructor parameter, not the field: the core model receives the JTable
        // itself.
        tableModel.setTable(table);

        // Initial column spacing, skipped when MODE_SKIP_OPTIMIZE_TABLE_SIZE is set.
        if (isOptimizeTableSize()) {
            ComponentHelper.evenlySpaceColumns(table);
        }

        // Both scroll bars are always shown. The small 50 by 50 minimum and preferred size keeps
        // the panel's preferred size independent of the row count, so the surrounding layout
        // decides the real size.
        scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        Dimension prefDimensionOfScrollPane = new Dimension(50, 50);
        scrollPane.setMinimumSize(prefDimensionOfScrollPane);
        scrollPane.setPreferredSize(prefDimensionOfScrollPane);
        scrollPane.setSize(prefDimensionOfScrollPane);

        // Once the panel joins a visible hierarchy it has real sizes, so columns are fitted then,
        // unless the user has already resized a column.
        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                if (!userResized) {
                    optimizeTableSize();
                }
            }

            public void ancestorRemoved(AncestorEvent event) {
                // do nothing
            }

            public void ancestorMoved(AncestorEvent event) {
                // do nothing
            }
        });

        // Fits the columns again whenever the viewport changes size, again only until the user has
        // resized a column by hand.
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (!userResized) {
                    optimizeTableSize();
                }
            }
        });

        // A drag in the header counts as a manual resize only while the header reports a resizing
        // column; dragging a column to move it leaves userResized alone.
        table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                JTableHeader tableHeader = table.getTableHeader();

                if (tableHeader != null && tableHeader.getResizingColumn() != null) {
                    userResized = true;
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (ComponentHelper.isRightMouseButton(e) && selectionPopupMenu != null) {
                    int row = table.rowAtPoint(e.getPoint());

                    // only handle right mouse clicks on rows that are already selected
                    int[] selectedRows = table.getSelectedRows();
                    // binarySearch needs a sorted array, and a result of 0 or more means the
                    // clicked row is selected. A click below the last row gives row -1, which is
                    // never found.
                    Arrays.sort(selectedRows);
                    if (Arrays.binarySearch(selectedRows, row) > -1) {
                        selectionPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }

            public void mouseClicked(MouseEvent e) {
                // A double click on a row fires dblClickAction with the action's own
                // ACTION_COMMAND_KEY value as the command. Clicks outside the rows, or while the
                // action is disabled, do nothing.
                if (dblClickAction != null && e.getClickCount() == 2) {
                    int row = table.rowAtPoint(e.getPoint());
                    if (row > -1 && dblClickAction.isEnabled()) {
                        dblClickAction.actionPerformed(new ActionEvent(
                                e,
                                ActionEvent.ACTION_PERFORMED,
                                (String) dblClickAction.getValue(Action.ACTION_COMMAND_KEY)));
                    }
                }
            }
        });

        if (dblClickAction != null) {
            // Enter in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map of the table runs the
            // double-click action; an entry in the component's own map wins over its look-and-feel
            // parent map.
            table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), INPUT_MAP_KEY_DBL_CLICK_ACTION);
            table.getActionMap().put(INPUT_MAP_KEY_DBL_CLICK_ACTION, dblClickAction);
        }

        // The action row is one grid-bag row. Choice actions become an optional label plus a combo
        // box; the first plain action inserts a glue cell with weightx 1, which pushes it and
        // every later cell to the right. For the actions [choice, button, button] the cells are
        // label, combo, glue, button, button.
        JPanel fieldListActionPanel = new JPanel(new GridBagLayout());

        int col = 0;
        boolean foundChoice = false;
        boolean addedGlue = false;
        for (final ActionDescriptor actionDescriptor : actions) {
            final Action action = actionDescriptor.getAction();

            // initialize enabled state; the selection listener updates it as rows get selected or unselected
            action.setEnabled(actionDescriptor.isActive(new int[]{}));

            if (actionDescriptor.isChoiceAction()) {
                String choiceLabel = actionDescriptor.getChoiceLabel();
                if (!Str.isEmpty(choiceLabel)) {
                    JLabel choiceLabelComponent = new JLabel(choiceLabel);
                    // A left gap of 5 is added only when a choice group already precedes this
                    // label.
                    fieldListActionPanel.add(choiceLabelComponent,
                            new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0, foundChoice ? 5 : 0, 0, 5), 0, 0));
                }
                Object[] choiceData = actionDescriptor.getChoiceData();
                final JComboBox choiceComboBox = new JComboBox(choiceData);
                actionDescriptor.setChoiceComboBox(choiceComboBox);

                // Only SELECTED events fire the action, so each change runs it once and not also
                // for the deselected item. The combo box is the event source, so the action can
                // read the chosen value from it.
                choiceComboBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            action.actionPerformed(new ActionEvent(choiceComboBox, 0, null));
                        }
                    }
                });

                int initialChoiceIndex = actionDescriptor.getInitialChoiceIndex();
                // Out-of-range indexes, including -1, leave the combo box at its default selection
                // without firing the action.
                if (initialChoiceIndex > -1 && choiceData != null && initialChoiceIndex < choiceData.length) {
                    // JComboBox already selects the first item when it is built from data, so
                    // selecting index 0 again would fire nothing. Clearing first makes sure the
                    // initial choice always fires SELECTED and runs the action once.
                    choiceComboBox.setSelectedIndex(-1);
                    choiceComboBox.setSelectedIndex(initialChoiceIndex);
                }

                fieldListActionPanel.add(choiceComboBox,
                        new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 0));

                foundChoice = true;
            } else {
                if (!addedGlue) {
                    fieldListActionPanel.add(Box.createHorizontalGlue(),
                            new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 0), 0, 0));
                    addedGlue = true;
                }
                final JButton actionButton = new JButton(action);

                fieldListActionPanel.add(actionButton,
                        new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                new Insets(0, 5, 0, 0), 0, 0));
            }
        }

        // Tightens button margins on all platforms; the common minimum button size is applied
        // everywhere except on the Mac.
        ComponentHelper.setButtonMargin(fieldListActionPanel, new Insets(1, 5, 1, 5));
        if (!OSTools.isMac()) {
            ComponentHelper.setMinimumCommonButtonSizes(fieldListActionPanel);
        }
        fieldListActionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        // Grid row 0 holds the scroll pane, which takes all extra space; row 1 holds the find bar
        // when MODE_SEARCH_BAR is set; row 2 holds the action row.
        JPanel tableAndActionsContainer = new JPanel(new GridBagLayout());
        tableAndActionsContainer.add(scrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        tableAndActionsContainer.add(fieldListActionPanel,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
        if (hasSearchBar()) {
            // A fresh object serves as the binding key in both maps, so it cannot collide with
            // existing keys. Ctrl+F goes into the table's WHEN_FOCUSED input map.
            final Object searchKey = new Object();
            JPanel searchbarContainer = new JPanel();
            tableAndActionsContainer.add(searchbarContainer,
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
            table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), searchKey);
            table.getActionMap().put(searchKey, new SearchTableAction(tableAndActionsContainer, searchbarContainer));
        }

        // Must run after scrollPane exists, because the column control button goes into one of its
        // corners.
        configureColumnControl();
        add(tableAndActionsContainer, BorderLayout.CENTER);

        // Re-evaluates every action against the new selection, and enables the move buttons only
        // while something is selected and the panel is enabled.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The selection is read fresh from the table on every event. Actions and move
                // buttons are enabled only while the panel itself is enabled.
                int[] selectedRows = table.getSelectedRows();
                for (ActionDescriptor actionDescriptor : actions) {
                    actionDescriptor.getAction().setEnabled(isEnabled() && actionDescriptor.isActive(selectedRows));
                }

                setInternalButtons(isEnabled() && selectedRows.length > 0);
            }
        });

        // Keeps the header value filter in force without a full rebuild. On UPDATE of a filtered
        // column, rows that now fail go to filterDataRows; on INSERT, new rows that pass go to
        // unfilterDataRows. Nothing happens while no value filter is active.
        coreTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (!filteredValuesForModelColumns.isEmpty()) {
                    int startRow = e.getFirstRow();
                    int lastRow = e.getLastRow();

                    // Events for the header row carry -1 as their row and are skipped.
                    if (startRow > -1 && lastRow > -1) {

                        if (e.getType() == TableModelEvent.UPDATE) {
                            // e.getColumn() is TableModelEvent.ALL_COLUMNS (-1) for whole-row
                            // updates, which is never a key, so only single-column updates of a
                            // filtered column are re-checked.
                            if (filteredValuesForModelColumns.containsKey(e.getColumn())) {
                                Set<Integer> rowsToRemove = null;

                                // For an update of rows 3 to 5, each of the three rows is checked
                                // against all active column filters, and only the failing ones are
                                // collected.
                                for (int start = startRow; start <= lastRow; start++) {
                                    if (!coreTableModel.passesFilter(start, filteredValuesForModelColumns)) {
                                        if (rowsToRemove == null) {
                                            rowsToRemove = new HashSet<Integer>();
                                        }
                                        rowsToRemove.add(start);
                                    }
                                }

                                if (rowsToRemove != null) {
                                    ActionTable.this.tableModel.filterDataRows(rowsToRemove);
                                }
                            }
                        } else if (e.getType() == TableModelEvent.INSERT) {
                            // The set is created lazily so unfilterDataRows is called only when at
                            // least one inserted row passes.
                            Set<Integer> rowsToAdd = null;

                            for (int start = startRow; start <= lastRow; start++) {
                                if (coreTableModel.passesFilter(start, filteredValuesForModelColumns)) {
                                    if (rowsToAdd == null) {
                                        rowsToAdd = new HashSet<Integer>();
                                    }
                                    rowsToAdd.add(start);
                                }
                            }

                            if (rowsToAdd != null) {
                                ActionTable.this.tableModel.unfilterDataRows(rowsToAdd);
                            }
                        }
                    }
                }
            }
        });

        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {

            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {

            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                // Moving columns changes their view indexes, so the filter marks in the header
                // must be recomputed from the model indexes.
                updateSortHeaderRenderer();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {

            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {

            }
        });
    }

    /**
     * Sorts in a SwingWorker. A non-null direction sets the primary or secondary sort descriptor
     * directly; a null direction calls swappedSort with the same primary flag. finished hides the
     * splash, fires a full data change so the view rebuilds, repaints the header and brings the
     * window back to the front.
     */
    private void sortTable(final int modelColumnIndex, final JTableHeader header, final SortDirection sortDirection, final boolean primary) {
        // The splash gets a Frame owner only when the panel sits in a Frame; inside a dialog it
        // gets null.
        final Window window = SwingUtilities.getWindowAncestor(ActionTable.this);
        Frame parent = null;
        if (window instanceof Frame) {
            parent = (Frame) window;
        }

        final ProgressSplash ps = new ProgressSplash(parent, true, getResource("com.norridex.ui.actiontable.action.progress.sorting"),
                getResource("com.norridex.ui.actiontable.action.progress.sorting.title"));
        ps.setIndeterminate(true);

        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                if (sortDirection != null) {
                    if (primary) {
                        tableModel.setPrimarySortDescriptor(new TableSorter.SortDescriptor(modelColumnIndex, sortDirection));
                    } else {
                        tableModel.setSecondarySortDescriptor(new TableSorter.SortDescriptor(modelColumnIndex, sortDirection));
                    }
                } else {
                    tableModel.swappedSort(modelColumnIndex, primary);
                }
                return null;
            }

            public void finished() {
                // Hidden even if it was never shown, which covers tables of 100 rows or fewer.
                ps.setDone(true);
                ps.setVisible(false);
                tableModel.fireTableDataChanged();
                header.repaint();
                if (window != null) {
                    window.toFront();
                }
            }
        };
        worker.start();

        // The worker is started first and the splash is shown afterwards, and only for more than
        // 100 rows: 101 rows show it, 100 do not.
        if (showProgress && table.getRowCount() > 100) {
            ps.setVisible(true);
        }
    }

    /**
     * Stops and drops the timer; calling it with no timer running does nothing. synchronized so a
     * start and a stop on different threads cannot interleave.
     */
    public synchronized void stopRepaintTimer() {
        if (repaintTimer != null) {
            repaintTimer.stop();
            repaintTimer = null;
        }
    }

    /**
     * At most one timer exists, because any previous timer is stopped first. For example,
     * startRepaintTimer(500, 100) repaints after 500 ms and then every 100 ms, with coalescing
     * merging queued ticks, until stopRepaintTimer is called.
     */
    public synchronized void startRepaintTimer(int initialDelay, int delayBetweenRepaints) {
        stopRepaintTimer();
        repaintTimer = new Timer(delayBetweenRepaints, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                repaint();
            }
        });
        repaintTimer.setInitialDelay(initialDelay);
        repaintTimer.setCoalesce(true);
        repaintTimer.setRepeats(true);
        repaintTimer.start();
    }

    /**
     * Up to 20 values become check items directly in the menu; more values are split into submenus
     * of 20, each titled by shortened first and last values such as "carr...dele". A check item
     * starts ticked when its value is in this column's ticked set, and every toggle goes through
     * updateFiltering.
     */
    private void fillFilterPopupMenu(final JMenu menu, final int modelColumnIndex) {
        final Set<String> filteredValuesForColumn = filteredValuesForModelColumns.get(modelColumnIndex);
        Map<String, Set<Integer>> valueMapToRowIndices = coreTableModel.getFilterPopupValueMap(modelColumnIndex);
        Set<String> foundStringValues = valueMapToRowIndices.keySet();
        String[] data = foundStringValues.toArray(new String[foundStringValues.size()]);

        int size = data.length;
        final int numEntriesPerSubMenu = 20;
        if (size > numEntriesPerSubMenu) {
            int idx = 0;
            // Starts at 2 so that the first group's start label shows up to 3 characters.
            int lastDiff = 2;

            while (size > idx) {
                // The start label uses the prefix length found at the previous boundary, so it
                // shows just enough to differ from the previous group's end label.
                String start = extractContent(data, idx, lastDiff + 1);
                String end;
                // The last group has no following value to compare with, so its end label reuses
                // the previous prefix length.
                if (idx + numEntriesPerSubMenu >= size) {
                    end = extractContent(data, size - 1, lastDiff + 1);
                } else {
                    // Compares the last value of this group with the first of the next. For
                    // "carpet" and "carrot", findDiff returns 3, giving the end label "carp" and
                    // the next start label "carr".
                    lastDiff = findDiff(data, idx + (numEntriesPerSubMenu - 1), idx + numEntriesPerSubMenu);
                    end = extractContent(data, idx + (numEntriesPerSubMenu - 1), lastDiff + 1);
                }

                String text = start + "..." + end;
                JMenu jMenu = new JMenu(text);

                // The bound on size handles the final partial group: 45 values give groups 0 to
                // 19, 20 to 39 and 40 to 44.
                for (int i = idx; i < idx + numEntriesPerSubMenu && i < size; i++) {
                    final String filterValue = data[i];
                    JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(filterValue, filteredValuesForColumn != null && filteredValuesForColumn.contains(filterValue));
                    // Outside the Mac, the stay-open UI lets several values be ticked without the
                    // menu closing after each click.
                    if (OSTools.isMac() == false) {
                        menuItem.setUI(new StayOpenCheckBoxMenuItemUI());
                    }
                    menuItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent e) {
                            updateFiltering(modelColumnIndex, filterValue);
                        }
                    });
                    jMenu.add(menuItem);
                }

                menu.add(jMenu);
                idx += numEntriesPerSubMenu;
            }
        } else {
            for (final String filterValue : data) {
                JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(filterValue, filteredValuesForColumn != null && filteredValuesForColumn.contains(filterValue));
                if (OSTools.isMac() == false) {
                    menuItem.setUI(new StayOpenCheckBoxMenuItemUI());
                }
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        updateFiltering(modelColumnIndex, filterValue);
                    }
                });
                menu.add(menuItem);
            }
        }
    }

    /**
     * Always resets first, then rebuilds the row filter from scratch. For each column, rows
     * matching any ticked value are united; across columns the results are intersected. Example:
     * column 1 ticked {"A"} matching rows {0, 2}, column 3 ticked {"x", "y"} matching rows {2} and
     * {4}; the intersection is {2}, so every other row goes to filterDataRows.
     */
    private void updateFilteringOfModel() {
        tableModel.resetFilter();

        if (!filteredValuesForModelColumns.isEmpty()) {
            Set<Integer> rowInstances = new HashSet<Integer>();
            // first fill the set with all rows
            int size = coreTableModel.getRowCount();
            for (int i = 0; i < size; i++) {
                rowInstances.add(i);
            }

            int i  = 0;
            Set<Integer> validRowsForAllFilters = new HashSet<Integer>();
            for (Map.Entry<Integer, Set<String>> entry : filteredValuesForModelColumns.entrySet()) {
                Integer modelColumn = entry.getKey();
                Set<String> filterValuesForColumn = entry.getValue();
                Map<String, Set<Integer>> valueMapToRowIndices = coreTableModel.getFilterPopupValueMap(modelColumn);

                Set<Integer> validRowsForFilter = new HashSet<Integer>();
                // Ticked values that no longer occur in the column have no entry in the value map
                // and add no rows.
                for (String filteredValue : filterValuesForColumn) {
                    Set<Integer> rowIndicesForFilterValue = valueMapToRowIndices.get(filteredValue);
                    if (rowIndicesForFilterValue != null) {
                        validRowsForFilter.addAll(rowIndicesForFilterValue);
                    }
                }

                // The first column seeds the intersection; starting from an empty set and calling
                // retainAll would always leave it empty.
                if (i == 0) {
                    validRowsForAllFilters.addAll(validRowsForFilter);
                }
                else {
                    validRowsForAllFilters.retainAll(validRowsForFilter);
                }
                i++;
            }

            // What remains after the removal is the complement: every data row that fails at least
            // one column filter.
            rowInstances.removeAll(validRowsForAllFilters);
            tableModel.filterDataRows(rowInstances);
            updateSortHeaderRenderer();
        }
    }

    /**
     * The renderer works in view columns, so each filtered model column is converted. A model
     * column that is not currently shown converts to -1.
     */
    private void updateSortHeaderRenderer() {
        if (sortHeaderRenderer != null) {
            Set<Integer> viewColumns = new HashSet<Integer>();
            for (int filteredColumn : filteredValuesForModelColumns.keySet()) {
                viewColumns.add(table.convertColumnIndexToView(filteredColumn));
            }
            sortHeaderRenderer.setFilteredColumns(viewColumns);

            JTableHeader tableHeader = table.getTableHeader();
            if (tableHeader != null) {
                tableHeader.repaint();
            }
        }
    }

    /**
     * Toggles one value in the column's ticked set, creating the set on first use, and then
     * rebuilds the whole filter. The key stays in the map even when its set becomes empty.
     */
    private void updateFiltering(final int modelColumnIndex, String filterValue) {
        Set<String> filteredValuesForColumn = filteredValuesForModelColumns.get(modelColumnIndex);
        if (filteredValuesForColumn == null) {
            filteredValuesForColumn = new HashSet<String>();
            filteredValuesForModelColumns.put(modelColumnIndex, filteredValuesForColumn);
        }

        if (filteredValuesForColumn.contains(filterValue)) {
            filteredValuesForColumn.remove(filterValue);
        } else {
            filteredValuesForColumn.add(filterValue);
        }

        updateFilteringOfModel();
    }

    /**
     * Returns at most endIdx leading characters: ("carpet", 4) gives "carp", while "car" comes
     * back whole.
     */
    private String extractContent(String[] data, int idx, int endIdx) {
        if (data[idx].length() > endIdx) {
            return data[idx].substring(0, endIdx);
        } else {
            return data[idx];
        }
    }

    /**
     * Returns the index of the first differing character, but never more than the shorter length
     * minus 1. "carpet" and "carrot" give 3; an empty string gives 0.
     */
    private int findDiff(String[] data, int idx0, int idx1) {
        int result = -1;
        char[] dat1 = data[idx0].toCharArray();
        char[] dat2 = data[idx1].toCharArray();


        do {
            result++;
        } while(dat1.length > result + 1 && dat2.length > result + 1 && dat1[result] == dat2[result]);

        return result;
    }

    /**
     * Public so callers can refit after changing data; it does nothing when
     * MODE_SKIP_OPTIMIZE_TABLE_SIZE is set.
     */
    public void optimizeTableSize() {
        if (isOptimizeTableSize()) {
            ComponentHelper.optimizeTableSize(table, scrollPane, tableModel);
        }
    }

    /**
     * Looks the key up in the instance bundle first and falls back to the shared bundle when the
     * instance bundle returns null.
     */
    protected String getResource(String key) {
        String result = bundleHelper.getStringFromBundle(key, true);
        if (result == null) {
            result = bundleHelperFallback.getStringFromBundle(key);
        }
        return result;
    }

    /**
     * Exceptions from the instance bundle are swallowed and treated like a missing icon, so the
     * fallback bundle is consulted in both cases.
     */
    protected ImageIcon getResourceImageIcon(String key) {
        ImageIcon result = null;

        try {
            result = bundleHelper.getImageIconFromBundle(key);
        } catch (Exception e) {
            // fall back to the shared bundle below
        }

        if (result == null) {
            result = bundleHelperFallback.getImageIconFromBundle(key);
        }
        return result;
    }

    /**
     * Read only by setEnabled; see the field for its effect.
     */
    public boolean isScrollDisabledTable() {
        return scrollDisabledTable;
    }

    public void setScrollDisabledTable(boolean scrollDisabledTable) {
        this.scrollDisabledTable = scrollDisabledTable;
    }
    
    /**
     * Adds a button in the upper trailing corner that opens a menu listing the columns that can be
     * shown or hidden. The vertical scroll bar is forced on so that this corner is always there
     * beside the column header.
     */
    protected void configureColumnControl() {
        if (isColumnControlVisible()) {
            JButton controlButton = new JButton();
            controlButton.setMargin(new Insets(1, 2, 2, 1));

            scrollPane.setCorner(ScrollPaneConstants.UPPER_TRAILING_CORNER, controlButton);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

            controlButton.setFocusPainted(false);
            controlButton.setFocusable(false);

            controlButton.setAction(new AbstractAction("", new ColumnControllerIcon()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The menu is rebuilt on every click so its ticks reflect the current
                    // visibility. Columns in the always-visible set cannot be toggled and are left
                    // out.
                    JPopupMenu popupMenu = new JPopupMenu();
                    Set<String> alwaysVisibleNames = coreTableModel.getAlwaysVisibleColumnNames();
                    Set<String> currentlyVisibleNames = coreTableModel.getVisibleColumnNames();

                    for (final String colName : coreTableModel.getAvailableColumnNames()) {
                        // always visible columns are no control stuff and therefore are not listed
                        if (!alwaysVisibleNames.contains(colName)) {
                            JCheckBoxMenuItem item = new JCheckBoxMenuItem();
                            item.setSelected(currentlyVisibleNames.contains(colName));
                            item.setAction(new AbstractAction(colName) {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Flips visibility, using the visible-name set taken when the
                                    // menu was opened. Renderers and editors are then reapplied by
                                    // name and the columns refitted.
                                    coreTableModel.setColumnVisible(colName, !currentlyVisibleNames.contains(colName));
                                    initRendererEditors(coreTableModel);
                                    optimizeTableSize();
                                }
                            });
                            popupMenu.add(item);
                        }
                    }
                    popupMenu.addSeparator();
                    popupMenu.add(new AbstractAction(getResource("com.norridex.ui.actiontable.columncontrol.resettodefaults.label")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            coreTableModel.resetColumns();
                            optimizeTableSize();
                        }
                    });

                    // Opens the menu directly below the button.
                    popupMenu.show(controlButton, 0, controlButton.getSize().height);
                }
            });
        }
    }

    /**
     * True when the MODE_COLUMN_CONTROL bit is set.
     */
    protected boolean isColumnControlVisible() {
        // check for bitmask
        return (tableMode & MODE_COLUMN_CONTROL) == MODE_COLUMN_CONTROL;
    }

    /**
     * Builds a vertical panel of four buttons in the EAST area. Each button lets the mover change
     * the core model, scrolls to the row that is then selected first, and re-evaluates the
     * buttons. They start disabled and are enabled by the selection listener.
     */
    private void createMoveButtons() {
        JPanel fieldSortingActionPanel = new JPanel();
        fieldSortingActionPanel.setLayout(new BoxLayout(fieldSortingActionPanel, BoxLayout.Y_AXIS));
        upToTop = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.movetop.image"));

        upToTop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveUpToBeginning(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });
        fieldSortingActionPanel.add(upToTop);

        fieldSortingActionPanel.add(Box.createVerticalStrut(5));

        up = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.moveup.image"));

        up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveUp(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });
        fieldSortingActionPanel.add(up);

        fieldSortingActionPanel.add(Box.createVerticalStrut(5));

        down = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.movedown.image"));

        down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveDown(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });
        fieldSortingActionPanel.add(down);

        fieldSortingActionPanel.add(Box.createVerticalStrut(5));

        downToEnd = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.movebottom.image"));
        fieldSortingActionPanel.add(downToEnd);

        downToEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveDownToEnd(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });

        fieldSortingActionPanel.add(Box.createVerticalGlue());
        ComponentHelper.setButtonMargin(fieldSortingActionPanel, new Insets(1, 1, 1, 1));
        ComponentHelper.setMinimumCommonButtonSizes(fieldSortingActionPanel);

        fieldSortingActionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

        add(fieldSortingActionPanel, BorderLayout.EAST);

        internalButtons.add(upToTop);
        internalButtons.add(up);
        internalButtons.add(down);
        internalButtons.add(downToEnd);
        setInternalButtons(false);
    }


    public JTable getTable() {
        return table;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public TableSorter getTableModel() {
        return tableModel;
    }

    public DefaultTableModel<T> getCoreTableModel() {
        return coreTableModel;
    }

    /**
     * Disabling turns off all four. When enabling in sortable mode, all four simply follow
     * internalButtonsEnabled. Otherwise the up pair is off when the first selected row is row 0,
     * and the down pair is off when the last selected row is the last row. With 10 rows, selecting
     * {0, 4} leaves only down enabled, and selecting {3, 9} leaves only up enabled. Nothing
     * happens unless MODE_MOVEABLE is set.
     */
    private void setInternalButtons(boolean enabled) {
        if (isMoveable()) {
            if (!enabled) {
                for (JButton internalButton : internalButtons) {
                    internalButton.setEnabled(enabled);
                }
            } else if (isSortable()) {
                up.setEnabled(internalButtonsEnabled);
                upToTop.setEnabled(internalButtonsEnabled);
                down.setEnabled(internalButtonsEnabled);
                downToEnd.setEnabled(internalButtonsEnabled);
            } else {
                int[] rows = table.getSelectedRows();

                if (rows.length > 0) {
                    boolean isNotFirstRow = rows[0] != 0;
                    up.setEnabled(isNotFirstRow && internalButtonsEnabled);
                    upToTop.setEnabled(isNotFirstRow && internalButtonsEnabled);

                    // JTable.getSelectedRows returns ascending indexes, so the last element is the
                    // lowest selected row.
                    boolean isNotLastRow = rows[rows.length - 1] < tableModel.getRowCount() - 1;
                    down.setEnabled(isNotLastRow && internalButtonsEnabled);
                    downToEnd.setEnabled(isNotLastRow && internalButtonsEnabled);
                } else {
                    up.setEnabled(false);
                    upToTop.setEnabled(false);
                    down.setEnabled(false);
                    downToEnd.setEnabled(false);
                }
            }
        }
    }


    /**
     * Stores the gate and applies it at once. Passing true in non-sortable mode with nothing
     * selected still leaves all four buttons off.
     */
    public void setMoveButtonsEnabled(boolean enabled) {
        internalButtonsEnabled = enabled;
        setInternalButtons(enabled);
    }

    protected boolean isSortable() {
        // check for bitmask
        return (tableMode & MODE_SORTABLE) == MODE_SORTABLE;
    }

    protected boolean isMoveable() {
        // check for bitmask
        return (tableMode & MODE_MOVEABLE) == MODE_MOVEABLE;
    }

    protected boolean hasSearchBar() {
        // check for bitmask
        return (tableMode & MODE_SEARCH_BAR) == MODE_SEARCH_BAR;
    }

    /**
     * True unless the skip bit is set; MODE_NORMAL is used here as 0.
     */
    protected boolean isOptimizeTableSize() {
        // check for bitmask
        return (tableMode & MODE_SKIP_OPTIMIZE_TABLE_SIZE) == MODE_NORMAL;
    }


    /**
     * Converts the view rows in place to data rows, but only in sortable mode; otherwise the view
     * rows are returned unchanged. An empty selection returns the empty array.
     */
    public int[] getSelectedRowsInDefaultTableModel() {
        int[] rows = table.getSelectedRows();

        if (rows.length == 0) {
            return rows;
        }

        if (isSortable()) {
            for (int i = 0; i < rows.length; i++) {
                rows[i] = tableModel.viewRowToDataRow(rows[i]);
            }
        }
        return rows;
    }

    /**
     * Unlike the array variant, this converts through the sorter in every mode; -1 means no
     * selection.
     */
    public int getSelectedRowInDefaultTableModel() {
        int row = table.getSelectedRow();

        if (row == -1) {
            return row;
        }

        return tableModel.viewRowToDataRow(row);
    }

    /**
     * Returns null when nothing is selected; otherwise the element behind the first selected view
     * row.
     */
    public T getSelectedEntry() {
        int pos = table.getSelectedRow();
        if (pos == -1) {
            return null;
        }
        pos = tableModel.viewRowToDataRow(pos);
        return coreTableModel.getElement(pos);
    }

    public List<T> getSelectedEntries() {
        int[] pos = table.getSelectedRows();
        List<T> result = new ArrayList<T>(pos.length);
        for (int po : pos) {
            result.add(coreTableModel.getElement(tableModel.viewRowToDataRow(po)));
        }
        return result;
    }

    /**
     * pos is a view row.
     */
    public T getEntry(int pos) {
        return coreTableModel.getElement(tableModel.viewRowToDataRow(pos));
    }

    public void setSelectedEntry(T entry) {
        setSelectedEntry(entry, false);
    }

    public void setSelectedEntry(T entry, boolean autoscroll) {
        ArrayList<T> entries = new ArrayList<T>();
        entries.add(entry);
        setSelectedEntries(entries, autoscroll);
    }

    /**
     * Replaces the current selection. Entries that findPosition cannot locate (-1) are skipped;
     * the others are selected, with data rows converted to view rows in sortable mode and used
     * directly otherwise. With autoscroll, the sorted positions are scanned past the -1 values and
     * the topmost selected row is scrolled into view: {7, -1, 3} scrolls to 3.
     */
    public void setSelectedEntries(Collection<T> entries, boolean autoscroll) {
        int numEntries = entries.size();
        int[] pos = new int[numEntries];
        int i = 0;
        for (T entry : entries) {
            pos[i] = coreTableModel.findPosition(entry);
            i++;
        }

        boolean sortable = isSortable();
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.clearSelection();
        for (i = 0; i < pos.length; i++) {
            int po = pos[i];
            if (po != -1) {
                if (sortable) {
                    po = tableModel.dataRowToViewRow(po);
                    pos[i] = po;
                }
                selectionModel.addSelectionInterval(po, po);
            }
        }
        if (autoscroll) {
            Arrays.sort(pos);
            // skip "-1" values
            for (i = 0; i < pos.length; i++) {
                if (pos[i] != -1) {
                    break;
                }
            }
            if (i < pos.length) {
                table.scrollRectToVisible(table.getCellRect(pos[i], 0, true));
            }
        }
    }

    public void setSelectedEntryAndMakeVisible(T entry) {
        ArrayList<T> entries = new ArrayList<T>();
        entries.add(entry);
        setSelectedEntries(entries, true);
    }

    public void setSelectedEntryAndMakeVisible(Collection<T> entries) {
        setSelectedEntries(entries, true);
    }


    /**
     * Re-evaluates every descriptor against the current selection. For choice actions only the
     * combo box is enabled or disabled, not the Action; plain actions toggle their Action, and so
     * their buttons and context menu items.
     */
    public void revalidateActions() {
        int[] selectedRows = table.getSelectedRows();

        for (ActionDescriptor actionDescriptor : actions) {
            if (actionDescriptor.isChoiceAction()) {
                JComboBox choiceComboBox = actionDescriptor.getChoiceComboBox();
                if (choiceComboBox != null) {
                    choiceComboBox.setEnabled(isEnabled() && actionDescriptor.isActive(selectedRows));
                }
            } else {
                actionDescriptor.getAction().setEnabled(isEnabled() && actionDescriptor.isActive(selectedRows));
            }
        }
    }

    /**
     * Propagates the state to the table, the move buttons and every action or combo box, and swaps
     * the table and viewport background between the look and feel's disabled and normal colours.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        table.setEnabled(enabled);

        int[] selectedRows = table.getSelectedRows();

        setInternalButtons(enabled);

        for (ActionDescriptor actionDescriptor : actions) {
            if (actionDescriptor.isChoiceAction()) {
                JComboBox choiceComboBox = actionDescriptor.getChoiceComboBox();
                if (choiceComboBox != null) {
                    choiceComboBox.setEnabled(enabled && actionDescriptor.isActive(selectedRows));
                }
            } else {
                actionDescriptor.getAction().setEnabled(enabled && actionDescriptor.isActive(selectedRows));
            }
        }

        if (!enabled) {
            // The disabled colour is taken from the combo box key in UIManager.
            Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
            table.setBackground(disabledBGColor);
            scrollPane.getViewport().setBackground(disabledBGColor);
        } else {
            Color enabledBGColor = UIManager.getColor("Table.background");
            table.setBackground(enabledBGColor);
            scrollPane.getViewport().setBackground(enabledBGColor);
        }

        // keep the scroll bars usable even while the table is disabled
        if (scrollDisabledTable) {
            scrollPane.getHorizontalScrollBar().setEnabled(true);
            scrollPane.getVerticalScrollBar().setEnabled(true);
        }
    }

    /**
     * Replaces the object that performs moves for the four move buttons.
     */
    public void setMover(Mover<T> moveListener) {
        this.mover = moveListener;
    }

    /**
     * Only the listener given here is swapped: the previous one is removed before the new one is
     * added. Passing null just removes the old listener, because AWT ignores null in
     * addKeyListener.
     */
    public void setKeyListener(KeyListener keyListener) {
        if (this.tableKeyListener != null) {
            table.removeKeyListener(tableKeyListener);
        }

        this.tableKeyListener = keyListener;
        table.addKeyListener(keyListener);
    }

    /**
     * Replaces the right-click menu; null turns the right-click popup off, since the table's mouse
     * handler checks for null.
     */
    public void setSelectionContextMenu(JPopupMenu selectionContextMenu) {
        this.selectionPopupMenu = selectionContextMenu;
    }

    /**
     * Lets the user widen the last column of the fixed table by dragging its header border. A
     * press only counts when it is on the last column and the header already shows the east-resize
     * cursor. The motion listener is attached for the duration of the drag and removed on release.
     */
    private static class TableHeaderResizeMouseAdapter extends MouseAdapter implements MouseMotionListener {
        private TableColumn column;
        private int columnWidth;
        private int pressedX;



        public void mousePressed(MouseEvent e) {
            JTableHeader header = (JTableHeader)e.getComponent();
            TableColumnModel tcm = header.getColumnModel();
            int columnIndex = tcm.getColumnIndexAtX(e.getX());
            Cursor cursor = header.getCursor();
            if (columnIndex == tcm.getColumnCount()-1 && cursor == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)){
                column = tcm.getColumn(columnIndex);
                columnWidth = column.getWidth();
                pressedX = e.getX();
                header.addMouseMotionListener(this);
            }
        }

        public void mouseReleased(MouseEvent e) {
            JTableHeader header = (JTableHeader)e.getComponent();
            header.removeMouseMotionListener(this);
        }

        public void mouseDragged(MouseEvent e) {
            // New width is the start width plus the drag distance: width 80 pressed at x 200 and
            // dragged to 230 gives 110.
            int width = columnWidth -pressedX + e.getX();
            column.setPreferredWidth(width);

            JTableHeader header = (JTableHeader)e.getComponent();

            JTable table = header.getTable();
            // Grows the row header viewport to the new width, then revalidates the scroll pane;
            // the table's parent is the row header viewport, whose parent is the scroll pane.
            table.setPreferredScrollableViewportSize(table.getPreferredSize());

            JScrollPane scrollPane = (JScrollPane)table.getParent().getParent();
            scrollPane.revalidate();
        }

        public void mouseMoved(MouseEvent e) {}
    }

    /**
     * Ctrl+F handler that builds the find bar into its container the first time it runs; later
     * calls leave the bar as it is. Typing, or toggling match case or filter, re-runs check. Next
     * and previous step through matches, and F3 / Shift+F3 are bound to them.
     */
    private class SearchTableAction extends AbstractAction {
        private JComponent parent;
        private JPanel container;

        /**
         * matches holds the view rows that contain the query, ascending; currentMatch indexes into
         * it and is -1 while there is none.
         */
        private int[] matches = new int[0];
        private int currentMatch = -1;

        private JTextField queryField;
        private JCheckBox highlightAllBox;
        private JCheckBox matchCaseBox;
        private JCheckBox filterBox;
        private Action previousAction;
        private Action nextAction;


        public SearchTableAction(JComponent parent, JPanel container) {
            this.parent = parent;
            this.container = container;

            container.setLayout(new GridBagLayout());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (container.getComponentCount() <= 0) {
                int col = 0;
                Insets defaultInsets = new Insets(0, 5, 0, 0);

                JLabel searchQueryLabel = new JLabel(getResource("com.norridex.ui.actiontable.findbar.find.label"));
                container.add(searchQueryLabel,
                    new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            defaultInsets, 0, 0));
                queryField = new JTextField(5);
                queryField.setBorder(BorderFactory.createLineBorder(Color.black, 1));
                container.add(queryField,
                        new GridBagConstraints(col++, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                defaultInsets, 0, 0));

                nextAction = new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Stops at the last match instead of wrapping around. Without "highlight
                        // all", only the current match is selected.
                        if (currentMatch > -1 && currentMatch + 1 < matches.length) {
                            currentMatch++;

                            if (!highlightAllBox.isSelected()) {
                                table.clearSelection();
                                table.addRowSelectionInterval(matches[currentMatch], matches[currentMatch]);
                            }

                            table.scrollRectToVisible(table.getCellRect(matches[currentMatch], 0, true));
                        }
                    }
                };
                JButton nextButton = new JButton(nextAction);
                nextButton.setText(getResource("com.norridex.ui.actiontable.findbar.next.label"));
                container.add(nextButton,
                        new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                defaultInsets, 0, 0));

                previousAction = new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Stops at the first match; index 0 has no predecessor.
                        if (currentMatch - 1 > -1) {
                            currentMatch--;

                            if (!highlightAllBox.isSelected()) {
                                table.clearSelection();
                                table.addRowSelectionInterval(matches[currentMatch], matches[currentMatch]);
                            }

                            table.scrollRectToVisible(table.getCellRect(matches[currentMatch], 0, true));
                        }
                    }
                };
                JButton previousButton = new JButton(previousAction);
                previousButton.setText(getResource("com.norridex.ui.actiontable.findbar.previous.label"));
                container.add(previousButton,
                        new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                defaultInsets, 0, 0));

                highlightAllBox = new JCheckBox(getResource("com.norridex.ui.actiontable.findbar.highlight.all.label"));
                highlightAllBox.setOpaque(false);
                container.add(highlightAllBox,
                        new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                defaultInsets, 0, 0));

                matchCaseBox = new JCheckBox(getResource("com.norridex.ui.actiontable.findbar.match.case.label"));
                matchCaseBox.setOpaque(false);
                container.add(matchCaseBox,
                        new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                defaultInsets, 0, 0));

                filterBox = new JCheckBox(getResource("com.norridex.ui.actiontable.findbar.filter.label"));
                filterBox.setOpaque(false);
                container.add(filterBox,
                        new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                defaultInsets, 0, 0));

                // F3 and Shift+F3 are bound in the query field's focused map, with the Action
                // objects themselves as keys. The checkboxes and buttons given this input map and
                // action map below react to F3 too.
                InputMap inputMap = queryField.getInputMap();
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), nextAction);
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK), previousAction);

                ActionMap actionMap = queryField.getActionMap();
                actionMap.put(nextAction, nextAction);
                actionMap.put(previousAction, previousAction);

                highlightAllBox.setInputMap(WHEN_FOCUSED, inputMap);
                matchCaseBox.setInputMap(WHEN_FOCUSED, inputMap);
                nextButton.setInputMap(WHEN_FOCUSED, inputMap);
                previousButton.setInputMap(WHEN_FOCUSED, inputMap);

                highlightAllBox.setActionMap(actionMap);
                matchCaseBox.setActionMap(actionMap);
                nextButton.setActionMap(actionMap);
                previousButton.setActionMap(actionMap);


                matchCaseBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        check();
                    }
                });

                filterBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        check();
                    }
                });

                highlightAllBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // Ticking selects every match. Unticking clears the selection and keeps
                        // only the current match selected, if there is one.
                        if (highlightAllBox.isSelected()) {
                            for (int match : matches) {
                                table.addRowSelectionInterval(match, match);
                            }
                        } else {
                            table.clearSelection();
                            if (currentMatch > -1 && currentMatch < matches.length) {
                                table.addRowSelectionInterval(matches[currentMatch], matches[currentMatch]);
                            }
                        }
                    }
                });

                // Enter in the query field acts like the next button.
                queryField.setAction(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (nextAction.isEnabled()) {
                            nextAction.actionPerformed(new ActionEvent(this, 0, null));
                        }
                    }
                });

                // Each insertion or removal re-runs the search. changedUpdate only reports
                // attribute changes, which do not alter the text.
                queryField.getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        check();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        check();
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {

                    }
                });

                // Navigation stays off until a search finds matches.
                nextAction.setEnabled(false);
                previousAction.setEnabled(false);

                ComponentHelper.setButtonMargin(container, new Insets(1, 1, 1, 1));
                ComponentHelper.setMinimumCommonButtonSizes(container);

                container.setBackground(Color.white);
                container.setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 2));
                parent.revalidate();
                parent.repaint();

                queryField.requestFocus();
            }
        }

        /**
         * Always clears the selection first. An empty query only disables navigation and leaves
         * the sorter's filter untouched. Otherwise a row matches when any column's toString
         * contains the query, compared on lower-cased text unless match case is ticked. In filter
         * mode, non-matching rows go to filterDataRows and navigation is turned off; otherwise the
         * matches are converted to view rows, and the first one is selected and scrolled into
         * view.
         */
        public void check() {
            table.clearSelection();
            String query = queryField.getText();

            boolean isQuery = query.length() > 0;
            if (isQuery) {
                boolean matchCase = matchCaseBox.isSelected();
                boolean filter = filterBox.isSelected();

                // Uses the same resetFilter as the header's reset-all entry, so the search starts
                // from an unfiltered sorter.
                tableModel.resetFilter();

                int rowCount = coreTableModel.getRowCount();
                int columnCount = coreTableModel.getColumnCount();
                // A TreeSet keeps data rows ascending and counts a row once even when several of
                // its columns match.
                Set<Integer> foundIndizes = new TreeSet<Integer>();
                Set<Integer> rowInstances = new HashSet<Integer>();

                for (int i = 0; i < rowCount; i++) {
                    rowInstances.add(i);
                    for (int j = 0; j < columnCount; j++) {
                        Object core = coreTableModel.getValueAt(i, j);
                        if (core != null) {
                            String foundString = core.toString();
                            if ((matchCase && foundString.contains(query)) || (!matchCase && foundString.toLowerCase().contains(query.toLowerCase()))) {
                                foundIndizes.add(i);
                            }
                        }
                    }
                }

                if (filter) {
                    tableModel.resetFilter();
                    Set<Integer> filteredRows = new HashSet<Integer>(rowInstances);

                    filteredRows.removeAll(foundIndizes);
                    tableModel.filterDataRows(filteredRows);

                    nextAction.setEnabled(false);
                    previousAction.setEnabled(false);
                    highlightAllBox.setEnabled(false);
                } else {
                    matches = new int[foundIndizes.size()];
                    int i = 0;
                    for (Integer integer : foundIndizes) {
                        // Sorting can change row order, so data rows are converted to view rows
                        // and sorted again before they are used for navigation.
                        matches[i] = tableModel.dataRowToViewRow(integer);
                        i++;
                    }

                    Arrays.sort(matches);

                    boolean foundMatch = matches.length > 0;

                    if (highlightAllBox.isSelected()) {
                        for (i = 0; i < matches.length; i++) {
                            int match = matches[i];
                            table.addRowSelectionInterval(match, match);
                        }
                    } else if (foundMatch) {
                        table.addRowSelectionInterval(matches[0], matches[0]);
                    }

                    if (foundMatch) {
                        table.scrollRectToVisible(table.getCellRect(matches[0], 0, true));
                        currentMatch = 0;
                    } else {
                        currentMatch = -1;
                    }

                    highlightAllBox.setEnabled(true);
                    nextAction.setEnabled(foundMatch);
                    previousAction.setEnabled(foundMatch);
                }
            } else { // not isQuery
                nextAction.setEnabled(false);
                previousAction.setEnabled(false);
            }
        }
    }

    /**
     * A 10 by 10 icon drawn with lines in the component's foreground colour, so it follows the
     * button's colours.
     */
    private static class ColumnControllerIcon implements Icon {
        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }

        public void paintIcon(Component component, Graphics g, int x, int y) {
            g.setColor(component.getForeground());

            g.drawLine(x, y, x + 8, y);
            g.drawLine(x, y + 2, x + 8, y + 2);
            g.drawLine(x, y + 8, x + 2, y + 8);
            g.drawLine(x, y + 1, x, y + 7);
            g.drawLine(x + 4, y + 1, x + 4, y + 4);
            g.drawLine(x + 8, y + 1, x + 8, y + 4);
            g.drawLine(x + 3, y + 6, x + 9, y + 6);
            g.drawLine(x + 4, y + 7, x + 8, y + 7);
            g.drawLine(x + 5, y + 8, x + 7, y + 8);
            g.drawLine(x + 6, y + 9, x + 6, y + 9);
        }
    }

    /**
     * Lets columns be resized by dragging a column border inside the table body, not only in the
     * header. It shows resizeCursor near a border and drives the header's resizing column like a
     * header drag would. Its constructor registers on the table, so it must be created after the
     * table exists.
     */
    public class TableColumnResizer extends MouseInputAdapter {
        private int mouseXOffset;
        private Cursor otherCursor = resizeCursor;

        public TableColumnResizer() {
            table.addMouseListener(this);
            table.addMouseMotionListener(this);
        }

        private boolean canResize(TableColumn column) {
            return (column != null) && table.getTableHeader().getResizingAllowed() &&
                    column.getResizable();
        }

        private TableColumn getResizingColumn(Point p) {
            return getResizingColumn(p, table.columnAtPoint(p));
        }

        /**
         * Returns null outside any cell or when the point lies more than 3 pixels inside the cell.
         * Otherwise, left to right, the left half means the column to the left and the right half
         * means this column. For a cell at x = 100 with width 80, x = 101 picks the column to the
         * left and x = 178 picks this one. The left border of the first column gives -1 and thus
         * null.
         */
        private TableColumn getResizingColumn(Point p, int column) {
            if (column == -1) {
                return null;
            }
            int row = table.rowAtPoint(p);
            if (row == -1) {
                return null;
            }
            Rectangle r = table.getCellRect(row, column, true);
            r.grow(-3, 0);
            if (r.contains(p)) {
                return null;
            }

            int midPoint = r.x + r.width/2;
            int columnIndex;
            JTableHeader tableHeader = table.getTableHeader();
            if(tableHeader != null && tableHeader.getComponentOrientation().isLeftToRight()) {
                columnIndex = (p.x < midPoint) ? column - 1 : column;
            } else {
                columnIndex = (p.x < midPoint) ? column : column - 1;
            }

            if (columnIndex == -1) {
                return null;
            }

            if (tableHeader != null) {
                return tableHeader.getColumnModel().getColumn(columnIndex);
            } else {
                return null;
            }
        }

        public void mousePressed(MouseEvent e) {
            JTableHeader tableHeader = table.getTableHeader();
            if(tableHeader != null) {
                // Clears any leftover drag or resize state on the header before deciding whether
                // this press starts a resize.
                tableHeader.setDraggedColumn(null);
                tableHeader.setResizingColumn(null);
                tableHeader.setDraggedDistance(0);

                Point p = e.getPoint();

                // First find which header cell was hit
                int index = table.columnAtPoint(p);

                if (index == -1) {
                    return;
                }

                // The last 3 pixels + 3 pixels of next column are for resizing
                TableColumn resizingColumn = getResizingColumn(p, index);
                if (!canResize(resizingColumn)) {
                    return;
                }

                tableHeader.setResizingColumn(resizingColumn);
                if (tableHeader.getComponentOrientation().isLeftToRight()) {
                    // Stores the offset so that a drag computes width = mouseX - offset: width 80
                    // pressed at x 178 gives offset 98, and dragging to 200 gives width 102.
                    mouseXOffset = p.x - resizingColumn.getWidth();
                } else {
                    mouseXOffset = p.x + resizingColumn.getWidth();
                }
            }
        }

        /**
         * Switches between resizeCursor and whatever cursor the table had, keeping the other one
         * in otherCursor; it starts as resizeCursor, so the first swap installs it.
         */
        private void swapCursor() {
            Cursor tmp = table.getCursor();
            table.setCursor(otherCursor);
            otherCursor = tmp;
        }

        public void mouseMoved(MouseEvent e) {
            // Swaps only when "can resize here" and "resize cursor shown" disagree, so the cursor
            // changes once on entering and once on leaving a border zone.
            if (canResize(getResizingColumn(e.getPoint())) !=
                    (table.getCursor() == resizeCursor)) {
                swapCursor();
            }
        }

        public void mouseDragged(MouseEvent e) {
            int mouseX = e.getX();

            JTableHeader tableHeader = table.getTableHeader();
            if(tableHeader != null) {
                boolean headerLeftToRight = tableHeader.getComponentOrientation().isLeftToRight();

                TableColumn resizingColumn = tableHeader.getResizingColumn();
                if (resizingColumn != null) {
                    int oldWidth = resizingColumn.getWidth();
                    int newWidth;
                    if(headerLeftToRight) {
                        newWidth = mouseX - mouseXOffset;
                    } else {
                        newWidth = mouseXOffset - mouseX;
                    }
                    resizingColumn.setWidth(newWidth);

                    Container container;
                    if (tableHeader.getParent() != null && (container = tableHeader.getParent().getParent()) != null && container instanceof JScrollPane) {
                        // Only when both the scroll pane and the header run right to left is the
                        // table width and view position adjusted directly.
                        if (!container.getComponentOrientation().isLeftToRight() && !headerLeftToRight) {
                            if (table != null) {
                                JViewport viewport = ((JScrollPane)container).getViewport();
                                int viewportWidth = viewport.getWidth();
                                int diff = newWidth - oldWidth;
                                int newHeaderWidth = table.getWidth() + diff;

                                // Resize a table
                                Dimension tableSize = table.getSize();
                                tableSize.width += diff;
                                table.setSize(tableSize);

                                // If this table is in AUTO_RESIZE_OFF mode and has a horizontal scrollbar, we need to update
                                // a view's position.
                                if (newHeaderWidth >= viewportWidth &&
                                    table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {

                                    Point p = viewport.getViewPosition();
                                    // Shifts the view by the width change, clamped to the
                                    // scrollable range: header width 600, viewport 400, position
                                    // 150 and diff +100 give min(200, 250), so 200.
                                    p.x = Math.max(0, Math.min(newHeaderWidth - viewportWidth, p.x + diff));
                                    viewport.setViewPosition(p);

                                    // Update the original X offset value.
                                    mouseXOffset += diff;
                                }
                            }
                        }
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            JTableHeader tableHeader = table.getTableHeader();
            if(tableHeader != null) {
                // Ends the resize; the next press decides again from the pointer position.
                tableHeader.setResizingColumn(null);
                tableHeader.setDraggedColumn(null);
            }
        }
    }

    /**
     * Column model whose setColumns reorders the current columns into a given model-index order.
     */
    public static class ActionTableColumnModel extends DefaultTableColumnModel {

        /**
         * Does nothing unless the list has exactly as many entries as there are current columns. A
         * column's model index is its identifier's position in getAvailableColumnNames. With
         * columns A, B, C and available [A, B, C, D], the list [2, 0, 1] yields C, A, B.
         */
        public void setColumns(DefaultTableModel tableModel, List<Integer> modelIndices) {
            if (modelIndices != null && modelIndices.size() == getColumnCount()) {
                Map<Integer, TableColumn> modelIndexToColumn = new HashMap<Integer, TableColumn>();

                // please be aware that tableColumns is named incorrectly. Its all visibleColumns -> for getColumnCount see super class!
                for (TableColumn tableColumn : tableColumns) {
                    modelIndexToColumn.put(tableModel.getAvailableColumnNames().indexOf(tableColumn.getIdentifier()), tableColumn);
                }

                while(getColumnCount() > 0) {
                    removeColumn(getColumn(0));
                }

                for (Integer modelIndex : modelIndices) {
                    addColumn(modelIndexToColumn.get(modelIndex));
                }
            }
        }
    }

    /**
     * Check box menu item UI whose clicks leave the menu open, so several filter values can be
     * ticked in a row.
     */
    public static class StayOpenCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {
        /**
         * Only clicks the item and leaves the menu selection path in place, so the popup is not
         * closed after the click.
         */
        protected void doClick(MenuSelectionManager msm) {
            menuItem.doClick(0);
        }

        /**
         * Static factory following the Swing UI convention of a createUI(JComponent) method.
         */
        public static ComponentUI createUI(JComponent component) {
            return new StayOpenCheckBoxMenuItemUI();
        }
    }
}
