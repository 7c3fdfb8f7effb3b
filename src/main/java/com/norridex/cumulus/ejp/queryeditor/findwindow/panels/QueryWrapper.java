/*
 * Wraps a record pack as a Query whose Saver has empty bodies for save, listener registration and
 * both change notifications, so calls into that Saver have no effect. createEmptyQuery wraps a
 * newly created record pack, and getPath returns the path field inherited from Query.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.utils.JPack;

public class QueryWrapper extends Query {
	QueryWrapper(JPack coreData) {
		super(coreData,
			new Saver() {
				@Override public void save(
					String path, JPack pack
				) {
				}

				@Override public void addChangeListener(
					ChangeListener changeListener
				) {
				}

				@Override public void removeChangeListener(
					ChangeListener changeListener
				) {
				}

				@Override public void firePreChange(
					BaseManager changedBaseManager
				) {
				}

				@Override public void firePostChange(
					BaseManager changedBaseManager
				) {
				}
			},
			"/",
			null,
			null);
	}

	@Override
	public String getPath() {
		return path;
	}

	public static Query createEmptyQuery() {
		return new QueryWrapper(JPack.newRecordPack());
	}
}
