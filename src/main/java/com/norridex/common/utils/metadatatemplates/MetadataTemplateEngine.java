package com.norridex.common.utils.metadatatemplates;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class implements a metadata template engine for filling in values of fields.
 */
public class MetadataTemplateEngine
{
	/**
	 * Loading this class calls Logging.getLogger, which configures log4j if nothing has configured
	 * it yet.
	 */
	private static final Logger log = Logging.getLogger(MetadataTemplateEngine.class);

	protected MetadataTemplate template;

	/**
	 * A MetadataTemplateEngine should be created for an item given a MetadataTemplate.
	 *
	 * @param template the MetadataTemplate to be applied to a certain item
	 */
	public MetadataTemplateEngine(MetadataTemplate template)
	{
		this.template = template;
	}

	/**
	 * This method is used to process the metadata of an item. It loops over the template and fills
	 * in the values according to the operations in the template. The result will be saved in the
	 * Cumulus database.
	 *
	 * @param item the item to process
	 * @throws CumulusException if there's a Cumulus exception
	 */
	public void processItem(Item item) throws CumulusException
	{
		processItem(item, null, true);
	}


	/**
	 * This method is used to process the metadata of an item. It loops over the template and fills
	 * in the values according to the operations in the template. Parameters can be used to limit
	 * the values that are filled in, or to not save the item after changes.
	 *
	 * @param item the item to process
	 * @param restrictedFieldList the fields GUID's that should be processed
	 * @param saveItem indicates if item should be save after processing the template
	 *
	 * @throws CumulusException if there's a Cumulus exception
	 */
	public void processItem(Item item, Set<GUID> restrictedFieldList, boolean saveItem) throws CumulusException
	{
		processItem(item, restrictedFieldList, saveItem, null);
	}


	/**
	 * This method is used to process the metadata of an item. It loops over the template and fills
	 * in the values according to the operations in the template. Parameters can be used to limit
	 * the values that are filled in, or to not save the item after changes.
	 *
	 * @param item the item to process
	 * @param restrictedFieldList the fields GUID's that should be processed
	 * @param saveItem indicates if item should be save after processing the template
	 * @param changeCallback a callback to be called after each field has been changed
	 *
	 * @throws CumulusException if there's a Cumulus exception
	 */
	public void processItem(Item item, Set<GUID> restrictedFieldList, boolean saveItem, ChangeCallback changeCallback) throws CumulusException
	{
		ItemCollection itemCollection = item.getItemCollection();
		Layout layout = itemCollection.getLayout();

		// See if the restricted field list is supposed to be used "inclusive".
		// That means; it is also necessary to add the MLA field as well as
		// all the MLA mapped fields to the field list.
		if (restrictedFieldList != null) {
			// Create a temp field list that we can modify.
			final Set<GUID> tempFieldList = new HashSet<GUID>(restrictedFieldList);

			// Iterates the caller's set while adding only to the copy, so the set being iterated
			// is never modified. A multiple-languages base field brings in its own UID and its
			// mapped field.
			for (GUID guid : restrictedFieldList) {
				if (layout.hasFieldDefinition(guid)) {
					final FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);

					if (fieldDefinition.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD) {
						tempFieldList.add(fieldDefinition.getFieldUID());
						tempFieldList.add(fieldDefinition.getMultipleLanguagesMappedFieldGUID());
					}
				}
			}

			// Use the temp field list instead of the original restricted field list.
			restrictedFieldList = tempFieldList;
		}

		// A failure in one entry is logged below; the remaining entries still run and the item is
		// still saved.
		for (MetadataTemplateEntry metadataTemplateEntry : template)
		{
			if (metadataTemplateEntry.fillField())
			{
				try {
					GUID fieldUID = new GUID(metadataTemplateEntry.getFieldUID());

					// Fields missing from the layout, or not editable, are skipped silently and do
					// not trigger the callback.
					if (layout.hasFieldDefinition(fieldUID)) {
						// If this field is part of the template, but not the restricted field list, just skip.
						if (restrictedFieldList != null && !restrictedFieldList.contains(fieldUID)) {
							continue;
						}

						FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
						boolean allowUserToEdit = fieldDefinition.isEditable();
						int fieldType = fieldDefinition.getFieldType();
						int valueInterpretation = fieldDefinition.getValueInterpretation();

						if (allowUserToEdit) {
							// For boolean, number and date fields every mode except 5 and 6 simply
							// overwrites the value.
							int fillMode = metadataTemplateEntry.getFillMode();

							// fill mode 5: clear the field
							if (fillMode == 5) {
								item.clearValue(fieldUID);
							}
							else {
								
							switch (fieldType)
							{
								case Cumulus.FieldTypeString: {
									// Special treatment of the Categories column
									if (GUID.UID_REC_CATEGORIES.equals(new GUID(metadataTemplateEntry.getFieldUID()))) {

										String coreStringValue = metadataTemplateEntry.getStringValue();
										// Categories change only on a record item with a non-empty
										// template value; otherwise the field is left as is.
										if (!Str.isEmpty(coreStringValue) && item instanceof RecordItem) {
											AllCategoriesItemCollection allCategoriesItemCollection = item.getItemCollection().getCatalog().getAllCategoriesItemCollection();
											RecordItem recordItem = (RecordItem)item;

											// The template value holds a JPack list of category
											// paths, each resolved to a category ID.
											JPack listOfCategoryTreePaths = new JPack(coreStringValue);

											int numCategories = listOfCategoryTreePaths.countItems();

											CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();

											// fill mode 6: only set if empty
											if (fillMode == 6 && categoriesValue.hasValue()) {
												// This leaves only the field-type switch, so the
												// change callback below still runs.
												break;
											}

											// Starts empty for mode 0 (replace) or when the item
											// has no categories; otherwise it starts from the
											// current IDs.
											Set<Integer> oldValue = new HashSet<Integer>();
	
											// fill mode 0 replaces the existing categories
											if (categoriesValue.hasValue() && fillMode != 0) {
												oldValue = categoriesValue.getIDs();
											}			
	
											for (int i = 0; i < numCategories; i++) {
	
												String path = listOfCategoryTreePaths.getStringAt(i);
	
												// A path that does not resolve raises
												// InvalidArgumentException and is skipped, so the
												// rest of the list still applies. Modes 1 and 2 add
												// or remove nothing.
												try {
													int idToAssign = allCategoriesItemCollection.getCategoryTreeItemIDByPath(path);
													switch(fillMode) {
													case 0:
													case 3:
													case 6:
														oldValue.add(idToAssign);
														break;
													case 4:
														oldValue.remove(idToAssign);
														break;
													}
												} catch (InvalidArgumentException e) {
													// This entry was not found.
												}
											}
	
											// An empty result clears the field, e.g. when mode 4
											// removes the only assigned category.
											if (!oldValue.isEmpty()) {
												categoriesValue.setIDs(oldValue);
											} else {
												categoriesValue.clearValue();
											}
	
											recordItem.setCategoriesValue(categoriesValue);
	
										}
										break;
									}

									// Modes 3 and 4 have no case here, so they leave text fields
									// unchanged.
									switch (fillMode)
									{
										case 1: // append
										{
											// If either side is empty, the other side is stored
											// unchanged; see buildString.
											String oldValue = null;

											if (item.hasValue(fieldUID)) {
												oldValue = item.getStringValue(fieldUID);
											}

											item.setStringValue(fieldUID, buildString(oldValue, metadataTemplateEntry.getStringValue()));

											break;
										}

										case 2: // prepend
										{
											String oldValue = null;

											if (item.hasValue(fieldUID)) {
												oldValue = item.getStringValue(fieldUID);
											}

											item.setStringValue(fieldUID, buildString(metadataTemplateEntry.getStringValue(), oldValue));

											break;
										}

										case 0: // replace
										{
											// Replace writes the template value even when it is
											// empty.
											item.setStringValue(fieldUID, metadataTemplateEntry.getStringValue());
											break;
										}

										case 6:
										{
											// Set the value if no value previously exist.
											if (!item.hasValue(fieldUID)) {
												item.setStringValue(fieldUID, metadataTemplateEntry.getStringValue());
											}
										}
									}
									break;
								}

								case Cumulus.FieldTypeBool: {
									// Mode 6 writes only when the field has no value yet.
									if (fillMode == 6 && item.hasValue(fieldUID)) {
										break;
									}
									item.setBooleanValue(fieldUID, metadataTemplateEntry.getBooleanValue());
									break;
								}

								case Cumulus.FieldTypeInteger: {
									if (fillMode == 6 && item.hasValue(fieldUID)) {
										break;
									}
									item.setIntValue(fieldUID, metadataTemplateEntry.getIntValue());
									break;
								}

								case Cumulus.FieldTypeLong: {
									if (fillMode == 6 && item.hasValue(fieldUID)) {
										break;
									}
									item.setLongValue(fieldUID, metadataTemplateEntry.getLongValue());
									break;
								}

								case Cumulus.FieldTypeDate: {
									if (fillMode == 6 && item.hasValue(fieldUID)) {
										break;
									}
									item.setDateValue(fieldUID, metadataTemplateEntry.getDateValue());
									break;
								}

								case Cumulus.FieldTypeDouble: {
									if (fillMode == 6 && item.hasValue(fieldUID)) {
										break;
									}
									item.setDoubleValue(fieldUID, metadataTemplateEntry.getDoubleValue());
									break;
								}

								case Cumulus.FieldTypeEnum: {
									StringEnumFieldValue stringEnumValue =  item.getStringEnumValue(fieldUID);
									int[] value = metadataTemplateEntry.getStringEnumValue();

									// Mode 6 skips an enum that already has a value, before the
									// value interpretation is checked.
									if (fillMode == 6 && stringEnumValue.hasValue()) {
										break;
									}

									switch (valueInterpretation) {
										case 7: { // enum list

											Set<Integer > ids = stringEnumValue.hasValue() ? stringEnumValue.getIDs() : new HashSet<Integer>();

											switch (fillMode) {
												// Replace clears the IDs and then falls through into
												// the add case, so the result is exactly the
												// template IDs.
												case 0: {
													ids.clear();
												}
												case 3:
												case 6: {
													for (int item1 : value) {
														ids.add(item1);
													}
													break;
												}
												case 4: {
													for (int item1 : value) {
														ids.remove(item1);
													}
												}
											}

											stringEnumValue.setIDs(ids);

											break;
										}

										default:
											// A single-value enum ignores the fill mode apart from
											// 6. It sets the first template ID, or clears the
											// value when the template has none.
											if (value != null && value.length > 0) {
												stringEnumValue.setID(value[0]);
											} else {
												stringEnumValue.clearValue();
											}
									}

									item.setStringEnumValue(fieldUID, stringEnumValue);

									break;


								}
							}

							}
							
							// Runs for every processed editable field, including mode 5 and cases
							// where nothing was written, such as mode 6 on a filled field.
							if (changeCallback != null) {
								changeCallback.fieldChanged(fieldDefinition, fillMode);
							}
						}
					}
				}
				catch (Exception ex)
				{
					// Logs and moves on to the next entry; this also covers a malformed field UID
					// in the template.
					log.error(ex.getMessage(), ex);
				}
			}
		}

		// The item is saved even if some entries failed.
		if (saveItem) {
			item.save();
		}
	}

	/**
	 * The build string combines two strings.
	 *
	 * @param partone the first part
	 * @param parttwo the second part
	 * @return combined string
	 */
	private String buildString(String partone, String parttwo)
	{
		// If either part is empty, the other is returned as is. No separator is inserted, so "ab"
		// and "cd" give "abcd".
		if (Str.isEmpty(partone)) return parttwo;
		if (Str.isEmpty(parttwo)) return partone;

		return new StringBuilder(partone).append(parttwo).toString();
	}

	/**
	 * Receives the definition of the processed field and the fill mode applied to it.
	 */
	public interface ChangeCallback {
		public void fieldChanged(FieldDefinition fieldDef, int changeMode);
	}
}
