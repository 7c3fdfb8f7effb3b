/*
 * Stand-in for the preference natives of PreferencesImpl in the client's
 * runtime library (see standin.NativesAgent). Packs are kept in standin.Model.preferences by path;
 * a path below a stored one is found by walking its record keys and list entries
 * ("[key]:[value]" matches the element whose item under key reads value).
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.JPack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Model;

public class PreferencesImplNatives {

	public static JPack loadPreferences1(PreferencesImpl self, CumulusSession session, String path) {
		String stored = storedAbove(path);
		if (stored == null) {
			return emptyList(path);
		}
		JPack node = new JPack(Model.preferences.get(stored));
		for (String item : items(path.substring(stored.length()))) {
			node = child(node, item);
			if (node == null) {
				return emptyList(path);
			}
		}
		return new JPack(node.getData());
	}

	/** The deepest stored path at or above the path, or null. */
	private static String storedAbove(String path) {
		String found = null;
		for (String stored : Model.preferences.keySet()) {
			if (isAtOrBelow(path, stored) && (found == null || stored.length() > found.length())) {
				found = stored;
			}
		}
		return found;
	}

	/**
	 * What the runtime holds at a path that nobody wrote yet: an empty list where the settings tree
	 * (ServerRoot and its child classes) has a list, e.g. a user's queries or module preferences.
	 */
	private static JPack emptyList(String path) {
		Class<?> c = ServerRoot.class;
		PathParser parser = new PathParser(path);
		try {
			while (parser.hasMoreEntries() && c != null) {
				PathEntry entry = parser.nextEntry();
				if (!Boolean.TRUE.equals(staticMethod(c, "hasChildClasses").invoke(null))) {
					return null;
				}
				c = (Class<?>) staticMethod(c, "getChildClass", PathEntry.class).invoke(null, entry);
			}
		} catch (Exception e) {
			return null;
		}
		return c != null && ListPackManager.class.isAssignableFrom(c) ? JPack.newListPack() : null;
	}

	private static Method staticMethod(Class<?> c, String name, Class<?>... parameters) throws NoSuchMethodException {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Method m = k.getDeclaredMethod(name, parameters);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(c.getName() + "." + name);
	}

	public static void savePreferences1(PreferencesImpl self, CumulusSession session, String path, JPack pack) {
		String stored = storedAbove(path);
		List<String> items = stored != null ? items(path.substring(stored.length())) : null;
		if (items != null && !items.isEmpty()) {
			Model.preferences.put(stored, put(new JPack(Model.preferences.get(stored)), items, 0, new JPack(pack.getData())).getData());
		} else {
			Model.preferences.put(path, pack.getData());
		}
		preferencesChanged(session, path);
	}

	/**
	 * A shared set whose name its list holds already is refused as the runtime refuses it (error 504
	 * of "CumulusComponents"); the set itself reaches the store when its list is saved.
	 */
	public static JPack createNamedSet1(PreferencesImpl self, CumulusSession session, int key, String newName, boolean shared, JPack data) {
		checkFreeName(shared, key, newName);
		// the runtime answers with the set as it now stores it, not the caller's pack
		JPack set = new JPack(data.getData());
		set.putString(NamedSet.KEY_NAME, newName);
		if (shared) {
			storeSharedSet(key, null, set);
		}
		return set;
	}

	public static void renameNamedSet1(PreferencesImpl self, CumulusSession session, int key, String oldName, String newName) {
		checkFreeName(true, key, newName);
		JPack set = sharedSet(key, oldName);
		if (set != null) {
			set.putString(NamedSet.KEY_NAME, newName);
			storeSharedSet(key, oldName, set);
		}
	}

	public static void deleteNamedSet1(PreferencesImpl self, CumulusSession session, int key, String name) {
		storeSharedSet(key, name, null);
	}

	/** The stored shared set of that name, or null. */
	private static JPack sharedSet(int key, String name) {
		JPack list = loadPreferences1(null, null, "/SSET/" + keyString(key));
		for (int i = 0; list != null && i < list.countItems(); i++) {
			if (name.equals(NamedSet.readName(list.getPackageAt(i)))) {
				return list.getPackageAt(i);
			}
		}
		return null;
	}

	/**
	 * The runtime keeps a shared set as soon as it is created, renamed or deleted, so its name is
	 * taken (or free) before the list is saved: puts set in place of the stored set named oldName
	 * (appends it when oldName is null), or removes that set when set is null.
	 */
	private static void storeSharedSet(int key, String oldName, JPack set) {
		String path = "/SSET/" + keyString(key);
		JPack list = loadPreferences1(null, null, path), stored = JPack.newListPack();
		for (int i = 0; list != null && i < list.countItems(); i++) {
			boolean replaced = oldName != null && oldName.equals(NamedSet.readName(list.getPackageAt(i)));
			if (!replaced || set != null) {
				stored.putPackageAt(replaced ? set : list.getPackageAt(i));
			}
		}
		if (oldName == null) {
			stored.putPackageAt(set);
		}
		String above = storedAbove(path);
		List<String> items = above != null ? items(path.substring(above.length())) : null;
		if (items != null && !items.isEmpty()) {
			Model.preferences.put(above, put(new JPack(Model.preferences.get(above)), items, 0, stored).getData());
		} else {
			Model.preferences.put(path, stored.getData());
		}
	}

	public static void setItemSharing1(PreferencesImpl self, CumulusSession session, int itemType, String itemID, boolean shared) {
	}

	public static NotifyPrefsContainer createNotifyPrefsContainer1(CumulusSession session) {
		try {
			java.lang.reflect.Constructor<NotifyPrefsContainer> c = NotifyPrefsContainer.class.getDeclaredConstructor(long.class);
			c.setAccessible(true);
			return c.newInstance(1L);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void checkFreeName(boolean shared, int key, String name) {
		JPack list = shared ? loadPreferences1(null, null, "/SSET/" + keyString(key)) : null;
		for (int i = 0; list != null && i < list.countItems(); i++) {
			JPack set = list.getPackageAt(i);
			if (set.hasItem(NamedSet.KEY_NAME) && set.getString(NamedSet.KEY_NAME).equals(name)) {
				throw new CumulusException("Name in use: " + name, 504, 0, null, 0, "CumulusComponents", null, null);
			}
		}
	}

	/** The runtime calls back the listeners registered for the changed path. */
	private static void preferencesChanged(CumulusSession session, String path) {
		try {
			Method m = PreferencesImpl.class.getDeclaredMethod("preferencesChanged", CumulusSession.class, String.class, String.class);
			m.setAccessible(true);
			m.invoke(null, session, path, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String keyString(int key) {
		return new String(new char[] { (char) (key >>> 24 & 0xFF), (char) (key >>> 16 & 0xFF), (char) (key >>> 8 & 0xFF), (char) (key & 0xFF) });
	}

	private static boolean isAtOrBelow(String path, String stored) {
		return path.equals(stored) || path.startsWith(stored.endsWith("/") ? stored : stored + "/");
	}

	/** The unescaped-slash items of a path, escapes kept. */
	private static List<String> items(String path) {
		List<String> result = new ArrayList<String>();
		StringBuilder item = new StringBuilder();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '\\' && i + 1 < path.length()) {
				item.append(c).append(path.charAt(++i));
			} else if (c == '/') {
				if (item.length() > 0) {
					result.add(item.toString());
				}
				item.setLength(0);
			} else {
				item.append(c);
			}
		}
		if (item.length() > 0) {
			result.add(item.toString());
		}
		return result;
	}

	private static int index(JPack list, String item) {
		// "[k1:k2]:[v1:v2]"; escaped ':' and brackets are not expected in these stand-in paths
		String[] parts = item.split("\\]:\\[");
		String[] keys = parts[0].substring(1).split(":");
		String[] values = parts[1].substring(0, parts[1].length() - 1).split(":", -1);
		for (int i = 0; i < list.countItems(); i++) {
			JPack element = list.getPackageAt(i);
			boolean match = true;
			for (int k = 0; k < keys.length && match; k++) {
				int key = JPack.buildKey(unescape(keys[k]));
				String value = unescape(values[k]);
				match = element.hasItem(key) && value.equals(isString(element, key) ? element.getString(key) : String.valueOf(element.getInt(key)));
			}
			if (match) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isString(JPack pack, int key) {
		try {
			pack.getString(key);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String unescape(String s) {
		return s.replaceAll("\\\\(.)", "$1");
	}

	private static JPack child(JPack node, String item) {
		if (item.startsWith("[")) {
			int i = index(node, item);
			return i < 0 ? null : node.getPackageAt(i);
		}
		int key = JPack.buildKey(unescape(item));
		return node.hasItem(key) ? node.getPackage(key) : null;
	}

	/**
	 * Puts pack at items[i..] below node and returns node. A nested pack is a copy, so each level
	 * is put back into its parent; containers the path names but the store has not got yet are
	 * made, as the runtime does.
	 */
	private static JPack put(JPack node, List<String> items, int i, JPack pack) {
		String item = items.get(i);
		if (i == items.size() - 1) {
			replace(node, item, pack);
		} else {
			JPack next = child(node, item);
			replace(node, item, put(next != null ? next : create(item, items.get(i + 1)), items, i + 1, pack));
		}
		return node;
	}

	/** A new list (when the next item names an element) or record, named by item. */
	private static JPack create(String item, String next) {
		JPack pack = next.startsWith("[") ? JPack.newListPack() : JPack.newRecordPack();
		if (item.startsWith("[")) {
			String[] parts = item.split("\\]:\\[");
			String[] keys = parts[0].substring(1).split(":");
			String[] values = parts[1].substring(0, parts[1].length() - 1).split(":", -1);
			for (int k = 0; k < keys.length; k++) {
				pack.putString(JPack.buildKey(unescape(keys[k])), unescape(values[k]));
			}
		}
		return pack;
	}

	private static void replace(JPack parent, String item, JPack pack) {
		if (item.startsWith("[")) {
			int i = index(parent, item);
			if (i >= 0) {
				parent.deleteItemAt(i);
				parent.putPackageAt(pack, i);
			} else {
				parent.putPackageAt(pack);
			}
		} else {
			parent.putPackage(JPack.buildKey(unescape(item)), pack);
		}
	}
}
