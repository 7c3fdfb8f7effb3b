/*
 * Stand-in for the natives of UserContext in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus;

import standin.Handles;

public class UserContextNatives {
	public static String getUniqueUserID1(UserContext self) {
		return (String) Handles.of(self);
	}

	/** the user of the host's local catalog is no administrator */
	public static boolean isAdmin(UserContext self) {
		return false;
	}
}
