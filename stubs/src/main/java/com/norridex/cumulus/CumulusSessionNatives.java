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

	public static int getLanguageID(CumulusSession self) {
		return Model.languageID;
	}

	public static boolean getHasFeature(CumulusSession self, int feature) {
		return features.contains(Integer.valueOf(feature));
	}

	public static boolean isRemoteSession(CumulusSession self) {
		return false;
	}

	/** the user of the host's local catalogs */
	public static UserContext getUserContext(CumulusSession self) {
		return standin.Handles.wrap(UserContext.class, Model.catalogs);
	}

	public static void finalizeNative(CumulusSession self) {
	}
}
