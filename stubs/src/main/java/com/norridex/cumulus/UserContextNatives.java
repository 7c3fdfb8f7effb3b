/*
 * Stand-in for the natives of UserContext in the client's runtime (see standin.NativesAgent): the
 * user of the host's local catalogs, who holds every permission on them.
 */
package com.norridex.cumulus;

public class UserContextNatives {
	public static boolean hasPermission(UserContext self, String permission, Catalog catalog) {
		return true;
	}

	public static boolean hasItemPermission1(UserContext self, String permission, Item item) {
		return true;
	}

	public static boolean hasItemCollectionPermission1(UserContext self, String permission, ItemCollection itemCollection) {
		return true;
	}

	/** the user of local catalogs administers them */
	public static boolean isAdmin(UserContext self) {
		return true;
	}

	public static String getLoginName(UserContext self) {
		return System.getProperty("user.name");
	}

	/** an ID made from the login name, the same at each start */
	public static String getUniqueUserID1(UserContext self) {
		return "{" + java.util.UUID.nameUUIDFromBytes(getLoginName(self).getBytes()) + "}";
	}

	public static CumulusSession getCumulusSession(UserContext self) {
		return CumulusSessionNatives.session();
	}

	public static void finalizeNative(UserContext self) {
	}
}
