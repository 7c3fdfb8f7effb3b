/*
 * Stand-in for the natives of MultiItemPane in the client's runtime (see standin.NativesAgent).
 */
package com.norridex.cumulus.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.norridex.cumulus.CumulusSessionNatives;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.MultiItemCollectionNatives;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.RecordViewSet;

import standin.Handles;
import standin.Model;

public class MultiItemPaneNatives {
	private static Model.Window of(MultiItemPane self) {
		return (Model.Window) Handles.of(self);
	}

	public static MultiItemCollection getMultiItemCollection1(MultiItemPane self) {
		return MultiItemCollectionNatives.wrap(of(self).collection);
	}

	public static int getSelectedItemCount1(MultiItemPane self) {
		return of(self).selection.size();
	}

	public static int[] getSelection1(MultiItemPane self, int start, int count) {
		List<Model.Record> selection = new ArrayList<Model.Record>(of(self).selection);
		selection = selection.subList(Math.min(start, selection.size()), Math.min(start + count, selection.size()));
		return MultiItemCollectionNatives.ids(selection);
	}

	public static void setSelection1(MultiItemPane self, int[] ids) {
		Model.Window window = of(self);
		window.selection.clear();
		for (int i = 0; i + 1 < ids.length; i += 2) {
			Model.Record r = window.collection.find(ids[i], ids[i + 1]);
			if (r != null) {
				window.selection.add(r);
			}
		}
	}

	/** the user's default record view set, else the first of the user's sets */
	public static String getViewSet1(MultiItemPane self) {
		Preferences preferences = CumulusSessionNatives.session().getPreferences();
		String set = preferences.getDefaultRecordViewSet();
		return set != null || preferences.getRecordViewSetNames().isEmpty() ? set : preferences.getRecordViewSetNames().iterator().next();
	}

	/** the first view of the pane's view set */
	public static String getViewMode1(MultiItemPane self) {
		String name = getViewSet1(self);
		RecordViewSet set = name != null ? CumulusSessionNatives.session().getPreferences().getRecordViewSet(name) : null;
		Collection<String> views = set != null ? set.getRecordViewList().getRecordViewUIDs() : null;
		return views != null && !views.isEmpty() ? views.iterator().next() : null;
	}
}
