/*
 * Stand-in for the natives of Application in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus.ui;

import standin.Handles;
import standin.Model;

public class ApplicationNatives {
	/** whether a plug-in's modal dialog holds the host's windows */
	public static boolean modal;

	public static void setModal1(Application self, boolean isModal) {
		modal = isModal;
	}

	/** the stand-in host is a client with a local catalog (type 1) */
	public static int getApplicationType(Application self) {
		return 1;
	}

	public static int hashCode(Application self) {
		return 1;
	}

	public static MenuBar getMenuBar1(Application self) {
		return Handles.wrap(MenuBar.class, Model.menus);
	}

	public static RecordCollection getCurrentRecordCollection(Application self) {
		return RecordCollectionNatives.wrap(Model.front != null ? Model.front.collection : null);
	}

	public static CollectionWindow getCurrentCollectionWindow(Application self) {
		return window(Model.front);
	}

	public static CollectionWindow getCollectionWindow(Application self, int id) {
		return window(Model.window(id));
	}

	public static int getCurrentCollectionWindowID(Application self) {
		return Model.front != null ? Model.front.id : 0;
	}

	public static int[] getCollectionWindowIDs1(Application self) {
		int[] ids = new int[Model.windows.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Model.windows.get(i).id;
		}
		return ids;
	}

	static CollectionWindow window(Model.Window w) {
		return w != null ? Handles.wrap(CollectionWindow.class, w, Integer.valueOf(w.id)) : null;
	}

	// the host has no native hooks to switch: the listeners are told through Application's fire methods
	public static void useCustomCatalogingListener(Application self, boolean use) {
	}

	public static void useCustomCatalogListenerN(Application self, boolean use) {
	}

	public static void useCustomContextMenuListenerN(Application self, boolean use) {
	}

	public static void useCustomFrontCollectionListenerN(Application self, boolean use) {
	}

	public static void useCustomRecordSelectionListenerN(Application self, boolean use) {
	}

	public static void useCustomCategorySelectionListenerN(Application self, boolean use) {
	}

	public static void finalizeNative(Application self) {
	}
}
