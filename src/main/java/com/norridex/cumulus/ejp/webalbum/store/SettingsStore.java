/*
 * Gathers what a web album run needs in one place: the item pane, output and skin folders, the
 * album settings, and two field lookups. The lookups are built once in the constructor by walking
 * every catalog's layout in the pane's collection, so later layout changes are not reflected in
 * them. The getters hand out the stored instances themselves.
 */
package com.norridex.cumulus.ejp.webalbum.store;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.webalbum.WebAlbumApplication;
import com.norridex.cumulus.ui.MultiItemPane;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SettingsStore {

	private MultiItemPane multiItemPane = null;
	private File outputFolder;
	/**
	 * Sortable field definitions from all catalogs, ordered by lowercase name in the application's
	 * language; filled by createGUID2Definition.
	 */
	private Set<FieldDefinition> guid2field;
	private WebAlbumSettings webAlbumSettings;
	private File skinFolder;
	private Map<String, FieldDefinition> guid2fieldDefinition;

	public SettingsStore(MultiItemPane multiItemPane, WebAlbumSettings webAlbumSettings) {
		this.multiItemPane = multiItemPane;
		this.webAlbumSettings = webAlbumSettings;
		// Must come after the assignment of multiItemPane, because createGUID2Definition reads the
		// collection from it.
		createGUID2Definition();
	}

	public File getOutputFolder() {
		return outputFolder;
	}

	public void setOutputFolder(File outputFolder) {
		this.outputFolder = outputFolder;
	}

	public File getSkinFolder() {
		return skinFolder;
	}

	public void setSkinFolder(File skinFolder) {
		this.skinFolder = skinFolder;
	}

	public Set<FieldDefinition> getSortedListOfSortableFields() {
		return guid2field;
	}

	public MultiItemPane getMultiItemPane() {
		return multiItemPane;
	}

	public WebAlbumSettings getWebAlbumSettings() {
		return webAlbumSettings;
	}

	public void setWebAlbumSettings(WebAlbumSettings webAlbumSettings) {
		this.webAlbumSettings = webAlbumSettings;
	}

	private void createGUID2Definition() {
		MultiItemCollection multiItemCollection = multiItemPane.getMultiItemCollection();
		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();

		// sorted set of the sortable fields, ordered by name ignoring case
		guid2field = new TreeSet<FieldDefinition>(new Comparator<FieldDefinition>() {

			@Override
			public int compare(FieldDefinition fieldDefinition1, FieldDefinition fieldDefinition2) {
				// Names that differ only in case compare as equal, so the set keeps only the first
				// such field added. For example, a later field named "date" is dropped when "Date"
				// is already there, even if it comes from another catalog.
				return fieldDefinition1.getName(WebAlbumApplication.CUMULUS_LANGUAGE_ID).toLowerCase().compareTo(
						fieldDefinition2.getName(WebAlbumApplication.CUMULUS_LANGUAGE_ID).toLowerCase());
			}
		});

		// init guid2fieldDefinition and collect the sortable fields of all catalogs
		guid2fieldDefinition = new HashMap<String, FieldDefinition>();
		for (Integer catalogID : catalogIDs) {
			Layout layout = multiItemCollection.getItemCollection(catalogID).getLayout();
			Set<GUID> fieldUIDs = layout.getFieldUIDs();
			for (GUID fieldUID : fieldUIDs) {
				FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
				// The same UID found in several catalogs is overwritten, so the map holds the
				// definition from the last catalog in getCatalogIDs order.
				guid2fieldDefinition.put(fieldUID.toString(), fieldDefinition);
				// only field types 0 to 4 are sortable
				switch (fieldDefinition.getFieldType()) {
				case Cumulus.FieldTypeString:
				case Cumulus.FieldTypeBool:
				case Cumulus.FieldTypeInteger:
				case Cumulus.FieldTypeDouble:
				case Cumulus.FieldTypeDate:
					guid2field.add(fieldDefinition);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Keys are GUID.toString() values of every field in every layout, sortable or not.
	 */
	public Map<String, FieldDefinition> getGuid2FieldDefinition() {
		return guid2fieldDefinition;
	}
}
