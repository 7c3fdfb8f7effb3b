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
			CREATED = GUID.UID_REC_ASSET_CREATION_DATE, MODIFIED = new GUID("{5c3a7a54-3f0e-4d4c-9a43-0b4e1f7d2c61}");
	public static final Map<GUID, String> FIELD_NAMES = new LinkedHashMap<GUID, String>();
	static {
		FIELD_NAMES.put(NAME, "Record Name");
		FIELD_NAMES.put(ASSET_NAME, "Asset Name");
		FIELD_NAMES.put(ASSET, "Asset Reference");
		FIELD_NAMES.put(SIZE, "File Data Size");
		FIELD_NAMES.put(CREATED, "Asset Creation Date");
		FIELD_NAMES.put(MODIFIED, "Asset Modification Date");
	}

	public static int starts = 0;
	public static boolean inited = false;
	public static int languageID = 0;
	public static final List<Catalog> catalogs = new ArrayList<Catalog>();
	public static final List<Menu> menus = new ArrayList<Menu>();
	public static final List<Window> windows = new ArrayList<Window>();
	public static Window front = null;

	public static class Record {
		public final int id;
		public final Map<GUID, Object> fields = new LinkedHashMap<GUID, Object>();

		Record(int id) {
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

		Catalog(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public Record newRecord() {
			int next = 1;
			for (Record r : records) {
				next = Math.max(next, r.id + 1);
			}
			Record r = new Record(next);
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
		/** the ActionHandler a plug-in set on this item */
		public Object handler;

		public Menu(int id, String label, boolean isMenu) {
			this.id = id;
			this.label = label;
			this.isMenu = isMenu;
		}
	}

	public static class Window {
		public final int id;
		public final Catalog catalog;
		public final List<Record> records = new ArrayList<Record>();
		public final Set<Record> selection = new LinkedHashSet<Record>();

		Window(int id, Catalog catalog) {
			this.id = id;
			this.catalog = catalog;
			records.addAll(catalog.records);
		}
	}

	/** A catalog with one record per file of the folder: name, asset reference, size, dates. */
	public static Catalog catalogOf(File folder) {
		Catalog c = new Catalog(catalogs.size() + 1, folder.getName());
		File[] files = folder.listFiles();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					Record r = c.newRecord();
					r.fields.put(NAME, f.getName());
					r.fields.put(ASSET_NAME, f.getName());
					r.fields.put(ASSET, f.getAbsolutePath());
					r.fields.put(SIZE, Long.valueOf(f.length()));
					r.fields.put(CREATED, new Date(f.lastModified()));
					r.fields.put(MODIFIED, new Date(f.lastModified()));
				}
			}
		}
		catalogs.add(c);
		return c;
	}

	public static Window openWindow(Catalog c) {
		Window w = new Window(windows.size() + 1, c);
		windows.add(w);
		front = w;
		return w;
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
