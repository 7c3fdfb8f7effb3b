/*
 * Stand-in for the client application that embeds the plug-in manager (the native host program
 * is not rebuilt here). It sets the system properties the client sets, opens a catalog made from
 * a folder of files (one record per file), shows a window with the host's menus, the current
 * collection's records with a selection, the categories pane, the context menus of both panes and
 * a field for scripting commands, and runs
 * EJPManagerApplet init()/start() at start and stop() when it closes.
 *
 * Usage: Host FOLDER [PLUGIN_FOLDER]   (the client's folder is target/client, as the build lays
 * it out; its plug-ins are in target/client/plugins/ejp unless PLUGIN_FOLDER names others)
 */
package standin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.modules.Module;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ejp.EJPManagerApplet;
import com.norridex.cumulus.ejp.EJPWrapper;
import com.norridex.cumulus.modules.NativeModuleNatives;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuItem;

public class Host {
	/** menu items the client keeps for plug-ins, with the menu they stand in (id 2: Tools, 100: Metadata) */
	private static final Object[][] PLUGIN_ITEMS = {
			{2, 2001, "Web Album..."}, {2, 2002, "Apply Record Template..."}, {2, 2004, "Assign Categories"},
			{2, 2005, "Detach Categories"}, {2, 2006, "Change Asset Reference..."}, {2, 2008, "IPTC Window..."},
			{2, 2009, "Auto Cataloging..."}, {2, 2010, "Language..."}, {2, 2014, "Server Console..."},
			{2, 2016, "Find Duplicates..."}, {2, 2017, "Find Offline Assets"},
			{2, 2020, "Change Asset Reference (Single File)..."}, {2, 2021, "Print Selection..."},
			{2, 2022, "Print..."}, {2, 2023, "Print Preview Selection..."}, {2, 2024, "Print Preview..."},
			{2, 2028, "New Empty Record..."}, {2, 2029, "Invert Collection"}, {2, 2030, "Find Versioned Assets"},
			{2, 2038, "Bulk Edit..."}, {2, 2041, "Find Invalid Records"}, {2, 2043, "Update Records..."},
			{2, 2044, "Update Assets..."}, {100, 0, null}};
	/** the items of the client's context menus that plug-ins take over: the record pane's, the categories pane's */
	private static final Object[][] RECORD_CONTEXT_ITEMS = {{2002, "Apply Record Template..."}, {2018, "IPTC Editor..."}, {2043, "Update Records..."}},
			CATEGORY_CONTEXT_ITEMS = {{2009, "Auto Cataloging..."}};

	private static JFrame g_frame;
	private static JLabel g_result;
	/** while the window shows the model's state, its own selection events are not the user's */
	private static boolean g_showing;

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || !new File(args[0]).isDirectory()) {
			System.err.println("usage: Host FOLDER [PLUGIN_FOLDER]");
			System.exit(2);
		}
		File base = new File(".").getCanonicalFile();
		setDefault(EJPManager.APP_HOME_PATH, new File(base, "target/client").getPath());
		setDefault(EJPManager.EJP_DIRECTORY_PATH, new File(args.length > 1 ? args[1] : System.getProperty(EJPManager.APP_HOME_PATH) + "/plugins/ejp").getAbsolutePath());
		setDefault(EJPManager.APPDATA_HOME_PATH, new File(base, "target/appdata").getPath());
		setDefault(EJPManager.LOGS_HOME_PATH, new File(base, "target/logs").getPath());
		setDefault("com.norridex.log4j.configuration", new File(System.getProperty(EJPManager.APP_HOME_PATH), "log4j.xml").getPath());
		new File(System.getProperty(EJPManager.LOGS_HOME_PATH)).mkdirs();

		open(start(new File(args[0])));
	}

	/** What the client does once the plug-ins have started: its window opens and tells its selection. */
	public static void open(final EJPManagerApplet applet) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				showWindow(applet);
			}
		});
		// the window is open once the plug-ins have started
		Handles.call(Application.getInstance(), "fireCollectionWindowEvent", Integer.valueOf(0), Integer.valueOf(Model.front.id));
		// and its selection is known, so the plug-ins set their menu items' states
		Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(Model.front.id), CollectionWindow.PANE_ID_MAIN_RECORD_VIEW);
	}

	/** What the client does before its window shows: the catalog, its menus, the application, the plug-ins. */
	public static EJPManagerApplet start(File folder) throws Exception {
		Model.openWindow(Model.catalogOf(folder.getAbsoluteFile()));
		Model.initPreferences();
		// the runtime's application module, which offers the record fields
		if (Model.modules.isEmpty()) {
			Model.modules.add(new Model.Module(NativeModuleNatives.APPLICATION, Module.MODULE_APPLICATION));
			filterModules();
			assetModules();
		}
		buildMenus();
		standardViewSet();
		standardSets();
		modulePreferences();
		Handles.call(Application.class, "initialize", Integer.valueOf(1));
		EJPManagerApplet applet = new EJPManagerApplet();
		applet.init();
		applet.start();
		// the client's own log line for each plug-in that is running now
		Field list = EJPManager.class.getDeclaredField("g_ejpList");
		list.setAccessible(true);
		for (Object wrapper : (List<?>) list.get(EJPManager.getInstance())) {
			EJPWrapper ejp = (EJPWrapper) wrapper;
			Logging.getLogger(Host.class).info("initialised " + ejp.getEJP().getName() + " from " + ejp.getLocation());
		}
		return applet;
	}

	/**
	 * The client's metadata filter modules (EXIF, IPTC, XMP: the ids the prepare-catalog wizards
	 * look for), each with record fields of its own that a new catalog lacks.
	 */
	static void filterModules() {
		Object[][] filters = {
				{"{C8581BE6-9CD8-484f-BED1-2D7D94EE3A2F}", "EXIF Filter", "{3f1c9e20-5b7a-4d2e-8c61-2a9d4e7b1c05}", "Exposure Time", "{3f1c9e22-5b7a-4d2e-8c61-2a9d4e7b1c05}", "Camera Model"},
				{"{258F9CA0-901B-11d2-8E1D-008048FDADA5}", "IPTC Filter", "{4a2e6c10-7d3b-4f19-9e52-1b8c3d6a0f27}", "Scene Code", "{4a2e6c12-7d3b-4f19-9e52-1b8c3d6a0f27}", "Subject Code"},
				{"{814B7531-E7F0-11d5-B5E2-0050BAEBA6C7}", "XMP Filter", "{4a2e6c11-7d3b-4f19-9e52-1b8c3d6a0f27}", "Usage Terms", "{4a2e6c13-7d3b-4f19-9e52-1b8c3d6a0f27}", "Rights Owner"}};
		for (Object[] filter : filters) {
			Model.Module module = new Model.Module(new GUID((String) filter[0]), Module.MODULE_FILTER);
			module.name = (String) filter[1];
			for (int i = 2; i < filter.length; i += 2) {
				new Model.ModuleField(module, new GUID((String) filter[i]), (String) filter[i + 1], Cumulus.FieldTypeString, 0);
			}
			Model.modules.add(module);
		}
	}

	/** What the client does when its user chooses a menu item. */
	public static void choose(Model.Menu item, int modifiers) {
		Handles.call(Handles.wrap(MenuItem.class, item), "fireHandleAction", Integer.valueOf(modifiers));
	}

	/**
	 * What the client does at a right click on a pane of the window: it builds the pane's context
	 * menu, its items enabled over a selection, and tells the listeners, which take items over.
	 */
	public static Menu contextMenu(Model.Window window, GUID paneID) {
		Menu menu = Handles.wrap(Menu.class, new Model.Menu(0, "Context", true));
		for (Object[] item : CollectionWindow.PANE_ID_CATEGORIES.equals(paneID) ? CATEGORY_CONTEXT_ITEMS : RECORD_CONTEXT_ITEMS) {
			Model.Menu added = new Model.Menu((Integer) item[0], (String) item[1], false);
			added.enabled = selection(window, paneID);
			((Model.Menu) Handles.of(menu)).items.add(added);
		}
		fireContextMenu(true, window, paneID, menu);
		return menu;
	}

	/** The client deletes a context menu once it has closed, and tells the listeners. */
	public static void contextMenuClosed(Model.Window window, GUID paneID, Menu menu) {
		fireContextMenu(false, window, paneID, menu);
	}

	private static boolean selection(Model.Window window, GUID paneID) {
		return !(CollectionWindow.PANE_ID_CATEGORIES.equals(paneID) ? window.categorySelection : window.selection).isEmpty();
	}

	private static void fireContextMenu(boolean created, Model.Window window, GUID paneID, Menu menu) {
		Handles.call(Application.getInstance(), "fireContextMenuEvent", Boolean.valueOf(created), Integer.valueOf(window.id), paneID, menu,
				Boolean.valueOf(selection(window, paneID)));
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	/** The host's menus from the ids in Application, plus the items kept for plug-ins. */
	static void buildMenus() throws IllegalAccessException {
		Map<String, Model.Menu> menus = new TreeMap<String, Model.Menu>();
		for (Field f : Application.class.getFields()) {
			if (f.getName().startsWith("MENU_MID_")) {
				String name = f.getName().substring(9).replaceAll("_MENU$", "");
				menus.put(name, new Model.Menu(f.getInt(null), label(name), true));
			}
		}
		for (Field f : Application.class.getFields()) {
			if (f.getName().startsWith("MENUITEM_ID_")) {
				String name = f.getName().substring(12);
				boolean placed = false;
				for (Map.Entry<String, Model.Menu> menu : menus.entrySet()) {
					if (name.startsWith(menu.getKey() + "_")) {
						menu.getValue().items.add(new Model.Menu(f.getInt(null), label(name.substring(menu.getKey().length() + 1)), false));
						placed = true;
						break;
					}
				}
				// an item of no menu (Preferences) is where the client keeps it, in the Edit menu
				if (!placed) {
					menus.get("EDIT").items.add(new Model.Menu(f.getInt(null), label(name), false));
				}
			}
		}
		for (Model.Menu menu : menus.values()) {
			if (!menu.items.isEmpty()) {
				Model.menus.add(menu);
			}
		}
		Model.Menu tools = new Model.Menu(2, "Tools", true), metadata = new Model.Menu(100, "Metadata", true);
		for (Object[] item : PLUGIN_ITEMS) {
			if (item[2] != null) {
				tools.items.add(new Model.Menu((Integer) item[1], (String) item[2], false));
			}
		}
		Model.menus.add(tools);
		Model.menus.add(metadata);
	}

	private static String label(String constant) {
		StringBuffer b = new StringBuffer();
		for (String word : constant.toLowerCase().split("_")) {
			b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return b.toString();
	}

	static void showWindow(final EJPManagerApplet applet) {
		final Model.Window window = Model.front;
		g_frame = new JFrame("Catalog " + window.catalog.name);
		JMenuBar bar = new JMenuBar();
		for (Model.Menu menu : Model.menus) {
			bar.add(swingMenu(menu));
		}
		g_frame.setJMenuBar(bar);

		final JTable table = new JTable(new AbstractTableModel() {
			public int getRowCount() {
				return window.records.size();
			}

			public int getColumnCount() {
				return 4;
			}

			private GUID[] m_columns = {Model.NAME, Model.SIZE, Model.MODIFIED, Model.CATEGORIES};

			public String getColumnName(int column) {
				return m_columns[column] == Model.CATEGORIES ? "Categories" : Model.FIELD_NAMES.get(m_columns[column]);
			}

			public Object getValueAt(int row, int column) {
				Object value = window.records.get(row).fields.get(m_columns[column]);
				return value instanceof Model.CategoryIDs ? categoryNames((Model.CategoryIDs) value) : value;
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && !g_showing) {
					window.selection.clear();
					for (int row : table.getSelectedRows()) {
						window.selection.add(window.records.get(row));
					}
					Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(window.id), CollectionWindow.PANE_ID_MAIN_RECORD_VIEW);
				}
			}
		});

		final JTextField ejp = new JTextField(20), command = new JTextField(30);
		g_result = new JLabel(" ");
		command.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String id = ejp.getText(), text = command.getText();
				// off the event thread: a command may open a plug-in's modal window and wait for it
				new Thread("scripting command") {
					public void run() {
						String result;
						try {
							result = "-> " + EJPManager.callEJP(id, text);
						} catch (Throwable t) {
							result = "-> " + t;
						}
						final String shown = result;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								g_result.setText(shown);
							}
						});
					}
				}.start();
			}
		});
		// the records a plug-in put into the collection show as they change, with their current values and the selection the model holds
		new Timer(500, new ActionListener() {
			private List<Model.Record> m_shown = new java.util.ArrayList<Model.Record>(window.records);

			public void actionPerformed(ActionEvent e) {
				boolean changed = false;
				g_showing = true;
				try {
					if (!m_shown.equals(window.records)) {
						m_shown = new java.util.ArrayList<Model.Record>(window.records);
						((AbstractTableModel) table.getModel()).fireTableDataChanged();
						changed = window.selection.retainAll(m_shown);
					}
					List<Integer> rows = new java.util.ArrayList<Integer>();
					for (int row = 0; row < m_shown.size(); row++) {
						if (window.selection.contains(m_shown.get(row))) {
							rows.add(Integer.valueOf(row));
						}
					}
					if (!table.getSelectionModel().getValueIsAdjusting() && !rows.equals(toList(table.getSelectedRows()))) {
						table.clearSelection();
						for (Integer row : rows) {
							table.addRowSelectionInterval(row.intValue(), row.intValue());
						}
						changed = true;
					}
				} finally {
					g_showing = false;
				}
				table.repaint();
				if (changed) {
					Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(window.id), CollectionWindow.PANE_ID_MAIN_RECORD_VIEW);
				}
			}
		}).start();
		table.addMouseListener(contextMenuOpener(window, CollectionWindow.PANE_ID_MAIN_RECORD_VIEW));
		JPanel script = new JPanel();
		script.add(new JLabel("EJP id or name"));
		script.add(ejp);
		script.add(new JLabel("command"));
		script.add(command);
		JPanel south = new JPanel(new BorderLayout());
		south.add(script, BorderLayout.NORTH);
		south.add(g_result, BorderLayout.SOUTH);

		g_frame.getContentPane().add(new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT, categoriesPane(window), new JScrollPane(table)), BorderLayout.CENTER);
		g_frame.getContentPane().add(south, BorderLayout.SOUTH);
		g_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		g_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Handles.call(Application.getInstance(), "fireCollectionWindowEvent", Integer.valueOf(1), Integer.valueOf(window.id));
			}

			public void windowClosed(WindowEvent e) {
				applet.stop();
				System.exit(0);
			}
		});
		g_frame.setSize(800, 500);
		g_frame.setVisible(true);
	}

	private static List<Integer> toList(int[] values) {
		List<Integer> list = new java.util.ArrayList<Integer>();
		for (int value : values) {
			list.add(Integer.valueOf(value));
		}
		return list;
	}

	/** A right click on the pane selects the row under it (unless it is selected), then shows the pane's context menu. */
	private static MouseAdapter contextMenuOpener(final Model.Window window, final GUID paneID) {
		return new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				open(e);
			}

			public void mouseReleased(MouseEvent e) {
				open(e);
			}

			private void open(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					return;
				}
				if (e.getComponent() instanceof JTable) {
					JTable table = (JTable) e.getComponent();
					int row = table.rowAtPoint(e.getPoint());
					if (row >= 0 && !table.isRowSelected(row)) {
						table.setRowSelectionInterval(row, row);
					}
				} else {
					JList<?> list = (JList<?>) e.getComponent();
					int index = list.locationToIndex(e.getPoint());
					if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint()) && !list.isSelectedIndex(index)) {
						list.setSelectedIndex(index);
					}
				}
				final Menu menu = contextMenu(window, paneID);
				JPopupMenu popup = new JPopupMenu();
				for (Model.Menu item : ((Model.Menu) Handles.of(menu)).items) {
					popup.add(swingItem(item));
				}
				popup.addPopupMenuListener(new PopupMenuListener() {
					public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
						// after the chosen item's action, which comes once the menu has closed
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								contextMenuClosed(window, paneID, menu);
							}
						});
					}

					public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					}

					public void popupMenuCanceled(PopupMenuEvent e) {
					}
				});
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		};
	}

	/** A menu item that runs the item's handler when chosen. */
	private static JMenuItem swingItem(final Model.Menu item) {
		JMenuItem jitem = new JMenuItem(item.label);
		jitem.setEnabled(item.enabled);
		jitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose(item, e.getModifiers());
			}
		});
		return jitem;
	}

	private static JMenu swingMenu(final Model.Menu menu) {
		final JMenu jmenu = new JMenu(menu.label);
		jmenu.addMenuListener(new MenuListener() {
			// items are rebuilt each time, so what plug-ins changed shows
			public void menuSelected(MenuEvent e) {
				jmenu.removeAll();
				for (Model.Menu item : menu.items) {
					jmenu.add(item.isMenu ? swingMenu(item) : swingItem(item));
				}
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		return jmenu;
	}

	/** The window's categories pane: its catalog's categories, indented by level; the selection is the pane's. */
	private static JComponent categoriesPane(final Model.Window window) {
		final javax.swing.DefaultListModel<Model.Record> categories = new javax.swing.DefaultListModel<Model.Record>();
		final JList<Model.Record> list = new JList<Model.Record>(categories);
		list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				String indent = "";
				for (Model.Record c = window.catalog.parent((Model.Record) value); c != null; c = window.catalog.parent(c)) {
					indent += "    ";
				}
				return super.getListCellRendererComponent(l, indent + value, index, selected, focus);
			}
		});
		for (Model.Record c : shownCategories(window)) {
			categories.addElement(c);
		}
		// the categories a plug-in made join their tab's collection (a new master gets its tab); what a categories find left there shows
		new Timer(500, new ActionListener() {
			private int m_known = window.catalog.categories.size();

			public void actionPerformed(ActionEvent e) {
				Model.addCategoryTabs(window);
				for (; m_known < window.catalog.categories.size(); m_known++) {
					Model.Record c = window.catalog.categories.get(m_known);
					Model.Collection tab = window.categoryTabs.get(window.catalog.master(c).toString());
					if (tab != null && !tab.records.contains(c)) {
						tab.records.add(c);
					}
				}
				List<Model.Record> shown = shownCategories(window);
				if (!shown.equals(java.util.Collections.list(categories.elements()))) {
					g_showing = true;
					try {
						categories.clear();
						for (Model.Record c : shown) {
							categories.addElement(c);
						}
						for (Model.Record c : window.categorySelection) {
							list.addSelectionInterval(categories.indexOf(c), categories.indexOf(c));
						}
					} finally {
						g_showing = false;
					}
				}
			}
		}).start();
		list.addMouseListener(contextMenuOpener(window, CollectionWindow.PANE_ID_CATEGORIES));
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && !g_showing) {
					window.categorySelection.clear();
					window.categorySelection.addAll(list.getSelectedValuesList());
					if (!list.isSelectionEmpty()) {
						window.categoryTab = window.catalog.master(list.getSelectedValue()).toString();
					}
					Handles.call(Application.getInstance(), "fireSelectionChanged", Integer.valueOf(window.id), CollectionWindow.PANE_ID_CATEGORIES);
				}
			}
		});
		JScrollPane pane = new JScrollPane(list);
		pane.setPreferredSize(new java.awt.Dimension(200, 400));
		return pane;
	}

	/** The categories of the window's category collections (what a categories find found), each under its parents: the trees expanded. */
	private static List<Model.Record> shownCategories(Model.Window window) {
		java.util.Set<Model.Record> found = new java.util.HashSet<Model.Record>();
		for (Model.Collection tab : window.categoryTabs.values()) {
			for (Model.Record c : new java.util.ArrayList<Model.Record>(tab.records)) {
				for (Model.Record p = c; p != null && found.add(p); p = window.catalog.parent(p)) {
					// its parents show with it
				}
			}
		}
		javax.swing.DefaultListModel<Model.Record> all = new javax.swing.DefaultListModel<Model.Record>();
		addCategories(all, window.catalog, null);
		List<Model.Record> shown = new java.util.ArrayList<Model.Record>();
		for (Model.Record c : java.util.Collections.list(all.elements())) {
			if (found.contains(c)) {
				shown.add(c);
			}
		}
		return shown;
	}

	private static void addCategories(javax.swing.DefaultListModel<Model.Record> list, Model.Catalog catalog, Model.Record parent) {
		for (Model.Record c : catalog.categories) {
			if (catalog.parent(c) == parent) {
				list.addElement(c);
				addCategories(list, catalog, c);
			}
		}
	}

	private static String categoryNames(Model.CategoryIDs ids) {
		StringBuffer b = new StringBuffer();
		for (Integer id : ids) {
			Model.Record c = ids.catalog.findCategory(id.intValue());
			b.append(b.length() > 0 ? ", " : "").append(c != null ? c.toString() : id);
		}
		return b.toString();
	}

	/** The client's shared "Standard" record view set; its information window shows the fields users fill. */
	static void standardViewSet() {
		JPack fields = JPack.newListPack(), options = JPack.newRecordPack(), view = JPack.newRecordPack(), views = JPack.newListPack(),
				set = JPack.newRecordPack(), sets = JPack.newListPack();
		for (Map.Entry<GUID, int[]> field : Model.FIELD_TYPES.entrySet()) {
			if (field.getValue()[2] == 0) {
				continue;
			}
			JPack entry = JPack.newRecordPack();
			entry.putString(JPack.buildKey("GUID"), field.getKey().toString());
			entry.putInt(JPack.buildKey("FTyp"), field.getValue()[0]);
			entry.putInt(JPack.buildKey("VInt"), field.getValue()[1]);
			entry.putString(JPack.buildKey("FNam"), Model.FIELD_NAMES.get(field.getKey()));
			fields.putPackageAt(entry);
		}
		options.putPackage(JPack.buildKey("FUID"), fields);
		view.putString(JPack.buildKey("VUID"), "com.norridex.recordviewsets.views.InfoWindow");
		view.putInt(JPack.buildKey("MTyp"), 0);
		view.putPackage(JPack.buildKey("SOpG"), options);
		views.putPackageAt(view);
		set.putString(JPack.buildKey("SNam"), "Standard");
		set.putInt(JPack.buildKey("IDEF"), 1);
		set.putPackage(JPack.buildKey("VwLs"), views);
		sets.putPackageAt(set);
		save("/SSET/RCVW", sets);
	}

	/**
	 * The runtime's format modules (see Model.FORMAT_MODULES) and its asset action modules: a
	 * processor, a packer and a saver.
	 */
	public static void assetModules() {
		Object[][] actions = {{"{2b7f4c1e-8a3d-4e62-b915-0c6d7e8f9a14}", Integer.valueOf(Module.MODULE_ASSET_ACTION_PROCESSOR), "Convert Image"},
				{"{2b7f4c1f-8a3d-4e62-b915-0c6d7e8f9a14}", Integer.valueOf(Module.MODULE_ASSET_ACTION_PACKER), "Pack as Archive"},
				{"{2b7f4c20-8a3d-4e62-b915-0c6d7e8f9a14}", Integer.valueOf(Module.MODULE_ASSET_ACTION_SAVER), "Save to Folder"}};
		if (Model.modules.containsAll(Model.FORMAT_MODULES)) {
			return;
		}
		Model.modules.addAll(Model.FORMAT_MODULES);
		for (Object[] action : actions) {
			Model.Module module = new Model.Module(new GUID((String) action[0]), ((Integer) action[1]).intValue());
			module.name = (String) action[2];
			Model.modules.add(module);
		}
	}

	/**
	 * The client's shared default set "Standard" of each kind the preferences list, as the set
	 * classes write it from their defaults; the print set prints the record name, folder and
	 * modification date below the thumbnail. The asset handling set "Standard" gets the asset
	 * formats of the runtime's modules.
	 */
	public static void standardSets() {
		com.norridex.cumulus.prefs.ServerSettings settings = ((com.norridex.cumulus.prefs.ServerRoot) new com.norridex.cumulus.prefs.PreferencesImpl(
				com.norridex.cumulus.CumulusSessionNatives.session()).getPreferences("/")).getServerSettings();
		com.norridex.cumulus.prefs.ItemManager[] lists = {settings.getCategoryViewSetList(), settings.getAssetActionsList(), settings.getMetadataTemplatesList(),
				settings.getPrintSetsList(), settings.getRecordFiltersList(), settings.getCatalogTemplates()};
		for (com.norridex.cumulus.prefs.ItemManager list : lists) {
			if (list.getItemIDs().isEmpty()) {
				JPack standard = JPack.newRecordPack();
				standard.putString(JPack.buildKey("SNam"), "Standard");
				// each list class has an importSet(JPack, SetImportDuplicatesMode) of its own
				com.norridex.cumulus.prefs.Item set = (com.norridex.cumulus.prefs.Item) Handles.call(list, "importSet", standard, com.norridex.cumulus.prefs.SetImportDuplicatesMode.SKIP);
				if (set instanceof com.norridex.cumulus.prefs.RecordFilter) {
					// a new server's record filter filters the records of its catalogs
					((com.norridex.cumulus.prefs.RecordFilter) set).setTableName(com.norridex.cumulus.Cumulus.TABLE_NAME_ASSET_RECORDS);
					((com.norridex.cumulus.prefs.RecordFilter) set).setTableDisplayName("Asset Records");
				}
				if (set instanceof com.norridex.cumulus.prefs.PrintSet) {
					com.norridex.cumulus.prefs.PrintSet print = (com.norridex.cumulus.prefs.PrintSet) set;
					print.setPrintMode(com.norridex.cumulus.prefs.PrintSet.PRINT_MODE_OPTION_ADVANCED);
					print.getPrintSetAdvanced().setFieldToThumbnailAlignment(com.norridex.cumulus.prefs.PrintSetAdvanced.FIELDS_BELOW_THUMBNAIL);
					GUID[] fields = {Model.NAME, Model.FOLDER, Model.MODIFIED};
					for (int i = 0; i < fields.length; i++) {
						print.getPrintSetAdvanced().getRecordFieldList().insert(com.norridex.cumulus.LayoutNatives.wrap(Model.front.catalog).getFieldDefinition(fields[i]), i);
					}
				}
				list.setAsDefault(set);
				((com.norridex.cumulus.prefs.BaseManager) list).save();
			}
		}
		com.norridex.cumulus.prefs.AssetHandlingSet ahs = settings.getAssetHandlingSetList().getAssetHandlingSet("Standard");
		if (ahs != null && ahs.getAssetFormatsList().getEntries().isEmpty()) {
			com.norridex.cumulus.modules.ModuleRegistry.getInstance().getAvailableAssetFormats(null, ahs.getAssetFormatsList(), ahs.getModulePreferencesList());
			settings.getAssetHandlingSetList().save(true);
		}
	}

	/** The lists of module preferences, shared and the user's, empty until a module saves its own. */
	static void modulePreferences() {
		save("/SSET/MoPr", JPack.newListPack());
		save("/USRS/[UUID]:[" + com.norridex.cumulus.utils.Str.escapePathItem(Model.userID) + "]/MoPr", JPack.newListPack());
	}

	private static void save(String path, JPack pack) {
		com.norridex.cumulus.prefs.PreferencesImplNatives.savePreferences1(null, com.norridex.cumulus.CumulusSessionNatives.session(), path, pack);
	}
}
