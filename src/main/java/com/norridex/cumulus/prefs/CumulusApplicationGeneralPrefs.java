/*
 * Reads and writes the application's general settings as typed values in one record pack, using
 * BaseManager's option accessors, and each getter supplies the value used when nothing is stored.
 * Asset handling sets are kept in one of two places: once, in a simple record under AHSS, or per
 * catalog, in a list pack of records under AHSA where each record names its catalog under CNam. A
 * per-catalog entry object keeps the list, its own index in that list and the owning prefs. Each
 * setter on an entry therefore rewrites that record in the list and stores the whole list back.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.MeasurementUnit;
import com.norridex.cumulus.utils.JPack;

/**
 * Typed view of the application's general settings, the 'SOpG' pack of the application's
 * ModulePreferences. Values are read from and written to that pack directly.
 * The keys 'AHSC', 'AHSS', 'AHSA', 'CNam' and 'PeTC' are the ones PreferencesImpl reads.
 */
public class CumulusApplicationGeneralPrefs extends BaseManager
{
	/**
	 * Same tag as KEY_ASSET_HANDLING_SET_FOR_CATALOGING, but read at the top level of the pack;
	 * that key is only used inside the simple record and the per-catalog records, so the two
	 * values do not meet.
	 */
	private static final int KEY_ASSET_HANDLING_SET_MODE = JPack.buildKey("AHSC");
	private static final int KEY_SIMPLE_SETTINGS = JPack.buildKey("AHSS");
	/**
	 * Holds the per-catalog list; KEY_ASSET_HANDLING_SET_FOR_ACCESS shares the tag but is only
	 * used inside the list's records and the simple record.
	 */
	private static final int KEY_ADVANCED_SETTINGS = JPack.buildKey("AHSA");
	private static final int KEY_CATALOG_NAME = JPack.buildKey("CNam");
	private static final int KEY_ASSET_HANDLING_SET_FOR_CATALOGING = JPack.buildKey("AHSC");
	private static final int KEY_ASSET_HANDLING_SET_FOR_ACCESS = JPack.buildKey("AHSA");
	private static final int KEY_PERMISSION_TEMPLATE_FOR_CATALOGING = JPack.buildKey("PeTC");

	private static final int KEY_DOUBLE_CLICK_ON_RECORD = JPack.buildKey("DClR");
	private static final int KEY_MEASUREMENT = JPack.buildKey("Meas");
	private static final int KEY_SHOW_PROGRESS_WHILE_CATALOGING = JPack.buildKey("ShPC");
	private static final int KEY_CATALOG_INTO_FRONTMOST_COLLECTION = JPack.buildKey("CaFC");
	private static final int KEY_SHOW_AUTO_CATALOGING_WINDOW = JPack.buildKey("ShAC");
	private static final int KEY_FORCE_UPDATE = JPack.buildKey("FoUp");
	private static final int KEY_UPDATE_CONTAINED_ASSET = JPack.buildKey("UpCA");
	private static final int KEY_DELETE_NO_LONGER_CONTAINED_ASSET = JPack.buildKey("DeCA");
	private static final int KEY_ASK_FOR_CHECKED_OUT_ASSETS = JPack.buildKey("AsCO");
	private static final int KEY_USE_CHECKOUT_LOCATION = JPack.buildKey("UsCL");
	private static final int KEY_CHECKOUT_LOCATION = JPack.buildKey("CoLo");
	private static final int KEY_AUTO_COLLECTION = JPack.buildKey("AuCo");
	private static final int KEY_HI_RES_PRINTING = JPack.buildKey("HRPr");

	public CumulusApplicationGeneralPrefs(JPack coreData)
	{
		super(coreData, null);
	}

	/**
	 * 0: one asset handling set for all catalogs (the simple settings); otherwise one per catalog
	 * (the advanced settings list).
	 */
	public int getAssetHandlingSetModeChoice()
	{
		return getOption(KEY_ASSET_HANDLING_SET_MODE, 0);
	}

	public void setAssetHandlingSetModeChoice(int mode)
	{
		setOption(KEY_ASSET_HANDLING_SET_MODE, mode);
	}

	/**
	 * Stores one value of the simple settings; key is one of the AHSC, AHSA and PeTC keys.
	 */
	private void setSimpleSetting(int key, String value)
	{
		// Starts from an empty record when no simple settings are stored; writing the record back
		// afterwards stores it under AHSS in that case too.
		JPack simple = getOption(KEY_SIMPLE_SETTINGS, JPack.newRecordPack());
		simple.putString(key, value);
		setOption(KEY_SIMPLE_SETTINGS, simple);
	}

	public void setSimpleAssetHandlingSetForCataloging(String name)
	{
		setSimpleSetting(KEY_ASSET_HANDLING_SET_FOR_CATALOGING, name);
	}

	public String getSimpleAssetHandlingSetForAccess()
	{
		// Null when there is no simple record or it holds no access set; reading never creates the
		// record.
		return readString(getOption(KEY_SIMPLE_SETTINGS, (JPack)null), KEY_ASSET_HANDLING_SET_FOR_ACCESS);
	}

	public void setSimpleAssetHandlingSetForAccess(String name)
	{
		setSimpleSetting(KEY_ASSET_HANDLING_SET_FOR_ACCESS, name);
	}

	public void setSimplePermissionTemplateForCataloging(String name)
	{
		setSimpleSetting(KEY_PERMISSION_TEMPLATE_FOR_CATALOGING, name);
	}

	public String getSimpleAssetHandlingSetForCataloging()
	{
		return readString(getOption(KEY_SIMPLE_SETTINGS, (JPack)null), KEY_ASSET_HANDLING_SET_FOR_CATALOGING);
	}

	public String getSimplePermissionTemplateForCataloging()
	{
		return readString(getOption(KEY_SIMPLE_SETTINGS, (JPack)null), KEY_PERMISSION_TEMPLATE_FOR_CATALOGING);
	}

	public AssetHandlingSetsAdvancedSettingsList getAdvancedSettingsList()
	{
		// With no list stored, an empty list pack is wrapped but not stored here, so it yields no
		// entries until getOrCreateAssetHandlingSetAdvancedEntry adds one.
		AssetHandlingSetsAdvancedSettingsList list = new AssetHandlingSetsAdvancedSettingsList(getOption(KEY_ADVANCED_SETTINGS, JPack.newListPack()));
		list.m_owner = this;
		return list;
	}

	/**
	 * The advanced settings of the catalog, added empty when it has none. Its setters write into
	 * this pack.
	 */
	public AssetHandlingSetAdvancedEntry getOrCreateAssetHandlingSetAdvancedEntry(String catalogName)
	{
		JPack list = getOption(KEY_ADVANCED_SETTINGS, JPack.newListPack());
		// The temporary list has no owner; the owner and the list of the entry are set below for
		// both the found and the new case.
		AssetHandlingSetAdvancedEntry entry = new AssetHandlingSetsAdvancedSettingsList(list).getAssetHandlingSetAdvancedEntry(catalogName);
		// Example: with two catalogs stored and a third name asked for, a record holding only the
		// name is appended and the entry gets index 3 - 1 = 2.
		if (entry == null)
		{
			JPack pack = JPack.newRecordPack();
			pack.putString(KEY_CATALOG_NAME, catalogName);
			list.putPackageAt(pack);
			entry = new AssetHandlingSetAdvancedEntry(pack);
			entry.m_index = list.countItems() - 1;
		}
		// Stored in both cases, so a list that came from the empty fallback is kept under AHSA
		// from now on.
		setOption(KEY_ADVANCED_SETTINGS, list);
		entry.m_owner = this;
		entry.m_list = list;
		return entry;
	}

	/**
	 * 0 to 3: the action a double click on a record starts.
	 */
	public int getDoubleClickOnRecord()
	{
		return getOption(KEY_DOUBLE_CLICK_ON_RECORD, 0);
	}

	public void setDoubleClickOnRecord(int action)
	{
		setOption(KEY_DOUBLE_CLICK_ON_RECORD, action);
	}

	public MeasurementUnit getMeasurement()
	{
		// The stored ID is mapped back through MeasurementUnit.find, and 0 is the ID looked up
		// when none is stored.
		return MeasurementUnit.find(getOption(KEY_MEASUREMENT, 0));
	}

	public void setMeasurement(MeasurementUnit measurement)
	{
		// Stores the unit's ID, not the enum; a null unit throws NullPointerException here.
		setOption(KEY_MEASUREMENT, measurement.getID());
	}

	public boolean getShowProgressWhileCataloging()
	{
		// Defaults to true, as does the checked-out assets question; the other flags here default
		// to false.
		return getOption(KEY_SHOW_PROGRESS_WHILE_CATALOGING, true);
	}

	public void setShowProgressWhileCataloging(boolean value)
	{
		setOption(KEY_SHOW_PROGRESS_WHILE_CATALOGING, value);
	}

	public boolean isCatalogIntoFrontmostCollection()
	{
		return getOption(KEY_CATALOG_INTO_FRONTMOST_COLLECTION, false);
	}

	public void setCatalogIntoFrontmostCollection(boolean value)
	{
		setOption(KEY_CATALOG_INTO_FRONTMOST_COLLECTION, value);
	}

	public boolean isShowAutoCatalogingWindow()
	{
		return getOption(KEY_SHOW_AUTO_CATALOGING_WINDOW, false);
	}

	public void setShowAutoCatalogingWindow(boolean value)
	{
		setOption(KEY_SHOW_AUTO_CATALOGING_WINDOW, value);
	}

	public boolean getForceUpdate()
	{
		return getOption(KEY_FORCE_UPDATE, false);
	}

	public void setForceUpdate(boolean value)
	{
		setOption(KEY_FORCE_UPDATE, value);
	}

	public boolean getUpdateContainedAsset()
	{
		return getOption(KEY_UPDATE_CONTAINED_ASSET, false);
	}

	public void setUpdateContainedAsset(boolean value)
	{
		setOption(KEY_UPDATE_CONTAINED_ASSET, value);
	}

	public boolean getDeleteNoLongerContainedAssetAfterUpdate()
	{
		return getOption(KEY_DELETE_NO_LONGER_CONTAINED_ASSET, false);
	}

	public void setDeleteNoLongerContainedAssetAfterUpdate(boolean value)
	{
		setOption(KEY_DELETE_NO_LONGER_CONTAINED_ASSET, value);
	}

	public boolean getAskForCheckedOutAssetsBeforeClosingCatalog()
	{
		return getOption(KEY_ASK_FOR_CHECKED_OUT_ASSETS, true);
	}

	public void setAskForCheckedOutAssetsBeforeClosingCatalog(boolean value)
	{
		setOption(KEY_ASK_FOR_CHECKED_OUT_ASSETS, value);
	}

	public boolean getUseCheckoutLocation()
	{
		return getOption(KEY_USE_CHECKOUT_LOCATION, false);
	}

	public void setUseCheckoutLocation(boolean value)
	{
		setOption(KEY_USE_CHECKOUT_LOCATION, value);
	}

	/**
	 * The empty string when no location is stored.
	 */
	public String getCheckoutLocation()
	{
		return getOption(KEY_CHECKOUT_LOCATION, "");
	}

	public void setCheckoutLocation(String location)
	{
		setOption(KEY_CHECKOUT_LOCATION, location);
	}

	public boolean isAutoCollectionEnabled()
	{
		return getOption(KEY_AUTO_COLLECTION, false);
	}

	public void setAutoCollectionEnabled(boolean value)
	{
		setOption(KEY_AUTO_COLLECTION, value);
	}

	public boolean isHiResPrintingEnabled()
	{
		return getOption(KEY_HI_RES_PRINTING, false);
	}

	public void setHiResPrintingEnabled(boolean value)
	{
		setOption(KEY_HI_RES_PRINTING, value);
	}

	/**
	 * Null when the pack is null or holds no such string.
	 */
	private static String readString(JPack pack, int key)
	{
		try
		{
			// hasItem is checked first, so a missing key gives null without an exception; the
			// catch covers a getString that still fails.
			return (pack != null && pack.hasItem(key)) ? pack.getString(key) : null;
		}
		catch (JPack.NoSuchElementException e)
		{
			return null;
		}
	}

	/**
	 * The per-catalog asset handling settings, one entry per catalog name.
	 */
	public static class AssetHandlingSetsAdvancedSettingsList
	{
		private JPack m_list;
		/**
		 * Null for the list built inside getOrCreateAssetHandlingSetAdvancedEntry, which sets the
		 * owner on the returned entry itself; getAdvancedSettingsList fills it in.
		 */
		private CumulusApplicationGeneralPrefs m_owner;

		AssetHandlingSetsAdvancedSettingsList(JPack list)
		{
			m_list = list;
		}

		/**
		 * The first entry for the given catalog, or null if there is none.
		 */
		public AssetHandlingSetAdvancedEntry getAssetHandlingSetAdvancedEntry(String catalogName)
		{
			// Linear scan in list order; a null catalogName never matches, so null is returned for
			// it.
			int count = m_list.countItems();
			for (int i = 0; i < count; i++)
			{
				try
				{
					JPack entry = m_list.getPackageAt(i);
					// readString gives null for a record without a name, so such records are
					// skipped rather than matched.
					if (catalogName != null && catalogName.equals(readString(entry, KEY_CATALOG_NAME)))
					{
						AssetHandlingSetAdvancedEntry result = new AssetHandlingSetAdvancedEntry(entry);
						result.m_owner = m_owner;
						result.m_list = m_list;
						result.m_index = i;
						return result;
					}
				}
				catch (JPack.NoSuchElementException e)
				{
					// ignore
				}
			}
			return null;
		}
	}

	/**
	 * The asset handling settings for one catalog.
	 */
	public static class AssetHandlingSetAdvancedEntry
	{
		private JPack m_entry;
		/** the settings that hold it */
		private CumulusApplicationGeneralPrefs m_owner;
		/**
		 * The list pack the entry was found in or appended to; set() rewrites it and stores it
		 * through m_owner.
		 */
		private JPack m_list;
		/** the entry's position in m_list */
		private int m_index;

		AssetHandlingSetAdvancedEntry(JPack entry)
		{
			m_entry = entry;
		}

		private void set(int key, String value)
		{
			// Relies on m_index still being this record's position in m_list, so after records
			// before it are added or removed the entry has to be fetched again.
			m_entry.putString(key, value);
			// the list holds a copy of the entry, so the changed entry replaces it
			m_list.deleteItemAt(m_index);
			// Inserting at m_index right after the delete keeps the other records in their order;
			// the whole list is then stored again under AHSA.
			m_list.putPackageAt(m_entry, m_index);
			m_owner.setOption(KEY_ADVANCED_SETTINGS, m_list);
		}

		public void setAssetHandlingSetForCataloging(String name)
		{
			set(KEY_ASSET_HANDLING_SET_FOR_CATALOGING, name);
		}

		public String getAssetHandlingSetForAccess()
		{
			return readString(m_entry, KEY_ASSET_HANDLING_SET_FOR_ACCESS);
		}

		public void setAssetHandlingSetForAccess(String name)
		{
			set(KEY_ASSET_HANDLING_SET_FOR_ACCESS, name);
		}

		public void setPermissionTemplateForCataloging(String name)
		{
			set(KEY_PERMISSION_TEMPLATE_FOR_CATALOGING, name);
		}

		public String getAssetHandlingSetForCataloging()
		{
			return readString(m_entry, KEY_ASSET_HANDLING_SET_FOR_CATALOGING);
		}

		public String getPermissionTemplateForCataloging()
		{
			return readString(m_entry, KEY_PERMISSION_TEMPLATE_FOR_CATALOGING);
		}
	}
}
