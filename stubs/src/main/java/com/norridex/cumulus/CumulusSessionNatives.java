/*
 * Stand-in for the natives of CumulusSession in the client's runtime (see standin.NativesAgent).
 * The host's one session; no server feature is licensed here unless a test sets it.
 */
package com.norridex.cumulus;

import java.util.HashSet;
import java.util.Set;

import standin.Handles;
import standin.Model;

public class CumulusSessionNatives {
	/** features a test has switched on for its own run */
	public static final Set<Integer> features = new HashSet<Integer>();

	public static CumulusSession session() {
		return Handles.wrap(CumulusSession.class, Model.catalogs);
	}

	/** a session made in Java (new CumulusSession()) is the host's one session */
	public static boolean initNative(CumulusSession self) {
		Handles.bind(self, Model.catalogs);
		return true;
	}

	public static int getLanguageID(CumulusSession self) {
		return Model.languageID;
	}

	public static boolean getHasFeature(CumulusSession self, int feature) {
		return features.contains(Integer.valueOf(feature));
	}

	/** the signed-in user: its model object is its unique ID */
	public static UserContext getUserContext(CumulusSession self) {
		return Handles.wrap(UserContext.class, Model.userID);
	}

	public static boolean isRemoteSession(CumulusSession self) {
		return false;
	}

	/** Opening a collection carries a serial number in the client: refused as unlicensed. */
	public static MultiCatalogCollection openCollectionN(CumulusSession self, String file) {
		throw new CumulusException("no licence for this client to open " + file);
	}

	public static void finalizeNative(CumulusSession self) {
	}
}
