/*
 * Wraps a CategoryItem as a TreeItem. Each navigation call asks the underlying item for its
 * neighbour and wraps that neighbour in a new instance sharing the same record field, or returns
 * null when there is none. Because of this, wrappers for the same node are not identical across
 * calls. toString picks the label, localized through the record field's preferred language when
 * that option is on.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.PlatformUtils;

public class TreeItemCategoryItem implements TreeItem
{
	/**
	 * May be null, in which case toString falls back to the item's plain toString.
	 */
	private RecordField recordField;
	private CategoryItem categoryItem;
	public TreeItemCategoryItem(RecordField recordField, CategoryItem categoryItem)
	{
		this.recordField = recordField;
		this.categoryItem = categoryItem;
	}

	@Override
	public TreeItem getFirstChildCategoryItem()
	{
		CategoryItem firstChildCategoryItem = categoryItem.getFirstChildCategoryItem();
		return firstChildCategoryItem != null ? new TreeItemCategoryItem(recordField, firstChildCategoryItem) : null;
	}

	@Override
	public TreeItem getNextSiblingCategoryItem()
	{
		CategoryItem nextSiblingCategoryItem = categoryItem.getNextSiblingCategoryItem();
		return nextSiblingCategoryItem != null ? new TreeItemCategoryItem(recordField, nextSiblingCategoryItem) : null;
	}

	@Override
	public TreeItem getParentCategoryItem()
	{
		CategoryItem parentCategoryItem = categoryItem.getParentCategoryItem();
		return parentCategoryItem != null ? new TreeItemCategoryItem(recordField, parentCategoryItem) : null;
	}

	@Override
	public int getID()
	{
		return categoryItem.getID();
	}

	@Override
	public int getCatalogID()
	{
		return categoryItem.getCatalogID();
	}
	
	@Override
	public boolean isDisabled()
	{
		return categoryItem.isDisabled();
	}
	
	@Override
	public String toString()
	{
		if (recordField != null && recordField.isUsePreferredLanguage())
		{
			int languageID = recordField.getPreferredLanguageID();
			// A preferred language id of 0 means none is set, so the platform's dynamic field
			// value language is used instead.
			if (languageID == 0)
			{
				languageID = PlatformUtils.getDynamicFieldValueLanguage();
			}
			return categoryItem.getDisplayString(LanguageManager.getInstance().getLocale(languageID));
		}
		else
		{
			return categoryItem.toString();
		}
	}
}
