/*
 * Stand-in for the state that the client's native runtime keeps: the one small in-memory model
 * that the *Natives classes read and change. Catalogs of records with field values, asset
 * references to real files, the host's menus, collection windows with their selection.
 * A catalog's categories (its "Categories" table) are records of their own: a name and the id of
 * the parent category, under one master category "$Categories" that holds a category per folder.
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

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

public class Model {
	/** The fields of the records made from files, and their names. */
	public static final GUID NAME = GUID.UID_REC_RECORD_NAME, ASSET_NAME = GUID.UID_REC_ASSET_NAME,
			ASSET = GUID.UID_REC_ASSET_REFERENCE, SIZE = GUID.UID_REC_ASSET_DATA_SIZE,
			FOLDER = GUID.UID_REC_FOLDER_NAME, CREATED = GUID.UID_REC_ASSET_CREATION_DATE, MODIFIED = new GUID("{5c3a7a54-3f0e-4d4c-9a43-0b4e1f7d2c61}");
	public static final Map<GUID, String> FIELD_NAMES = new LinkedHashMap<GUID, String>();
	/** field type (0 string, 2 integer, 4 date, 5 binary, 7 string enum, 9 long), value interpretation, 1 if users may edit it */
	public static final Map<GUID, int[]> FIELD_TYPES = new LinkedHashMap<GUID, int[]>();
	/** the values a new catalog's string enum fields start with: value i has the enum ID i + 1 */
	public static final Map<GUID, String[]> STRING_ENUMS = new LinkedHashMap<GUID, String[]>();
	static {
		field(NAME, "Record Name", Cumulus.FieldTypeString, 0);
		field(ASSET_NAME, "Asset Name", Cumulus.FieldTypeString, 0);
		field(ASSET, "Asset Reference", Cumulus.FieldTypeBinary, 1);
		field(FOLDER, "Folder Name", Cumulus.FieldTypeString, 0);
		field(SIZE, "File Data Size", Cumulus.FieldTypeLong, 4);
		field(CREATED, "Asset Creation Date", Cumulus.FieldTypeDate, 0);
		field(MODIFIED, "Asset Modification Date", Cumulus.FieldTypeDate, 0);
		FIELD_TYPES.get(NAME)[2] = 1;
		// the IPTC fields of a record (strings unless said)
		String[] iptc = {"af4b2e3d-5f6a-11d2-8f20-0000c0e166dc", "Object Name", "af4b2e36-5f6a-11d2-8f20-0000c0e166dc", "Headline",
				"af4b2e39-5f6a-11d2-8f20-0000c0e166dc", "By-line", "af4b2e34-5f6a-11d2-8f20-0000c0e166dc", "Caption",
				"af4b2e37-5f6a-11d2-8f20-0000c0e166dc", "Special Instructions", "af4b2e3b-5f6a-11d2-8f20-0000c0e166dc", "Credits",
				"af4b2e3c-5f6a-11d2-8f20-0000c0e166dc", "Source", "af4b2e2c-5f6a-11d2-8f20-0000c0e166dc", "Copyright Notice",
				"af4b2e3a-5f6a-11d2-8f20-0000c0e166dc", "By-line Title", "af4b2e35-5f6a-11d2-8f20-0000c0e166dc", "Caption Writer",
				"24ce5040-e5f4-11d3-900e-0080ad80c556", "IPTC Category", "9a82b761-d5a0-11d4-b4e4-0050baeba6c7", "Keywords",
				"5cada4d5-90df-11d2-8e22-008048fdada5", "Supplemental Categories", "226e3b02-2d97-11d5-b533-0050baeba6c7", "IPTC Time Created",
				"d772f667-9242-11d5-b58c-0050baeba6c7", "Release Time", "b4bb4cd1-90db-11d2-8e22-008048fdada5", "Time Sent",
				"af4b2e3e-5f6a-11d2-8f20-0000c0e166dc", "City", "af4b2e3f-5f6a-11d2-8f20-0000c0e166dc", "Province/State",
				"d772f663-9242-11d5-b58c-0050baeba6c7", "Country Code", "af4b2e40-5f6a-11d2-8f20-0000c0e166dc", "Country",
				"af4b2e41-5f6a-11d2-8f20-0000c0e166dc", "Original Transmission Reference", "d772f665-9242-11d5-b58c-0050baeba6c7", "Edit Status",
				"1658d871-92e1-11d5-b58d-0050baeba6c7", "Reference Service", "1658d873-92e1-11d5-b58d-0050baeba6c7", "Reference Number",
				"d772f661-9242-11d5-b58c-0050baeba6c7", "Originating Program", "d8b73021-9891-11d5-b593-0050baeba6c7", "Program Version",
				"d772f662-9242-11d5-b58c-0050baeba6c7", "Fixture Identifier", "5cada4d3-90df-11d2-8e22-008048fdada5", "Service Identifier",
				"226e3b01-2d97-11d5-b533-0050baeba6c7", "IPTC Date Created", "d772f666-9242-11d5-b58c-0050baeba6c7", "Release Date",
				"af4b2e42-5f6a-11d2-8f20-0000c0e166dc", "Date Sent", "1658d872-92e1-11d5-b58d-0050baeba6c7", "Reference Date",
				"af4b2e38-5f6a-11d2-8f20-0000c0e166dc", "Urgency", "d772f664-9242-11d5-b58c-0050baeba6c7", "Object Cycle"};
		for (int i = 0; i < iptc.length; i += 2) {
			field(new GUID("{" + iptc[i] + "}"), iptc[i + 1], i < 56 ? Cumulus.FieldTypeString : i < 64 ? Cumulus.FieldTypeDate : Cumulus.FieldTypeEnum, 0);
			FIELD_TYPES.get(new GUID("{" + iptc[i] + "}"))[2] = 1;
		}
		STRING_ENUMS.put(new GUID("{af4b2e38-5f6a-11d2-8f20-0000c0e166dc}"), new String[] {"1", "2", "3", "4", "5", "6", "7", "8"});
		STRING_ENUMS.put(new GUID("{d772f664-9242-11d5-b58c-0050baeba6c7}"), new String[] {"Morning", "Evening", "Both"});
		// an image's size
		field(GUID.UID_REC_WIDTH, "Width", Cumulus.FieldTypeDouble, 0);
		field(GUID.UID_REC_HEIGHT, "Height", Cumulus.FieldTypeDouble, 0);
		field(GUID.UID_REC_HORIZONTAL_RESOLUTION, "Horizontal Resolution", Cumulus.FieldTypeDouble, 0);
		field(GUID.UID_REC_VERTICAL_RESOLUTION, "Vertical Resolution", Cumulus.FieldTypeDouble, 0);
	}

	private static void field(GUID uid, String name, int type, int interpretation) {
		FIELD_NAMES.put(uid, name);
		FIELD_TYPES.put(uid, new int[] {type, interpretation, 0});
	}

	/** The fields of the categories, as FIELD_NAMES and FIELD_TYPES are of the records. */
	public static final GUID CATEGORY_NAME = GUID.UID_CAT_NAME, CATEGORY_PARENT = GUID.UID_CAT_PARENT_ID;
	public static final String MASTER_CATEGORY = "$Categories";
	public static final Map<GUID, String> CATEGORY_FIELD_NAMES = new LinkedHashMap<GUID, String>();
	public static final Map<GUID, int[]> CATEGORY_FIELD_TYPES = new LinkedHashMap<GUID, int[]>();
	static {
		CATEGORY_FIELD_NAMES.put(CATEGORY_NAME, "Category Name");
		CATEGORY_FIELD_TYPES.put(CATEGORY_NAME, new int[] {Cumulus.FieldTypeString, 0, 1});
		CATEGORY_FIELD_NAMES.put(CATEGORY_PARENT, "Parent ID");
		CATEGORY_FIELD_TYPES.put(CATEGORY_PARENT, new int[] {Cumulus.FieldTypeInteger, 0, 0});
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

		/** the record fields a filter module offers beside the application's (see FieldListEntryNatives) */
		public final List<ModuleField> fields = new ArrayList<ModuleField>();
		/** the name the runtime shows for the module, its GUID when not given */
		public String name;
		/** the asset formats the module reads: format name and extension */
		public final List<String[]> formats = new ArrayList<String[]>();
	}

	/**
	 * The runtime's format modules (asset processors) with the asset formats each reads: a
	 * document filter and an image filter, which reads what the stand-in's image filter reads (see
	 * imageFields).
	 */
	public static final List<Module> FORMAT_MODULES = new ArrayList<Module>();
	static {
		Module documents = new Module(new GUID("{BED93ED4-5039-40ba-B05B-8FD433519724}"), com.norridex.cumulus.modules.Module.MODULE_ASSET_PROCESSOR), images = new Module(new GUID("{6d1e4b2a-93c7-4f05-8a2e-5c7b9d0e3f18}"), com.norridex.cumulus.modules.Module.MODULE_ASSET_PROCESSOR);
		documents.name = "Document Filter";
		documents.formats.add(new String[] {"Presentation", "ppt"});
		documents.formats.add(new String[] {"Presentation (XML)", "pptx"});
		documents.formats.add(new String[] {"Plain Text", "txt"});
		images.name = "Image Filter";
		for (String suffix : javax.imageio.ImageIO.getReaderFileSuffixes()) {
			images.formats.add(new String[] {suffix.toUpperCase() + " Image", suffix.toLowerCase()});
		}
		FORMAT_MODULES.add(documents);
		FORMAT_MODULES.add(images);
		field(GUID.UID_REC_FORMAT, "Format", Cumulus.FieldTypeString, 0);
	}

	/** The format that the file's extension names among the format modules', or null. */
	static String formatOf(File f) {
		String extension = f.getName().indexOf('.') < 0 ? null : f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
		for (Module module : FORMAT_MODULES) {
			for (String[] format : module.formats) {
				if (format[1].equals(extension)) {
					return format[0];
				}
			}
		}
		return null;
	}

	/** A record field that a module offers and a catalog may lack. */
	public static class ModuleField {
		public final Module module;
		public final GUID uid;
		public final String name;
		/** field type and value interpretation, as FIELD_TYPES */
		public final int type, interpretation;
		/** the values of a string enum field: value i has the enum ID i + 1 */
		public String[] enums = new String[0];

		public ModuleField(Module module, GUID uid, String name, int type, int interpretation) {
			this.module = module;
			this.uid = uid;
			this.name = name;
			this.type = type;
			this.interpretation = interpretation;
			module.fields.add(this);
		}
	}

	public static class Record {
		public final Catalog catalog;
		public final int id;
		public final Map<GUID, Object> fields = new LinkedHashMap<GUID, Object>();
		/** a category of the catalog rather than a record */
		public final boolean category;

		Record(Catalog catalog, int id) {
			this(catalog, id, false);
		}

		Record(Catalog catalog, int id, boolean category) {
			this.catalog = catalog;
			this.id = id;
			this.category = category;
		}

		public String toString() {
			return String.valueOf(fields.get(category ? CATEGORY_NAME : NAME));
		}
	}

	public static class Catalog {
		public final int id;
		public final String name;
		public final List<Record> records = new ArrayList<Record>();
		public final List<Record> categories = new ArrayList<Record>();
		/** the catalog's settings pack (bytes of a JPack) once written; see CatalogNatives */
		public byte[] settings;
		public File folder;
		/**
		 * the catalog's record fields: their names by language ID (0: the name of every language
		 * without its own) and types (as FIELD_TYPES, the last its flags: 1 editable, 512
		 * mandatory); saved catalog settings change them
		 */
		public final Map<GUID, Map<Integer, String>> fieldNames = new LinkedHashMap<GUID, Map<Integer, String>>();
		public final Map<GUID, int[]> fieldTypes = new LinkedHashMap<GUID, int[]>(FIELD_TYPES);
		/** the catalog's category fields, as fieldNames and fieldTypes are its record fields */
		public final Map<GUID, Map<Integer, String>> categoryFieldNames = new LinkedHashMap<GUID, Map<Integer, String>>();
		public final Map<GUID, int[]> categoryFieldTypes = new LinkedHashMap<GUID, int[]>(CATEGORY_FIELD_TYPES);
		/** the values of its string enum fields by enum ID, STRING_ENUMS at first; saved catalog settings change them */
		public final Map<GUID, Map<Integer, String>> enums = new LinkedHashMap<GUID, Map<Integer, String>>();

		Catalog(int id, String name) {
			this.id = id;
			this.name = name;
			for (Map.Entry<GUID, String> field : FIELD_NAMES.entrySet()) {
				Map<Integer, String> names = new LinkedHashMap<Integer, String>();
				names.put(Integer.valueOf(0), field.getValue());
				fieldNames.put(field.getKey(), names);
			}
			for (Map.Entry<GUID, String> field : CATEGORY_FIELD_NAMES.entrySet()) {
				categoryFieldNames.put(field.getKey(), new LinkedHashMap<Integer, String>(java.util.Collections.singletonMap(Integer.valueOf(0), field.getValue())));
			}
			for (Map.Entry<GUID, String[]> field : STRING_ENUMS.entrySet()) {
				Map<Integer, String> values = new LinkedHashMap<Integer, String>();
				for (int i = 0; i < field.getValue().length; i++) {
					values.put(Integer.valueOf(i + 1), field.getValue()[i]);
				}
				enums.put(field.getKey(), values);
			}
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

		public List<Record> table(boolean categoryTable) {
			return categoryTable ? categories : records;
		}

		public Record findCategory(int categoryID) {
			for (Record c : categories) {
				if (c.id == categoryID) {
					return c;
				}
			}
			return null;
		}

		public Record newCategory(String name, int parentID) {
			Record c = new Record(this, categories.size() + 1, true);
			c.fields.put(CATEGORY_NAME, name);
			c.fields.put(CATEGORY_PARENT, Integer.valueOf(parentID));
			categories.add(c);
			return c;
		}

		public Record parent(Record category) {
			return findCategory(((Integer) category.fields.get(CATEGORY_PARENT)).intValue());
		}

		public List<Record> children(Record category) {
			List<Record> children = new ArrayList<Record>();
			for (Record c : categories) {
				if (category == parent(c)) {
					children.add(c);
				}
			}
			return children;
		}

		/** the master category (tab) that a category is under */
		public Record master(Record category) {
			while (parent(category) != null) {
				category = parent(category);
			}
			return category;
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

	/** The records (or the categories) a collection holds, in their order. */
	public static class Collection {
		public final List<Catalog> catalogs = new ArrayList<Catalog>();
		public final List<Record> records = new ArrayList<Record>();
		public final boolean categories;
		public GUID sortField;
		public int sortDirection;
		/** every sort field with its direction, sortField first */
		public GUID[] sortFields;
		public int[] sortDirections;

		public Collection(Catalog catalog) {
			this(catalog, false);
		}

		public Collection(Catalog catalog, boolean categories) {
			this.categories = categories;
			catalogs.add(catalog);
			records.addAll(catalog.table(categories));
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
		/** the categories pane: the categories each master category tab shows, the tab chosen, the selected categories */
		public final Map<String, Collection> categoryTabs = new LinkedHashMap<String, Collection>();
		public String categoryTab = MASTER_CATEGORY;
		public final Set<Record> categorySelection = new LinkedHashSet<Record>();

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
		addFiles(c, folder, c.newCategory(MASTER_CATEGORY, 0));
		catalogs.add(c);
		return c;
	}

	private static void addFiles(Catalog c, File folder, Record parent) {
		File[] files = folder.listFiles();
		Record category = c.newCategory(folder.getName(), parent.id);
		directory(category, folder);
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					addFiles(c, f, category);
				} else {
					Record r = c.newRecord();
					r.fields.put(NAME, f.getName());
					r.fields.put(ASSET_NAME, f.getName());
					r.fields.put(ASSET, f.getAbsolutePath());
					r.fields.put(FOLDER, folder.getName());
					r.fields.put(SIZE, Long.valueOf(f.length()));
					r.fields.put(CREATED, new Date(f.lastModified()));
					r.fields.put(MODIFIED, new Date(f.lastModified()));
					imageFields(r, f);
					if (formatOf(f) != null) {
						r.fields.put(GUID.UID_REC_FORMAT, formatOf(f));
					}
					r.fields.put(CATEGORIES, new CategoryIDs(c, java.util.Collections.singleton(Integer.valueOf(category.id))));
				}
			}
		}
	}

	/** An image's size as the stand-in's image filter catalogs it: inches at 72 dpi. */
	static void imageFields(Record r, File f) {
		try {
			java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(f);
			if (image != null) {
				r.fields.put(GUID.UID_REC_WIDTH, Double.valueOf(image.getWidth() / 72.0));
				r.fields.put(GUID.UID_REC_HEIGHT, Double.valueOf(image.getHeight() / 72.0));
				r.fields.put(GUID.UID_REC_HORIZONTAL_RESOLUTION, Double.valueOf(72));
				r.fields.put(GUID.UID_REC_VERTICAL_RESOLUTION, Double.valueOf(72));
			}
		} catch (java.io.IOException e) {
			// not an image the filter reads
		}
	}

	/**
	 * The preferences the runtime starts with: the root "/" with the current user, one user
	 * entry for that user and server settings with the default asset handling set "Standard".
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
		root.putPackage(JPack.buildKey("SSET"), serverSettings());
		preferences.put("/", root.getData());
	}

	/** The server settings a new catalog starts with: the default asset handling set "Standard". */
	private static JPack serverSettings() {
		JPack settings = JPack.newRecordPack(), sets = JPack.newListPack(), standard = JPack.newRecordPack();
		standard.putString(JPack.buildKey("SNam"), "Standard");
		standard.putInt(JPack.buildKey("IDEF"), 1);
		sets.putPackageAt(standard);
		settings.putPackage(JPack.buildKey("AHST"), sets);
		return settings;
	}

	public static Window openWindow(Catalog c) {
		Window w = new Window(windows.size() + 1, c);
		addCategoryTabs(w);
		windows.add(w);
		front = w;
		return w;
	}

	/** A tab for each master category of the window's catalog that has none yet, with the categories under it. */
	public static void addCategoryTabs(Window w) {
		Catalog c = w.catalog;
		for (Record master : c.categories) {
			if (c.parent(master) == null && !w.categoryTabs.containsKey(master.toString())) {
				Collection tab = new Collection(c, true);
				tab.records.clear();
				for (Record category : c.categories) {
					if (c.master(category) == master) {
						tab.records.add(category);
					}
				}
				w.categoryTabs.put(master.toString(), tab);
			}
		}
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

	/** A record's categories; a category's type (CategoryType's ids), a directory's path and its scheduled cataloging. */
	public static final GUID CATEGORIES = GUID.UID_REC_CATEGORIES, CATEGORY_TYPE = GUID.UID_CAT_TYPE;
	public static final int MASTER = 2, DIRECTORY = File.separatorChar == '\\' ? 4 : 3;
	static {
		field(CATEGORIES, "Categories", Cumulus.FieldTypeBinary, 0);
		FIELD_TYPES.get(CATEGORIES)[2] = 1;
		categoryField(CATEGORY_TYPE, "Category Type", Cumulus.FieldTypeInteger, 0);
		categoryField(GUID.UID_CAT_WIN_FOLDER_PATH, "Folder Path", Cumulus.FieldTypeString, 0);
		categoryField(new GUID("{F744337D-60FC-453d-BC9A-56617E9303BD}"), "Auto Sync Enabled", Cumulus.FieldTypeBool, 1);
		categoryField(new GUID("{1641ED5B-E0A4-4d8d-BF9B-2FA89206C543}"), "Auto Sync User", Cumulus.FieldTypeString, 1);
		categoryField(new GUID("{1BBC0812-6127-468c-AB56-F788F861A721}"), "Auto Sync Next Start", Cumulus.FieldTypeDate, 1);
		categoryField(new GUID("{AF1F07B5-40FA-404f-9BB8-3118B14FCA00}"), "Auto Sync Period", Cumulus.FieldTypeInteger, 1);
		categoryField(new GUID("{7B955746-2795-455b-B48F-2FBB53B42BD4}"), "Auto Sync Asset Handling Set", Cumulus.FieldTypeString, 1);
		categoryField(new GUID("{EB16215D-D6EC-4b68-8B74-59F556D0E99D}"), "Auto Sync Permission Template", Cumulus.FieldTypeString, 1);
	}

	private static void categoryField(GUID uid, String name, int type, int editable) {
		CATEGORY_FIELD_NAMES.put(uid, name);
		CATEGORY_FIELD_TYPES.put(uid, new int[] {type, 0, editable});
	}

	/** The IDs of the categories a record is assigned to (the value of its categories field). */
	public static class CategoryIDs extends LinkedHashSet<Integer> {
		public final Catalog catalog;

		public CategoryIDs(Catalog catalog, java.util.Collection<Integer> ids) {
			super(ids);
			this.catalog = catalog;
		}
	}

	/** the folder's category is a directory category */
	private static void directory(Record category, File folder) {
		category.fields.put(CATEGORY_TYPE, Integer.valueOf(DIRECTORY));
		category.fields.put(GUID.UID_CAT_WIN_FOLDER_PATH, folder.getAbsolutePath());
	}

	private static final Map<Catalog, Record> g_roots = new java.util.HashMap<Catalog, Record>();

	/** The catalog's root, ID 0, above its master categories (whose parent ID is 0). */
	public static synchronized Record rootCategory(Catalog c) {
		Record root = g_roots.get(c);
		if (root == null) {
			g_roots.put(c, root = new Record(c, 0, true));
			root.fields.put(CATEGORY_NAME, c.name);
			root.fields.put(CATEGORY_PARENT, Integer.valueOf(-1));
		}
		return root;
	}

	/** The category of this ID, the root included. */
	public static Record category(Catalog c, int id) {
		return id == 0 ? rootCategory(c) : c.findCategory(id);
	}

	/** The child of the parent with this name, made if missing. */
	public static Record childCategory(Catalog c, int parentID, String name) {
		for (Record category : c.categories) {
			if (((Integer) category.fields.get(CATEGORY_PARENT)).intValue() == parentID && name.equals(category.toString())) {
				return category;
			}
		}
		return c.newCategory(name, parentID);
	}

	/** A record of the catalog that is not in it (an item an editor fills before anything is saved). */
	public static Record unsavedRecord(Catalog c) {
		Record r = c.newRecord();
		c.records.remove(r);
		return r;
	}
}
