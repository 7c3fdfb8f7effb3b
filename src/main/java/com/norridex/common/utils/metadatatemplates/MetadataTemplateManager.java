package com.norridex.common.utils.metadatatemplates;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The metadata templates of a session, shared ones and the user's own (as the session's
 * preferences hold them), and the templates that fit a collection.
 */
public class MetadataTemplateManager
{
	private CumulusSession cumulusSession;

	public MetadataTemplateManager(CumulusSession cumulusSession)
	{
		this.cumulusSession = cumulusSession;
	}

	/**
	 * All templates when <code>multiItemCollection</code> is null, else those that fill at least one
	 * field of the collection's catalogs.
	 */
	public Collection<MetadataTemplate> getTemplates(MultiItemCollection multiItemCollection)
	{
		Collection<MetadataTemplate> templates = cumulusSession.getPreferences().getMetadataTemplates();
		if (multiItemCollection == null)
			return templates;

		Set<String> fieldUIDs = new HashSet<String>();
		for (Integer catalogID : multiItemCollection.getCatalogIDs())
		{
			for (GUID guid : multiItemCollection.getItemCollection(catalogID).getLayout().getFieldUIDs())
				fieldUIDs.add(guid.toString());
		}
		List<MetadataTemplate> result = new ArrayList<MetadataTemplate>();
		for (MetadataTemplate template : templates)
		{
			for (MetadataTemplateEntry entry : template)
			{
				if (entry.fillField() && fieldUIDs.contains(entry.getFieldUID()))
				{
					result.add(template);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The template with the given ID, or null.
	 */
	public MetadataTemplate getTemplate(String id)
	{
		for (MetadataTemplate template : cumulusSession.getPreferences().getMetadataTemplates())
		{
			if (template.getID().equals(id))
				return template;
		}
		return null;
	}

	/**
	 * Orders templates by their display name in the given language.
	 */
	public static class MetadataTemplateDisplayNameComparator implements Comparator<MetadataTemplate>
	{
		private int languageID;
		private Collator collator = Collator.getInstance();

		public MetadataTemplateDisplayNameComparator(int languageID)
		{
			this.languageID = languageID;
		}

		public int compare(MetadataTemplate template1, MetadataTemplate template2)
		{
			return collator.compare(template1.getDisplayName(languageID, true), template2.getDisplayName(languageID, true));
		}
	}
}
