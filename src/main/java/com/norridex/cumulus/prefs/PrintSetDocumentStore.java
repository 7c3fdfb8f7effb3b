/*
 * Wraps each stored record of the list pack in a PrintSetDocumentBlib whose path is built from
 * that record's primary-key values, keeping list order.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored document parts (PrintSetDocumentBlib) of a print set document, in order.
 */
public class PrintSetDocumentStore extends ListPackManager
{
	protected PrintSetDocumentStore(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Each part is wrapped once and then cached by its key.
	 */
	public List<PrintSetDocumentBlib> getPrintSetDocumentBlibs()
	{
		int maxSize = coreData.countItems();
		List<PrintSetDocumentBlib> result = new ArrayList<PrintSetDocumentBlib>(maxSize);
		for (int i = 0; i < maxSize; i++)
		{
			PrintSetDocumentBlib blib = (PrintSetDocumentBlib)getBaseManager(i);
			if (blib == null)
			{
				JPack core = coreData.getPackageAt(i);
				blib = new PrintSetDocumentBlib(core, saver,
					buildPath(path, PrintSetDocumentBlib.getPKKeys(), PrintSetDocumentBlib.getPKValues(core)), preferences, changeManager);
				String key = PrintSetDocumentBlib.readKey(core);
				// Only parts with a key are registered and cached; a part without one is wrapped
				// anew on each call yet still returned.
				if (key != null)
					register(key, i, blib);
			}
			result.add(blib);
		}
		return result;
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		// Whatever the path entry, once checkType accepts it the child is a PrintSetDocumentBlib.
		checkType(pathEntry);
		return PrintSetDocumentBlib.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
