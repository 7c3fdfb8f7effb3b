/*
 * Keeps the list of linked fields, one child pack per module and field pair, each wrapped as a
 * CatalogLinkedField. Wrappers are registered under a key built by CatalogLinkedField.createKey
 * from the module and field GUID strings. Lookup checks the registry first and otherwise scans all
 * packs, registering each one it meets. Create and list both go through that lookup, so callers
 * receive the registered instance.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for accessing Linking Fields in a Catalog. 
 */
public class FieldLinkingList extends ListPackManager
{
	protected FieldLinkingList(JPack coreData, Saver saver)
	{
		super(coreData, saver);
	}
	
	public CatalogLinkedField createCatalogLinkedField(GUID module, String moduleName, GUID field, String fieldName)
	{
		String moduleUUID = module.toString();
		String fieldUUID = field.toString();
		// Creation is keyed on the module and field pair: an existing entry is returned as is, and
		// its names are not updated.
		CatalogLinkedField catalogLinkedField = getCatalogLinkedField(moduleUUID, fieldUUID);
		if (catalogLinkedField == null)
		{
			JPack pack = JPack.newRecordPack();
			catalogLinkedField = new CatalogLinkedField(pack, saver);
			catalogLinkedField.setModuleGUID(module);
			catalogLinkedField.setModuleName(moduleName);
			catalogLinkedField.setFieldGUID(field);
			catalogLinkedField.setFieldName(fieldName);
			int pos = append(pack);
			register(CatalogLinkedField.createKey(moduleUUID, fieldUUID), pos, catalogLinkedField);
		}
		return catalogLinkedField;
	}
	
	/**
	 * @return List of CatalogLinkedFields available for this Catalog.
	 */
	public List getCatalogLinkedFields()
	{
		// Packs that cannot be read or lack either UID are skipped.
		int count = coreData.countItems();
		List list = new ArrayList(count);
		
		for (int i = 0; i < count; i++)
		{
			JPack corePack = null;
			try
			{
				corePack = coreData.getPackageAt(i);
			}
			catch (JPack.NoSuchElementException e)
			{
				continue;
			}
			// This wrapper only supplies the GUIDs; the list holds the registered instance
			// returned by getCatalogLinkedField.
			CatalogLinkedField clf = new CatalogLinkedField(corePack, saver);
			if (CatalogLinkedField.readModuleUID(corePack) == null || CatalogLinkedField.readFieldUID(corePack) == null)
			{
				continue;
			}
			CatalogLinkedField linkedField = getCatalogLinkedField(clf.getModuleGUID().toString(), clf.getFieldGUID().toString());
			if (linkedField != null)
			{
				list.add(linkedField);
			}
		}
		
		return list;
	}
	
	public CatalogLinkedField getCatalogLinkedField(String moduleUUID, String fieldUUID)
	{
		String uuid = CatalogLinkedField.createKey(moduleUUID, fieldUUID);
		CatalogLinkedField catalogLinkedField = (CatalogLinkedField) getBaseManager(uuid);
		if (catalogLinkedField == null)
		{
			int count = coreData.countItems();
			for (int i = 0; i < count; i++)
			{
				JPack corePack = null;
				try
				{
					corePack = coreData.getPackageAt(i);
				}
				catch (JPack.NoSuchElementException e)
				{
					continue;
				}
				GUID fmguid = CatalogLinkedField.readModuleUID(corePack);
				GUID ffguid = CatalogLinkedField.readFieldUID(corePack);
				
				if (fmguid != null && ffguid != null)
				{
					String foundModuleUID = fmguid.toString();
					String foundFieldUID = ffguid.toString();
					String foundUUID = CatalogLinkedField.createKey(foundModuleUID, foundFieldUID);
					
					// The key match ignores case, and only packs not yet registered can become the
					// result during this scan.
					if (!isRegistered(foundUUID))
					{
						CatalogLinkedField temp = new CatalogLinkedField(corePack, saver);
						register(foundUUID, i, temp);
						if (catalogLinkedField == null && uuid.equalsIgnoreCase(foundUUID))
						{
							catalogLinkedField = temp;
						}
					}
				}
			}
		}
		return catalogLinkedField;
	}
	
	public void remove(CatalogLinkedField catalogLinkedField)
	{
		// The key is rebuilt from the entry's GUIDs, so it must match the key used when the entry
		// was registered.
		super.remove(CatalogLinkedField.createKey(catalogLinkedField.getModuleGUID().toString(), catalogLinkedField.getFieldGUID().toString()));
	}
}
