/*
 * Stores tab stops as records of the list pack, under the keys PrintSetTabStop reads, and hands
 * them back as wrappers in stored order.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.TabStop;

/**
 * The tab stops of a PrintSetDocumentBlib, in order.
 */
public class PrintSetTabSet extends ListPackManager
{
	protected PrintSetTabSet(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public void addTabStop(TabStop tabStop)
	{
		// Copies position, alignment and leader of the TabStop into a new record appended at the
		// end of the list.
		JPack pack = JPack.newRecordPack();
		pack.putDouble(PrintSetTabStop.KEY_POSITION, tabStop.getPosition());
		pack.putInt(PrintSetTabStop.KEY_ALIGNMENT, tabStop.getAlignment());
		pack.putInt(PrintSetTabStop.KEY_LEADER, tabStop.getLeader());
		append(pack);
	}

	public List<PrintSetTabStop> getPrintSetTabStops()
	{
		int maxSize = coreData.countItems();
		List<PrintSetTabStop> result = new ArrayList<PrintSetTabStop>(maxSize);
		for (int i = 0; i < maxSize; i++)
			result.add(new PrintSetTabStop(coreData.getPackageAt(i), saver, null, preferences, changeManager));
		return result;
	}

	protected static boolean hasChildClasses()
	{
		return false;
	}
}
