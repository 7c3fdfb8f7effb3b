package com.norridex.common.utils.metadatatemplates;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.Preferences;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Gives the metadata templates (shared and user templates, merged by the preferences) of a
 * session, either all of them or those the user context offers for every catalog of a collection.
 */
public class MetadataTemplateManager
{
	private CumulusSession cumulusSession;
	private Preferences preferences;

	public MetadataTemplateManager(CumulusSession cumulusSession)
	{
		this.cumulusSession = cumulusSession;
		this.preferences = cumulusSession.getPreferences();
	}

	/**
	 * @param collection the items the templates are for, or null for all templates
	 * @return the templates offered for every catalog of the collection (all templates if null)
	 */
	public Collection<MetadataTemplate> getTemplates(MultiItemCollection collection)
	{
		if (collection == null)
			return preferences.getMetadataTemplates();

		Set<String> names = null;
		for (int catalogID : collection.getCatalogIDs())
		{
			Collection catalogNames = cumulusSession.getUserContext().getMetadataTemplateNames(collection.getItemCollection(catalogID).getCatalog());
			if (names == null)
				names = new LinkedHashSet<String>(catalogNames);
			else
				names.retainAll(catalogNames);
		}
		Collection<MetadataTemplate> result = new ArrayList<MetadataTemplate>();
		if (names != null)
		{
			for (String name : names)
			{
				// names the user context lists but the preferences no longer hold are skipped
				MetadataTemplate template = preferences.getMetadataTemplate(name);
				if (template != null)
					result.add(template);
			}
		}
		return result;
	}

	/**
	 * @return the template with this ID (its name), null if there is none
	 */
	public MetadataTemplate getTemplate(String id)
	{
		return preferences.getMetadataTemplate(id);
	}

	/**
	 * Orders templates by their display name in the given language (collator of the default
	 * locale).
	 */
	public static class MetadataTemplateDisplayNameComparator implements Comparator<MetadataTemplate>
	{
		private int languageID;
		private Collator collator = Collator.getInstance();

		public MetadataTemplateDisplayNameComparator(int languageID)
		{
			this.languageID = languageID;
		}

		public int compare(MetadataTemplate o1, MetadataTemplate o2)
		{
			return collator.compare(o1.getDisplayName(languageID, true), o2.getDisplayName(languageID, true));
		}
	}
}
