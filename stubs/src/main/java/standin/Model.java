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
	/** Stored preference packs (the bytes of a JPack) by path, e.g. "/SSET"; see PreferencesImplNatives. */
	public static final Map<String, byte[]> preferences = new LinkedHashMap<String, byte[]>();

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
		public final List<Category> categories = new ArrayList<Category>();

		Catalog(int id, String name) {
			this.id = id;
			this.name = name;
			categories.add(new Category(this, 0, -1, name, 2));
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
		/** the categories selected in the window's categories pane */
		public final Set<Category> categorySelection = new LinkedHashSet<Category>();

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
		addFiles(c, folder);
		addFolderCategories(c, folder);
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

	/** The category fields: name, a directory's path and the settings of its scheduled cataloging. */
	public static final GUID CATEGORIES = GUID.UID_REC_CATEGORIES, CATEGORY_NAME = GUID.UID_CAT_NAME;
	/** the record fields that cataloging fills and users don't edit */
	public static final Set<GUID> READ_ONLY_FIELDS = new java.util.HashSet<GUID>(java.util.Arrays.asList(SIZE, FOLDER, CREATED, MODIFIED));
	public static final Map<GUID, int[]> CATEGORY_FIELD_TYPES = new LinkedHashMap<GUID, int[]>();
	static {
		field(CATEGORIES, "Categories", 5, 0);
		categoryField(CATEGORY_NAME, "Category Name", 0);
		categoryField(GUID.UID_CAT_WIN_FOLDER_PATH, "Folder Path", 0);
		categoryField(new GUID("{F744337D-60FC-453d-BC9A-56617E9303BD}"), "Auto Sync Enabled", 1);
		categoryField(new GUID("{1641ED5B-E0A4-4d8d-BF9B-2FA89206C543}"), "Auto Sync User", 0);
		categoryField(new GUID("{1BBC0812-6127-468c-AB56-F788F861A721}"), "Auto Sync Next Start", 4);
		categoryField(new GUID("{AF1F07B5-40FA-404f-9BB8-3118B14FCA00}"), "Auto Sync Period", 2);
		categoryField(new GUID("{7B955746-2795-455b-B48F-2FBB53B42BD4}"), "Auto Sync Asset Handling Set", 0);
		categoryField(new GUID("{EB16215D-D6EC-4b68-8B74-59F556D0E99D}"), "Auto Sync Permission Template", 0);
	}

	private static void categoryField(GUID uid, String name, int type) {
		FIELD_NAMES.put(uid, name);
		CATEGORY_FIELD_TYPES.put(uid, new int[] {type, 0});
	}

	/**
	 * A category of a catalog, kept like a record of the categories table: its name is the value of
	 * its name field. The catalog's root has ID 0 and no parent (-1); type as CategoryType's ids.
	 */
	public static class Category extends Record {
		public final int parent;
		public final int type;

		Category(Catalog catalog, int id, int parent, String name, int type) {
			super(catalog, id);
			this.parent = parent;
			this.type = type;
			fields.put(CATEGORY_NAME, name);
		}

		public String toString() {
			return String.valueOf(fields.get(CATEGORY_NAME));
		}
	}

	/** The IDs of the categories a record is assigned to (the value of its categories field). */
	public static class CategoryIDs extends LinkedHashSet<Integer> {
		public final Catalog catalog;

		public CategoryIDs(Catalog catalog, java.util.Collection<Integer> ids) {
			super(ids);
			this.catalog = catalog;
		}
	}

	public static Category category(Catalog c, int id) {
		for (Category category : c.categories) {
			if (category.id == id) {
				return category;
			}
		}
		return null;
	}

	/** The child of the parent with this name, made if missing. */
	public static Category newCategory(Catalog c, int parent, String name, int type) {
		int next = 0;
		for (Category category : c.categories) {
			if (category.parent == parent && category.toString().equals(name)) {
				return category;
			}
			next = Math.max(next, category.id + 1);
		}
		Category category = new Category(c, next, parent, name, type);
		c.categories.add(category);
		return category;
	}

	/** The catalog's "$Categories" and "$Sources"; under the latter a directory category per folder, its records assigned to it. */
	private static void addFolderCategories(Catalog c, File folder) {
		newCategory(c, 0, "$Categories", 2);
		addFolderCategory(c, newCategory(c, 0, "$Sources", 2).id, folder);
	}

	private static void addFolderCategory(Catalog c, int parent, File folder) {
		Category category = newCategory(c, parent, folder.getName(), File.separatorChar == '\\' ? 4 : 3);
		category.fields.put(GUID.UID_CAT_WIN_FOLDER_PATH, folder.getAbsolutePath());
		for (Record r : c.records) {
			if (new File((String) r.fields.get(ASSET)).getParentFile().equals(folder)) {
				r.fields.put(CATEGORIES, new CategoryIDs(c, java.util.Collections.singleton(Integer.valueOf(category.id))));
			}
		}
		File[] files = folder.listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					addFolderCategory(c, category.id, f);
				}
			}
		}
	}

	/** A record of the catalog that is not in it (an item an editor fills before anything is saved). */
	public static Record unsavedRecord(Catalog c) {
		Record r = c.newRecord();
		c.records.remove(r);
		return r;
	}
}
