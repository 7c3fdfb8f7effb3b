package com.norridex.cumulus.modules;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldList;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.StartStopListener;
import com.norridex.cumulus.prefs.AssetFormatsList;
import com.norridex.cumulus.prefs.ModulePreferencesList;
import com.norridex.cumulus.utils.JPack;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ModuleRegistry
{
	/**
	 * Created lazily by getInstance under the class lock, so only one registry and one shutdown
	 * listener exist.
	 */
	private static ModuleRegistry instance = null;

	/**
	 * Cache for all filter modules.
	 */
	private List                  modulesCacheForFilters = null;
	private List                  modulesCacheForAS = null;
	private List                  modulesCacheForAP = null;
	private List                  modulesCacheForMD = null;
	private List                  modulesCacheForAssetActionsProcessors = null;
	private List                  modulesCacheForAssetActionsPacker = null;
	private List                  modulesCacheForAssetActionsSaver = null;

	private List	              availableRecordFields = null;
	private List	              availableDistinctNamedRecordFields = null;
	private List	              availableDistinctNamedSortableRecordFields = null;
	private List	              availableCategoryFields = null;
	private List	              availableDistinctNamedCategoryFields = null;
	private List	              availableDistinctNamedSortableCategoryFields = null;

	private ModuleRegistry()
	{
		Cumulus.addStartStopListener(new StartStopListener() {
			public void beforeStartup(boolean bFirstStartup) {
			}

			public void afterStartup() {
			}

			public void beforeShutdown() {
			}

			// Clearing the caches here makes the next getModules or field-list call rebuild them
			// from a session after restart, instead of reusing modules of the stopped one.
			public void afterShutdown() {
				modulesCacheForFilters = null;
				modulesCacheForAS = null;
				modulesCacheForAP = null;
				modulesCacheForMD = null;
				modulesCacheForAssetActionsProcessors = null;
				modulesCacheForAssetActionsPacker = null;
				modulesCacheForAssetActionsSaver = null;
				availableRecordFields = null;
				availableDistinctNamedRecordFields = null;
				availableDistinctNamedSortableRecordFields = null;
				availableCategoryFields = null;
				availableDistinctNamedCategoryFields = null;
				availableDistinctNamedSortableCategoryFields = null;
			}
		});
	}

	public static synchronized ModuleRegistry getInstance()
	{
		if (instance == null)
			instance = new ModuleRegistry();

		return instance;
	}

	private native NativeModules getNativeModules( CumulusSession session );

	/**
	 * Gets a list of all installed
	 * asset storage modules instances.
	 * The list is not live.
	 */
	public Collection getAssetStorageModules( CumulusSession session )
	{
		return getModules(session, 1);
	}

	/**
	 * Get a list of all installed
	 * asset processor modules instances.
	 * The list is not live.
	 */
	public Collection getAssetProcessorModules (CumulusSession session)
	{
		return getModules(session, 2);
	}

	/**
	 * Get a list of all installed
	 * asset metadata modules instances.
	 * The list is not live.
	 */
	public Collection getAssetMetadataModules (CumulusSession session)
	{
		return getModules(session, 4);
	}

	/**
	 * Get a list of all installed
	 * filter modules instances.
	 * The list is not live.
	 */
	public Collection getFilterModules (CumulusSession session)
	{
		return getModules(session, 8);
	}

	/**
	 * Get a list of all module instances according to the specified flags.
	 * <p><code>typeMask</code> may be any or'd combination of the
	 * following flags:
	 * 1 asset storage, 2 asset processor, 4 asset metadata, 8 filter,
	 * 0x10 asset action processor, 0x20 asset action packer, 0x40 asset action saver.
	 * The list is not live.
	 */
	public synchronized Collection getModules(CumulusSession session, int typeMask)
	{
		// Only the filter list is tested, but all seven lists are assigned together here and
		// cleared together in afterShutdown. The session of the first call fills the cache; later
		// calls reuse it whatever session they pass.
		if (modulesCacheForFilters == null) // initialize cache on first module access (this is the only place)
		{
			modulesCacheForFilters = new ArrayList();
			modulesCacheForAS = new ArrayList();
			modulesCacheForAP = new ArrayList();
			modulesCacheForMD = new ArrayList();
			modulesCacheForAssetActionsProcessors = new ArrayList();
			modulesCacheForAssetActionsPacker = new ArrayList();
			modulesCacheForAssetActionsSaver = new ArrayList();

			NativeModules    nativeModules = getNativeModules(session);
			int              modulesCounter = nativeModules.countNativeModules();
			NativeModule     nativeModule;

			for (int i = 0; i < modulesCounter; i++)
			{
				nativeModule = nativeModules.getNativeModule(i);

				// A native module may support several types, so it can be wrapped several times,
				// once per list, each wrapper carrying the type bit of its list.
				if (nativeModule.supportsType(1))
				{
					// The MPEG storage module gets the subclass that adds getStreamingServerURL;
					// every other storage module gets the plain storage wrapper.
					if (nativeModule.getGUID().equals(GUID.UID_AS_MPEG))
						modulesCacheForAS.add(new AssetStorageMPEGModuleImpl(nativeModule, 1));
					else
						modulesCacheForAS.add(new AssetStorageModuleImpl(nativeModule, 1));
				}

				if (nativeModule.supportsType(2))
				{
					modulesCacheForAP.add(new ModuleImpl(nativeModule, 2));
				}

				if (nativeModule.supportsType(4))
				{
					modulesCacheForMD.add(new AssetMetadataModuleImpl(nativeModule, 4));
				}

				if (nativeModule.supportsType(8))
				{
					modulesCacheForFilters.add(new FilterModuleImpl(nativeModule, 8));
				}

				if (nativeModule.supportsType(16))
				{
					modulesCacheForAssetActionsProcessors.add(new AssetActionProcessorModuleImpl(nativeModule, 16));
				}

				if (nativeModule.supportsType(32))
				{
					modulesCacheForAssetActionsPacker.add(new AssetActionPackerModuleImpl(nativeModule, 32));
				}

				if (nativeModule.supportsType(64))
				{
					modulesCacheForAssetActionsSaver.add(new AssetActionSaverModuleImpl(nativeModule, 64));
				}
			}
		}

		// A new list is built on every call, so callers may change it without touching the cache.
		// The module objects in it are the shared cached instances.
		List result = new ArrayList();

		// Result order is storage, processor, metadata, filter, then the three asset action lists,
		// each in native order. A mask of 0 gives an empty list; bits above 0x40 are ignored.
		if ((typeMask & 1) != 0)
			result.addAll(modulesCacheForAS);

		if ((typeMask & 2) != 0)
			result.addAll(modulesCacheForAP);

		if ((typeMask & 4) != 0)
			result.addAll(modulesCacheForMD);

		if ((typeMask & 8) != 0)
			result.addAll(modulesCacheForFilters);

		if ((typeMask & 0x10) != 0)
			result.addAll(modulesCacheForAssetActionsProcessors);

		if ((typeMask & 0x20) != 0)
			result.addAll(modulesCacheForAssetActionsPacker);

		if ((typeMask & 0x40) != 0)
			result.addAll(modulesCacheForAssetActionsSaver);

		return result;
	}

	/**
	 * Get the module instance that matches the given module ID
	 * from the list of installed modules matching the given
	 * module type(s).
	 *
	 * @param id the ID of the module to look for
	 * @param type the type of the module to look for.
	 * @return the module matching <code>id</code> of type <code>type</code> or <code>null</code>
	 */
	public Module findModuleByID(CumulusSession session, String id, int type)
	{
		// Searches in the order produced by getModules and returns the first module whose ID
		// matches ignoring case. With a null id, equalsIgnoreCase is false for every module, so
		// null is returned.
		Collection modules = getModules(session, type);
		Iterator iterator = modules.iterator();
		Module module;

		while(iterator.hasNext())
		{
			module = (Module)iterator.next();

			if (module.getID().equalsIgnoreCase(id))
				return module;
		}

		return null;
	}

	/**
	 * Update the given asset formats list with the asset formats of all modules.
	 * @param assetFormatsList the list of asset formats to update.
	 */
	public void updateAssetFormatsList (CumulusSession session, AssetFormatsList assetFormatsList, boolean addNewFormatsAutomatically, ModulePreferencesList modulePreferencesList)
	{
		// The native call works on Pack copies. Only the asset formats list is written back
		// afterwards; nothing is copied back into modulePreferencesList.
		JPack aflPack = assetFormatsList.getPack();
		Pack aflWrapper = new Pack(aflPack.getData());

		JPack mplPack = modulePreferencesList.getPack();
		Pack mplWrapper = new Pack(mplPack.getData());

		updateAssetFormatsList (session, aflWrapper, addNewFormatsAutomatically, mplWrapper);

		aflPack.initializeFromData(aflWrapper.getData());
	}

	private native void updateAssetFormatsList (CumulusSession session, Pack aflWrapper, boolean addNewFormatsAutomatically, Pack mplWrapper);

	/**
	 * Get the available asset formats into the given asset formats list.
	 * @param assetFormatsList the list that receives the available asset formats.
	 */
	public void getAvailableAssetFormats(CumulusSession session, AssetFormatsList assetFormatsList, ModulePreferencesList modulePreferencesList)
	{
		// Same copy-in and copy-out as updateAssetFormatsList: only the asset formats list is
		// refilled from the native result.
		JPack aflPack = assetFormatsList.getPack();
		Pack aflWrapper = new Pack(aflPack.getData());

		JPack mplPack = modulePreferencesList.getPack();
		Pack mplWrapper = new Pack(mplPack.getData());

		getAvailableAssetFormats(session, aflWrapper, mplWrapper);

		aflPack.initializeFromData(aflWrapper.getData());
	}

	private native void getAvailableAssetFormats(CumulusSession session, Pack aflWrapper, Pack mplWrapper);

	/**
	 * Get a FieldList of all available fields which may be used for records
	 */
	public native FieldList getAvailableRecordFields (CumulusSession session);

	/**
	 * Get a List containing all available fields which may be used for records
	 */
	public List getAvailableRecordFieldsAsList (CumulusSession session)
	{
		// This returns the cached list itself, not a copy or an unmodifiable view, so changes made
		// by a caller are seen by later callers until shutdown.
		if (availableRecordFields == null)
			initRecordFieldCaches(session);

		return availableRecordFields;
	}

	/**
	 * Like getAvailableRecordFieldsAsList but unmodifiable, sorted by name and UID
	 * and without duplicate entries
	 */
	public List getAvailableDistinctNamedRecordFieldsAsList (CumulusSession session)
	{
		if (availableDistinctNamedRecordFields == null)
			initRecordFieldCaches(session);

		return availableDistinctNamedRecordFields;
	}

	/**
	 * Like getAvailableDistinctNamedRecordFieldsAsList but does not return fields with an unsortable Type
	 */
	public List getAvailableDistinctNamedSortableRecordFieldsAsList (CumulusSession session)
	{
		if (availableDistinctNamedSortableRecordFields == null)
			initRecordFieldCaches(session);

		return availableDistinctNamedSortableRecordFields;
	}

	/**
	 * Get a List containing all available fields which may be used for categories
	 */
	public List getAvailableCategoryFieldsAsList (CumulusSession session)
	{
		if (availableCategoryFields == null)
			initCategoryFieldCaches(session);

		return availableCategoryFields;
	}

	/**
	 * Like getAvailableCategoryFieldsAsList but unmodifiable, sorted by name and UID
	 * and without duplicate entries
	 */
	public List getAvailableDistinctNamedCategoryFieldsAsList (CumulusSession session)
	{
		if (availableDistinctNamedCategoryFields == null)
			initCategoryFieldCaches(session);

		return availableDistinctNamedCategoryFields;
	}

	/**
	 * Like getAvailableDistinctNamedCategoryFieldsAsList but does not return fields with an unsortable Type
	 */
	public List getAvailableDistinctNamedSortableCategoryFieldsAsList (CumulusSession session)
	{
		if (availableDistinctNamedSortableCategoryFields == null)
			initCategoryFieldCaches(session);

		return availableDistinctNamedSortableCategoryFields;
	}

	private synchronized void initRecordFieldCaches (CumulusSession session)
	{
		// Re-checked under the lock so two threads that both saw null build the caches only once.
		// The full list is assigned before this tested field, so it is set whenever this one is.
		if (availableDistinctNamedRecordFields == null)
		{
			FieldList fl = getAvailableRecordFields(session);
			int fieldListLength = fl.countFieldListEntries();

			// Entries that compare equal by name and UID string are kept once. Two fields named
			// "Title" with different UIDs both stay, while the same entry listed twice stays once.
			Set setOfDistinctNamesOfFields = new TreeSet(new FieldListEntryComparator());
			Set tempSort = new TreeSet (new FieldListEntryComparator());

			List availableRecordFieldsTemp = new ArrayList(fieldListLength);

			for (int i=0;i<fieldListLength;i++)
			{
				FieldListEntry f = fl.getFieldListEntry(i);

				setOfDistinctNamesOfFields.add(f);

				availableRecordFieldsTemp.add(f);

				// Keep only field types that can be sorted
				switch(f.getFieldType())
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 7:
						tempSort.add(f);
						break;
				}
			}

			availableRecordFields = availableRecordFieldsTemp;
			// The distinct lists are wrapped unmodifiable over a copy, so callers cannot alter the
			// cached set order.
			availableDistinctNamedRecordFields = Collections.unmodifiableList(new ArrayList(setOfDistinctNamesOfFields));
			availableDistinctNamedSortableRecordFields = Collections.unmodifiableList(new ArrayList(tempSort));
		}
	}

	private synchronized void initCategoryFieldCaches (CumulusSession session)
	{
		// Same double check and build as initRecordFieldCaches, using the category field list.
		if (availableDistinctNamedCategoryFields == null)
		{
			FieldList fl = getAvailableCategoryFields(session);

			int fieldListLength = fl.countFieldListEntries();
			Set temp = new TreeSet (new FieldListEntryComparator());
			Set tempSort = new TreeSet (new FieldListEntryComparator());
			List availableCategoryFieldsTemp = new ArrayList(fieldListLength);

			for (int i=0;i<fieldListLength;i++)
			{
				FieldListEntry f = fl.getFieldListEntry(i);

				temp.add(f);

				availableCategoryFieldsTemp.add(f);

				// Keep only field types that can be sorted
				switch(f.getFieldType())
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 7:
						tempSort.add(f);
						break;
				}
			}
			availableCategoryFields = availableCategoryFieldsTemp;
			availableDistinctNamedCategoryFields = Collections.unmodifiableList(new ArrayList(temp));
			availableDistinctNamedSortableCategoryFields = Collections.unmodifiableList(new ArrayList(tempSort));
		}
	}

	/**
	 * Get a FieldList of all available fields which may be used for categories
	 */
	public native FieldList getAvailableCategoryFields (CumulusSession session);

	/**
	 * Allocate a module license.
	 */
	public native boolean allocateModuleLicense (CumulusSession session, int moduleType);

	/**
	 * Release a module license allocated through allocateModuleLicense.
	 */
	public native void releaseModuleLicense (CumulusSession session, int moduleType);

	/**
	 * For internal use only.
	 */
	protected class FieldListEntryComparator implements Comparator
	{
		/**
		 * Collator.getInstance uses the default locale at creation time, so name order follows
		 * that locale.
		 */
		Collator coll = Collator.getInstance();

		public int compare(Object o1, Object o2)
		{
			FieldListEntry f1 = (FieldListEntry)o1;
			FieldListEntry f2 = (FieldListEntry)o2;

			// Ties on name are broken by the UID string, so fields that share a name are not
			// merged into one TreeSet entry.
			int result = coll.compare(f1.getName(), f2.getName());

			if (result == 0)
				result = coll.compare(f1.getFieldUID().toString(), f2.getFieldUID().toString());

			return result;
		}
	}
}
