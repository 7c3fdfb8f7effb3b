/*
 * Describes a trigger condition that fires when a field value changes, either for one chosen field
 * or for any field, and carries it to and from a JPack. The stored form keeps the field's short ID
 * from the binding's layout, and the binding constructor turns it back into a field UID. Source
 * types 3 and 4 use the record layout and 5 and 6 the category layout. A private configurator
 * edits copies of the two settings in a Swing panel and writes them back only on
 * finishConfiguration(true). getDisplayString resolves a UID to a readable name through the
 * current application's catalogs and the module registry.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldDefinitions;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.RecordCollection;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FieldValueChangedCondition extends Condition implements FieldValueChangedConditionKeys
{
	/**
	 * Shared lookup for the "cjc" resource bundle, used by the display strings and the
	 * configuration panel labels.
	 */
	private static final BundleCache bundleCache =
		BundleCache.getCacheInstance(FieldValueChangedCondition.class.getClassLoader(), "cjc");

	// we support record and category collection bindings
	private static final int[] SUPPORTED_SOURCE_TYPES =
		new int []
		{ 
			3,
			4, 
			5, 
			6
		};

	/**
	 * When true the condition covers any field, and getDisplayString ignores fieldUID.
	 */
	private boolean doNotuseSpecificField = false;
	private GUID fieldUID = null;
	
	/**
	 * Builds an unbound condition where a null UID means any field: passing null gives
	 * doNotuseSpecificField true and fieldUID null.
	 */
	public FieldValueChangedCondition(GUID fieldUID)
	{
		super(1180066156);
		this.fieldUID = fieldUID;
		doNotuseSpecificField = fieldUID == null;
	}

	/**
	 * Restores a condition for a binding. The layout is chosen before any data is read, so an
	 * unsupported source type fails at once with InvalidStateException. A missing flag defaults to
	 * false and a missing short ID leaves fieldUID null. A CumulusException from the layout lookup
	 * is reported as DeadTriggerException.
	 */
	FieldValueChangedCondition(JPack conditionData, Binding binding) throws InvalidStateException,
			DeadTriggerException
	{
		super(1180066156, binding);
		
		Layout layout = null;
		// if our current binding is for the category collection, get the Category layout.
		switch (binding.getSourceType())
		{
			case 3:
			case 4:
				layout = binding.getCatalog().getRecordLayout();
				break;
			case 5:
			case 6:
				layout = binding.getCatalog().getCategoryLayout();
				break;
			default:
				throw new InvalidStateException();
		}

		try
		{
			if (conditionData.hasItem(KEY_DO_NOT_USE_SPECIFIC_FIELD))
				doNotuseSpecificField = conditionData.getBoolean(KEY_DO_NOT_USE_SPECIFIC_FIELD);
			else
				doNotuseSpecificField = false;
			if (conditionData.hasItem(KEY_FIELD_SHORT_ID))
			{
				// The stored short ID is turned into the field's UID in the chosen layout, so the
				// condition in memory refers to the field by UID.
				fieldUID =
					layout.getFieldDefinitions().getFieldDefinitionByID(
						conditionData.getInt(KEY_FIELD_SHORT_ID)).getFieldUID();
			}
		} catch (JPack.NoSuchElementException e)
		{
			throw new InvalidParameterException("Invalid condition data. field short ID is missing");
		} catch (CumulusException e)
		{
			throw new DeadTriggerException();
		}
	}
	
	public int[] getSupportedSourceTypes()
	{
		return SUPPORTED_SOURCE_TYPES;
	}

	/**
	 * Reverses the binding constructor. The flag is always written, and the short ID only when a
	 * UID is set. The UID goes through the same layout choice, so the condition must be bound to
	 * source type 3 to 6 before it is saved. Any CumulusException from the lookup reaches the
	 * caller.
	 */
	protected com.norridex.cumulus.utils.JPack getConditionData()
			throws InvalidStateException, com.norridex.cumulus.CumulusException
	{
		Layout layout = null;
		// if our current binding is for the category collection, get the Category layout.
		switch (binding.getSourceType())
		{
			case 3:
			case 4:
				layout = binding.getCatalog().getRecordLayout();
				break;
			case 5:
			case 6:
				layout = binding.getCatalog().getCategoryLayout();
				break;
			default:
				throw new InvalidStateException();
		}

		JPack ourConditionData = JPack.newRecordPack();
		ourConditionData.putBoolean(KEY_DO_NOT_USE_SPECIFIC_FIELD, doNotuseSpecificField);
		if (fieldUID != null)
			ourConditionData.putInt(
				KEY_FIELD_SHORT_ID,
				layout.getFieldDefinitions().getFieldDefinitionByID(fieldUID).getShortID());
		return ourConditionData;
	}

	/**
	 * With any field chosen, or no UID, this returns the plain message. Otherwise it looks for a
	 * name in this order: each catalog's record layout, then that catalog's category layout, then
	 * the registry's record fields, then its category fields. Every exception in the search is
	 * swallowed.
	 */
	public static String getDisplayString(boolean doNotuseSpecificField, GUID fieldUID)
	{
		if (doNotuseSpecificField || fieldUID == null) return bundleCache.getStringFromBundle(
			"conditions.fieldvaluechanged.ui.displaystring.without.field");
		{
			String fieldName = null;
			try
			{
				// With no application instance or no current record collection the search is
				// skipped, and the UID string is used.
				Application app = Application.getInstance();
				if (app != null)
				{
					RecordCollection recordCollection = app.getCurrentRecordCollection();
					if (recordCollection != null)
					{
						MultiCatalogCollection multiCatalog = recordCollection.getMultiCatalogCollection();
						Iterator catalogIter = multiCatalog.getCatalogIterator();
						// The loop ends once a name is set, and the break below also ends it at
						// the first catalog that resolves the UID.
						while (catalogIter.hasNext() && fieldName == null)
						{
							Catalog catalog = (Catalog) catalogIter.next();
							try
							{
								FieldDefinition fieldDefinition =
									catalog.getRecordLayout().getFieldDefinitions()
										.getFieldDefinitionByID(fieldUID);
								fieldName = fieldDefinition.getName();
							} catch (CumulusException e)
							{
								//our FieldUID wasn't found as a Record, check for Category.
								if (!Str.isEmpty(fieldName)) continue;

								// If the record layout lookup failed, this tries the same
								// catalog's category layout, and a second failure moves on to the
								// next catalog.
								try
								{
									FieldDefinition fieldDefinition =
										catalog.getCategoryLayout().getFieldDefinitions()
											.getFieldDefinitionByID(fieldUID);
									fieldName = fieldDefinition.getName();
								} catch (CumulusException e2)
								{
									//our FieldUID wasn't found as a Category, move on to the next
									// catalog.
									continue;
								}
							}
							// Reached only when one of the two layout lookups succeeded.
							break;
						}
						// The registry fallbacks match by UID equality and take the first entry
						// that matches.
						if (Str.isEmpty(fieldName))
						{
							java.util.List recordsList =
								ModuleRegistry.getInstance().getAvailableRecordFieldsAsList(
									recordCollection.getCumulusSession());
							Iterator iter = recordsList.iterator();
							while (iter.hasNext())
							{
								FieldListEntry fle = (FieldListEntry) iter.next();
								if (fle.getFieldUID().equals(fieldUID))
								{
									fieldName = fle.getName();
									break;
								}
							}
						}
						if (Str.isEmpty(fieldName))
						{
							java.util.List categoryList =
								ModuleRegistry.getInstance().getAvailableCategoryFieldsAsList(
									recordCollection.getCumulusSession());
							Iterator iter = categoryList.iterator();
							while (iter.hasNext())
							{
								FieldListEntry fle = (FieldListEntry) iter.next();
								if (fle.getFieldUID().equals(fieldUID))
								{
									fieldName = fle.getName();
									break;
								}
							}
						}
					}

				}
			} catch (Exception e)
			{
			}

			// A null name means no source gave one, for example when no application is running, so
			// the GUID's string form is put into the message.
			if (fieldName == null) fieldName = fieldUID.toString();
			return bundleCache.getStringFromBundle(
				"conditions.fieldvaluechanged.ui.displaystring.with.field", new Object[] { fieldName });
		}
	}

	/**
	 * Only the flag and the UID are compared, not the binding, so two conditions for the same
	 * field on different bindings are equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FieldValueChangedCondition that = (FieldValueChangedCondition) o;

		if (doNotuseSpecificField != that.doNotuseSpecificField) return false;
		if (fieldUID != null ? !fieldUID.equals(that.fieldUID) : that.fieldUID != null) return false;

		return true;
	}

	/**
	 * Hashes the same two values that equals compares, with multiplier 29: flag true and a null
	 * UID give 29*1+0 = 29.
	 */
	public int hashCode()
	{
		int result = (doNotuseSpecificField ? 1 : 0);
		result = 29 * result + (fieldUID != null ? fieldUID.hashCode() : 0);
		return result;
	}

	/**
	 * The configurator gets copies of the current settings plus a back-reference, so panel edits
	 * leave this condition untouched until finishConfiguration(true).
	 */
	protected ConditionConfigurator createConfigurator()
	{
		return new FieldValueChangedConditionConfigurator(this, fieldUID, doNotuseSpecificField, binding);
	}

	private void setDoNotUseSpecificField(boolean doNotuseSpecificField)
	{
		this.doNotuseSpecificField = doNotuseSpecificField;
	}

	private void setFieldUID(GUID fieldUID)
	{
		this.fieldUID = fieldUID;
	}

	/**
	 * Holds working copies of the UID and the flag, which the panel listeners update in place.
	 */
	private static class FieldValueChangedConditionConfigurator implements ConditionConfigurator
	{
		private FieldValueChangedCondition condition;
		private GUID guid;
		private boolean doNotUseField = false;
		private Binding binding;

		public FieldValueChangedConditionConfigurator(FieldValueChangedCondition condition, GUID guid,
				boolean doNotuseSpecificField, Binding binding)
		{
			this.doNotUseField = doNotuseSpecificField;
			this.condition = condition;
			this.guid = guid;
			this.binding = binding;
		}

		public String getDisplayString()
		{
			return FieldValueChangedCondition.getDisplayString(doNotUseField, guid);
		}

		public boolean hasConfigurationPanel()
		{
			return true;
		}

		/**
		 * Every combination is accepted, including a specific field with no UID chosen.
		 */
		public boolean configurationIsValid()
		{
			return true;
		}

		/**
		 * Field names are sorted by the TreeMap, and when two fields share a name only the one
		 * with the higher index is kept. With a null binding, or a source type that has no layout,
		 * the combo box is empty. The configured field is preselected by name, and the selection
		 * is null if no name matches.
		 */
		public JPanel getConfigurationPanel()
		{
			String chosenFieldName = null;
			final Map fields = new TreeMap();
			JPanel result = new JPanel(new GridBagLayout());
			JPanel core = new JPanel(new GridBagLayout());
			if (binding != null)
			{
				Layout layout = getLayout();
				if (layout != null)
				{
					FieldDefinitions fieldDefinitions = layout.getFieldDefinitions();
					int count = fieldDefinitions.countFieldDefinitions();
					for (int i = 0; i < count; i++)
					{
						FieldDefinition aFieldDefinition = fieldDefinitions.getFieldDefinition(i);
						String name = aFieldDefinition.getName();

						fields.put(name, aFieldDefinition);
						if (aFieldDefinition.getFieldUID().equals(guid)) chosenFieldName = name;
					}
				}
			}
			final JComboBox fieldChooser = new JComboBox(fields.keySet().toArray());
			fieldChooser.setSelectedItem(chosenFieldName);
			// A selected name is mapped back through the map to its field definition, and that
			// definition's UID is recorded.
			fieldChooser.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						FieldDefinition aField = (FieldDefinition) fields.get(fieldChooser.getSelectedItem());
						guid = aField.getFieldUID();
					}
				}
			});
			final JRadioButton inAnyField =
				new JRadioButton(bundleCache
					.getStringFromBundle("conditions.fieldvaluechanged.ui.config.in.any.field"), doNotUseField);
			final JRadioButton waitBox =
				new JRadioButton(bundleCache
					.getStringFromBundle("conditions.fieldvaluechanged.ui.config.specific.field"), !doNotUseField);
			final ButtonGroup bg = new ButtonGroup();
			bg.add(inAnyField);
			bg.add(waitBox);
			// One listener serves both radio buttons: it sets the flag from the specific-field
			// button and enables the combo box only while that button is selected.
			ItemListener listener = new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					boolean selected = waitBox.isSelected();
					doNotUseField = !selected;
					fieldChooser.setEnabled(selected);
				}
			};
			waitBox.addItemListener(listener);
			inAnyField.addItemListener(listener);
			// Sets the starting enabled state, because the listener runs only on later changes.
			fieldChooser.setEnabled(waitBox.isSelected());
			core.add(inAnyField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			core.add(waitBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			core.add(fieldChooser, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 25, 5, 5), 0, 0));
			core.setBorder(BorderFactory.createTitledBorder(bundleCache
				.getStringFromBundle("conditions.fieldvaluechanged.ui.config.border.title")));
			result.add(core, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			result.add(Box.createVerticalGlue(), new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
			return result;
		}

		/**
		 * Copies the working values into the condition, and with keepChanges false the condition
		 * keeps its earlier settings.
		 */
		public void finishConfiguration(boolean keepChanges)
		{
			if (!keepChanges) return;
			condition.setFieldUID(guid);
			condition.setDoNotUseSpecificField(doNotUseField);
		}

		/**
		 * Makes the same layout choice as the outer class, but an unsupported source type gives
		 * null instead of an exception, which the panel treats as having no fields.
		 */
		private Layout getLayout()
		{
			Layout layout = null;
			// if our current binding is for the category collection, get the Category layout.
			switch (binding.getSourceType())
			{
				case 3:
				case 4:
					layout = binding.getCatalog().getRecordLayout();
					break;
				case 5:
				case 6:
					layout = binding.getCatalog().getCategoryLayout();
					break;
			}
			return layout;
		}
	}
}
