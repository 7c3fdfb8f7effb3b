/*
 * Base for field providers that collect candidate fields for the add-field dialog from two
 * sources, the module registry and the layouts of every catalog in a multi-item collection.
 * Subclasses choose which sources are used and which field types fit the current view through
 * three abstract hooks, and implement the public getAvailableFields, typically by calling the
 * protected overload with their own arguments. Fields already added or rejected by the type check
 * are left out, and the result keeps source order: module fields first, then catalog fields in
 * catalog order.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.addfield;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDefinitionFieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldDescriptor;
import com.norridex.cumulus.c6.prefs.ui.utils.FieldListEntryFieldDescriptor;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class DefaultFieldProvider implements FieldProvider
{
	public DefaultFieldProvider () {
		super ();
	}

	public abstract List<? extends FieldDescriptor> getAvailableFields ();

	protected List<FieldDescriptor> getAvailableFields (final Set<GUID> fieldsAlreadyAdded, final MultiItemCollection multiItemCollection, final String tableName) {
		final List<FieldDescriptor> resultingFieldList = new ArrayList<> ();

		final boolean isCategoriesTable = "Categories".equals (tableName);
		// Module fields are offered only for an empty table name, AssetRecords or Categories; the
		// Categories table uses the category field list and the others use the record field list.
		if (addFieldsFromModules () && (Str.isEmpty (tableName) || ("AssetRecords".equals (tableName)) || isCategoriesTable)) {
			//	fields from modules
			final List<FieldListEntry> fieldListEntries = isCategoriesTable ? ModuleRegistry.getInstance ().getAvailableCategoryFieldsAsList (multiItemCollection.getCumulusSession ()) : ModuleRegistry.getInstance ().getAvailableRecordFieldsAsList (multiItemCollection.getCumulusSession ());

			for (final FieldListEntry fieldListEntry : fieldListEntries) {
				final GUID fieldUID = fieldListEntry.getFieldUID ();

				//	skip already added fields
				if (fieldsAlreadyAdded.contains (fieldUID) || !isValidFieldTypeForCurrentView (fieldUID, fieldListEntry.getFieldType (), fieldListEntry.getValueInterpretation ())) {
					continue;
				}

				resultingFieldList.add (new FieldListEntryFieldDescriptor (fieldListEntry));
			}
		}

		if (addFieldsFromCollection ()) {
			//	run over all collections because we will have possible duplicates
			for (final Integer catalogIDValue : (List<Integer>) (List) multiItemCollection.getCatalogIDs ()) {
				final int catalogID = catalogIDValue;
				final Catalog catalog = multiItemCollection.getItemCollection (catalogID).getCatalog ();
				final String catalogName = catalog.getName ();

				Layout layout = null;

				try {
					// An empty table name defaults to the AssetRecords layout, matching the module
					// branch above.
					layout = catalog.getLayout (Str.isEmpty (tableName) ? "AssetRecords" : tableName);
				}
				catch (final Exception e) {
					// gulp				
				}

				// If getLayout threw, layout stays null and that catalog contributes nothing while
				// the remaining catalogs are still processed.
				if (layout != null) {
					final Set<GUID> guids = layout.getFieldUIDs ();

					for (final GUID guid : guids) {
						final FieldDefinition fieldDefinition = layout.getFieldDefinition (guid);

						//	skip already added fields
						if (fieldsAlreadyAdded.contains (fieldDefinition.getFieldUID ()) || fieldsAlreadyAdded.contains (fieldDefinition.getCanonicalFieldUID ()) || !isValidFieldTypeForCurrentView (fieldDefinition.getFieldUID (), fieldDefinition.getFieldType (), fieldDefinition.getValueInterpretation ())) {
							continue;
						}

						// Each descriptor records the name of the catalog it came from.
						resultingFieldList.add (new FieldDefinitionFieldDescriptor (catalogName, fieldDefinition, null));
					}
				}
			}
		}

		return resultingFieldList;
	}

	protected abstract boolean addFieldsFromModules ();

	protected abstract boolean addFieldsFromCollection ();

	protected abstract boolean isValidFieldTypeForCurrentView (final GUID fieldUID, final int fieldType, final int valueInterpretation);
}
