/*
 * Stand-in for the natives of UserContext in the client's runtime (see standin.NativesAgent):
 * the user of the host's one session. The stand-in host opens local catalogs, whose one user is
 * their administrator and holds every permission.
 */
package com.norridex.cumulus;

import java.util.LinkedHashSet;
import java.util.Set;

import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.prefs.User;

import standin.Handles;
import standin.Model;

public class UserContextNatives {
	public static String getUniqueUserID1(UserContext self) {
		return (String) Handles.of(self);
	}

	public static boolean hasPermission(UserContext self, String permission, Catalog catalog) {
		return true;
	}

	public static boolean hasItemPermission1(UserContext self, String permission, Item item) {
		return true;
	}

	public static boolean hasItemCollectionPermission1(UserContext self, String permission, ItemCollection collection) {
		return true;
	}

	public static String[] getServerPermissionsN(UserContext self) {
		return new String[0];
	}

	public static boolean isAdmin(UserContext self) {
		return true;
	}

	public static boolean isGuestN(UserContext self) {
		return false;
	}

	public static String getLoginName(UserContext self) {
		return Model.USER_NAME;
	}

	public static String getDisplayName(UserContext self) {
		return Model.USER_NAME;
	}

	/** the host's user has no stored field values (name, e-mail, ...) */
	public static Object getFieldValue(UserContext self, GUID fieldUID, int language) {
		return null;
	}

	public static CumulusSession getCumulusSession(UserContext self) {
		return CumulusSessionNatives.session();
	}

	public static String[] getRoleUIDsN(UserContext self) {
		return new String[0];
	}

	/** the asset handling sets the user may use in a catalog: the shared ones and the user's own (a local catalog restricts none) */
	public static String[] getAssetHandlingSetNames1(UserContext self, Catalog catalog) {
		ServerRoot root = (ServerRoot) CumulusSessionNatives.session().getPreferences().getPreferences("/");
		Set<String> names = new LinkedHashSet<String>(root.getServerSettings().getAssetHandlingSetList().getItemIDs());
		User user = root.getUsers().getUserByUID(root.getCurrentActiveUserUID());
		if (user != null) {
			names.addAll(user.getAssetHandlingSetList().getItemIDs());
		}
		return names.toArray(new String[names.size()]);
	}

	public static void finalizeNative(UserContext self) {
	}

	public static String[] getPermissionTemplateNames1(UserContext self, Catalog catalog) {
		return setNames(self, "PeTL");
	}

	/** the names of the shared permission templates, then the user's own, as the preferences hold them */
	private static String[] setNames(UserContext self, String key) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (String path : new String[] {"/SSET/" + key, "/USRS/[UUID]:[" + Handles.of(self) + "]/" + key}) {
			com.norridex.cumulus.utils.JPack list = com.norridex.cumulus.prefs.PreferencesImplNatives.loadPreferences1(null, null, path);
			for (int i = 0; list != null && i < list.countItems(); i++) {
				names.add(list.getPackageAt(i).getString(com.norridex.cumulus.utils.JPack.buildKey("SNam")));
			}
		}
		return names.toArray(new String[0]);
	}
}
