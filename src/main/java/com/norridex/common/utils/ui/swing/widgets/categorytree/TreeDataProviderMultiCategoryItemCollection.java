/*
 * Adapts a MultiCategoryItemCollection to the TreeDataProvider contract. find turns a
 * whitespace-separated search phrase into a query on the category name field and runs it as a
 * fresh find. findAll and getCatalogIDs pass straight through to the collection.
 * getCategoryItemByID wraps the item it finds in a TreeItemCategoryItem that carries the record
 * field, which later picks the display language for labels.
 */
package com.norridex.common.utils.ui.swing.widgets.categorytree;

import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.Str;

import java.util.List;
import java.util.regex.Pattern;

public class TreeDataProviderMultiCategoryItemCollection implements TreeDataProvider
{
	/**
	 * Matches one whitespace character, so a run of spaces produces empty tokens, and find skips
	 * those.
	 */
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
	
	private RecordField recordField;
	
	MultiCategoryItemCollection multiCategoryItemCollection;
	
	public TreeDataProviderMultiCategoryItemCollection(RecordField recordField, MultiCategoryItemCollection multiCategoryItemCollection)
	{
		this.recordField = recordField;
		this.multiCategoryItemCollection = multiCategoryItemCollection;
	}

	@Override
	public boolean supportSearching()
	{
		return true;
	}
	
	@Override
	public void find(String categoryName)
	{
		StringBuilder sb = new StringBuilder();
		// Each non-empty token becomes one parenthesized term, and the terms are joined with " &&
		// ", so every term must match. For example, "foo *bar" yields a begins-with term for foo
		// and a contains term for bar.
		String[] split = WHITESPACE_PATTERN.split(categoryName);
		for (String text : split)
		{
			// Trim whitespace.
			text = text.trim();
			// Ignore empty strings.
			if (!Str.isEmpty(text))
			{
				if (sb.length() > 0)
				{
					sb.append(" && ");
				}
				
				sb.append('(');
				sb.append(GUID.UID_CAT_NAME);
				boolean signalDoesNotContain = false;
				// A leading "!" negates the term. A lone "!" stays literal text, because the
				// length check needs a character after it.
				if (text.startsWith("!") && text.length() > 1)
				{
					signalDoesNotContain = true;
					text = text.substring(1);
				}

				// A "*" after any "!" switches from begins-with to contains, so "!*x" becomes a
				// does-not-contain term for x, and a lone "*" stays literal.
				if (text.startsWith("*") && text.length() > 1)
				{
					// Contains.
					if (signalDoesNotContain)
						sb.append(" !? ");
					else
						sb.append(" ? ");
					text = text.substring(1);
				}
				else
				{
					// Begins with.
					if (signalDoesNotContain)
						sb.append(" !^ ");
					else
						sb.append(" ^ ");
				}
				sb.append('"');
				sb.append(text);
				sb.append("\")");
			}
		}
		
		// A phrase that is empty or only whitespace issues no find, so the collection keeps its
		// previous result.
		if (sb.length() > 0)
		{
			multiCategoryItemCollection.find(sb.toString(), null, CombineMode.FIND_NEW, null);
		}
	}
	
	@Override
	public void findAll()
	{
		multiCategoryItemCollection.findAll();
	}
	
	@Override
	public List<Integer> getCatalogIDs()
	{
		return multiCategoryItemCollection.getCatalogIDs();
	}
	
	@Override
	public TreeItem getCategoryItemByID(int catalogID, int treeItemID)
	{
		CategoryItem categoryItem = null;
		// Any lookup exception is swallowed and treated like a missing item, so callers get null
		// in both cases.
		try
		{
			categoryItem = multiCategoryItemCollection.getCategoryItemByID(catalogID, treeItemID);
		}
		catch (Exception e)
		{
			// Ignore.
		}
		return categoryItem != null ? new TreeItemCategoryItem(recordField, categoryItem) : null;
	}

}
