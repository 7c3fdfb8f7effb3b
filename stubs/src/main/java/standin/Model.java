/*
 * Stand-in for the state that the client's native runtime keeps: the one small in-memory model
 * that the *Natives classes read and change. Catalogs of records with field values, asset
 * references to real files, the host's menus, collection windows with their selection.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

public class Model {
	/** The fields of the records made from files, and their names. */
	public static final GUID NAME = GUID.UID_REC_RECORD_NAME, ASSET_NAME = GUID.UID_REC_ASSET_NAME,
			ASSET = GUID.UID_REC_ASSET_REFERENCE, SIZE = GUID.UID_REC_ASSET_DATA_SIZE,
			FOLDER = GUID.UID_REC_FOLDER_NAME, CREATED = GUID.UID_REC_ASSET_CREATION_DATE, MODIFIED = new GUID("{5c3a7a54-3f0e-4d4c-9a43-0b4e1f7d2c61}");
	public static final Map<GUID, String> FIELD_NAMES = new LinkedHashMap<GUID, String>();
	/** field type (0 string, 2 integer, 4 date, 5 binary, 9 long) and value interpretation */
	public static final Map<GUID, int[]> FIELD_TYPES = new LinkedHashMap<GUID, int[]>();
	static {
		field(NAME, "Record Name", 0, 0);
		field(ASSET_NAME, "Asset Name", 0, 0);
		field(ASSET, "Asset Reference", 5, 1);
		field(FOLDER, "Folder Name", 0, 0);
		field(SIZE, "File Data Size", 9, 4);
		field(CREATED, "Asset Creation Date", 4, 0);
		field(MODIFIED, "Asset Modification Date", 4, 0);
	}

	private static void field(GUID uid, String name, int type, int interpretation) {
		FIELD_NAMES.put(uid, name);
		FIELD_TYPES.put(uid, new int[] {type, interpretation});
	}

	public static int starts = 0;
	public static boolean inited = false;
	public static int languageID = 0;
	public static final List<Catalog> catalogs = new ArrayList<Catalog>();
	public static final List<Menu> menus = new ArrayList<Menu>();
	public static final List<Window> windows = new ArrayList<Window>();
	/** command ids the runtime gives to menu items that plug-ins make */
	public static int nextCommand = 10000;
	public static Window front = null;
	/** The user the host is logged in as: an administrator of the local catalogs. */
	public static final String USER_NAME = "Administrator";
	/** Stored preference packs (the bytes of a JPack) by path, e.g. "/SSET"; see PreferencesImplNatives. */
	public static final Map<String, byte[]> preferences = new LinkedHashMap<String, byte[]>();

	/** The signed-in user's unique ID (the session's UserContext). */
	public static String userID = "u1";
	/** The resources (class files included) of the server's ESP items by item UID and path, as the server module hands them out (ServerNatives). */
	public static final Map<GUID, Map<String, byte[]>> espResources = new LinkedHashMap<GUID, Map<String, byte[]>>();

	/** The runtime's modules (see ModuleRegistryNatives). */
	public static final List<Module> modules = new ArrayList<Module>();

	public static class Module {
		public final GUID uid;
		/** the module types it supports, a bit set as ModuleRegistry.getModules takes it */
		public final int types;

		public Module(GUID uid, int types) {
			this.uid = uid;
			this.types = types;
		}
	}

	public static class Record {
		public final Catalog catalog;
		public final int id;
		public final Map<GUID, Object> fields = new LinkedHashMap<GUID, Object>();

		Record(Catalog catalog, int id) {
			this.catalog = catalog;
			this.id = id;
		}

		public String toString() {
			return String.valueOf(fields.get(NAME));
		}
	}

	public static class Catalog {
		public final int id;
		public final String name;
		public final List<Record> records = new ArrayList<Record>();
		/** the catalog's settings pack (bytes of a JPack) once written; see CatalogNatives */
		public byte[] settings;
		public File folder;

		Catalog(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public Record find(int itemID) {
			for (Record r : records) {
				if (r.id == itemID) {
					return r;
				}
			}
			return null;
		}

		public Record newRecord() {
			int next = 1;
			for (Record r : records) {
				next = Math.max(next, r.id + 1);
			}
			Record r = new Record(this, next);
			records.add(r);
			return r;
		}
	}

	public static class Menu {
		public final int id;
		public final String label;
		public final List<Menu> items = new ArrayList<Menu>();
		/** menus and items are numbered apart: a submenu and an item may share an id */
		public final boolean isMenu;
		public boolean enabled = true;
		public char shortcut;

		public Menu(int id, String label, boolean isMenu) {
			this.id = id;
			this.label = label;
			this.isMenu = isMenu;
		}
	}

	/** The records a collection holds, in their order. */
	public static class Collection {
		public final List<Catalog> catalogs = new ArrayList<Catalog>();
		public final List<Record> records = new ArrayList<Record>();
		public GUID sortField;
		public int sortDirection;
		/** every sort field with its direction, sortField first */
		public GUID[] sortFields;
		public int[] sortDirections;

		public Collection(Catalog catalog) {
			catalogs.add(catalog);
			records.addAll(catalog.records);
		}

		public Record find(int catalogID, int itemID) {
			for (Record r : records) {
				if (r.catalog.id == catalogID && r.id == itemID) {
					return r;
				}
			}
			return null;
		}
	}

	public static class Window {
		public final int id;
		public final Catalog catalog;
		public final Collection collection;
		public final List<Record> records;
		public final Set<Record> selection = new LinkedHashSet<Record>();

		Window(int id, Catalog catalog) {
			this.id = id;
			this.catalog = catalog;
			collection = new Collection(catalog);
			records = collection.records;
		}
	}

	public static Catalog catalog(int id) {
		for (Catalog c : catalogs) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public static Window window(int id) {
		for (Window w : windows) {
			if (w.id == id) {
				return w;
			}
		}
		return null;
	}

	/** A catalog with one record per file of the folder and its sub-folders: name, asset reference, size, dates. */
	public static Catalog catalogOf(File folder) {
		Catalog c = new Catalog(catalogs.size() + 1, folder.getName());
		c.folder = folder;
		addFiles(c, folder);
		catalogs.add(c);
		return c;
	}

	private static void addFiles(Catalog c, File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					addFiles(c, f);
				} else {
					Record r = c.newRecord();
					r.fields.put(NAME, f.getName());
					r.fields.put(ASSET_NAME, f.getName());
					r.fields.put(ASSET, f.getAbsolutePath());
					r.fields.put(FOLDER, folder.getName());
					r.fields.put(SIZE, Long.valueOf(f.length()));
					r.fields.put(CREATED, new Date(f.lastModified()));
					r.fields.put(MODIFIED, new Date(f.lastModified()));
				}
			}
		}
	}

	/**
	 * The preferences the runtime starts with: the root "/" with the current user, one user
	 * entry for that user and empty server settings.
	 */
	public static void initPreferences() {
		if (!preferences.isEmpty()) {
			return;
		}
		JPack root = JPack.newRecordPack();
		root.putString(JPack.buildKey("CUSR"), USER_NAME);
		root.putString(JPack.buildKey("CUID"), userID);
		JPack user = JPack.newRecordPack();
		user.putString(JPack.buildKey("UNam"), USER_NAME);
		user.putString(JPack.buildKey("UUID"), userID);
		JPack users = JPack.newListPack();
		users.putPackageAt(user);
		root.putPackage(JPack.buildKey("USRS"), users);
		root.putPackage(JPack.buildKey("SSET"), JPack.newRecordPack());
		preferences.put("/", root.getData());
	}

	public static Window openWindow(Catalog c) {
		Window w = new Window(windows.size() + 1, c);
		windows.add(w);
		front = w;
		return w;
	}

	public static Menu parentOf(Menu item) {
		return parentOf(menus, item);
	}

	private static Menu parentOf(List<Menu> list, Menu item) {
		for (Menu m : list) {
			Menu found = m.items.contains(item) ? m : parentOf(m.items, item);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static Menu findMenu(int id, boolean isMenu) {
		return find(menus, id, isMenu);
	}

	private static Menu find(List<Menu> list, int id, boolean isMenu) {
		for (Menu m : list) {
			Menu found = m.id == id && m.isMenu == isMenu ? m : find(m.items, id, isMenu);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
