/*
 * Stand-in for the natives of CollectionWindow in the client's runtime (see standin.NativesAgent).
 * A window of the stand-in host has one record pane, the main record view, and a categories pane.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

import standin.Handles;
import standin.Model;

public class CollectionWindowNatives {
	public static Pane getPane1(CollectionWindow self, GUID paneID) {
		if (CollectionWindow.PANE_ID_MAIN_RECORD_VIEW.equals(paneID)) {
			return Handles.wrap(MultiItemPane.class, Handles.of(self), paneID);
		}
		if (CollectionWindow.PANE_ID_CATEGORIES.equals(paneID)) {
			return Handles.wrap(CategoriesPane.class, Handles.of(self), paneID);
		}
		return null;
	}

	public static GUID[] getVisiblePaneIDs1(CollectionWindow self) {
		return new GUID[] {CollectionWindow.PANE_ID_MAIN_RECORD_VIEW};
	}

	public static GUID[] getMainRecordPaneHierarchy1(CollectionWindow self) {
		return new GUID[] {CollectionWindow.PANE_ID_MAIN_RECORD_VIEW};
	}

	public static GUID getFocusedPaneID1(CollectionWindow self) {
		return CollectionWindow.PANE_ID_MAIN_RECORD_VIEW;
	}

	public static GUID getLastFocusedRecordItemPaneID1(CollectionWindow self) {
		return CollectionWindow.PANE_ID_MAIN_RECORD_VIEW;
	}

	public static void close1(CollectionWindow self) {
		Model.windows.remove(Handles.of(self));
	}

	public static void finalizeNative1(CollectionWindow self) {
	}
}
