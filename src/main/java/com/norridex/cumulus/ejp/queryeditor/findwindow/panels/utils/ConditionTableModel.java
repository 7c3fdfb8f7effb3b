/*
 * Single-column table model that turns each QueryCondition row into display text. For every cell
 * it looks up the field definition by table name and field UID through the
 * FieldDefinitionProvider. It then picks the typed view of the condition from the field type and,
 * for some types, the value interpretation, and calls that view's toDisplayString with the default
 * locale. Category conditions also get the category collection stored at construction. A cell is
 * null when the field is unknown, the column is not 0, or the type has no branch.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.simple.FindRecordsPanel;
import com.norridex.cumulus.prefs.QueryCondition;

import java.util.List;
import java.util.Locale;

public class ConditionTableModel extends DefaultTableModel<QueryCondition>
{
	/** Bundle helper. */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(ConditionTableModel.class.getClassLoader(), "queryeditor");
	/** The field definition provider. */
	private FieldDefinitionProvider fieldDefinitionProvider;
	/** The MultiCategoryItem collection. */
	private MultiItemCollection multiCategoryItemCollection;

	/**
	 * The constructor.
	 *
	 * @param data
	 * @param fieldDefinitionProvider
	 * @param multiCategoryItemCollection
	 */
	public ConditionTableModel(List<QueryCondition> data, FieldDefinitionProvider fieldDefinitionProvider, MultiCategoryItemCollection multiCategoryItemCollection)
	{
		// One column, headed by the localized "findwindow.table.columns.conditions" string; the
		// row list goes to the base model unchanged.
		super(new String[]{bundleHelper.getStringFromBundle("findwindow.table.columns.conditions")}, data);

		this.fieldDefinitionProvider = fieldDefinitionProvider;
		// Kept only to be passed to the categories view when a categories condition is rendered.
		this.multiCategoryItemCollection = multiCategoryItemCollection;
	}

	@Override
	protected Object getValueAtInternal(QueryCondition queryCondition, int col)
	{
		// The lookup is repeated on every cell request; a null definition (field not known to the
		// provider) makes the cell null.
		FieldDefinition fieldDefinition = fieldDefinitionProvider.getFieldDefinition(queryCondition.getTableName(), queryCondition.getFieldUID());

		if(fieldDefinition != null)
		{
			// Only column 0 is handled; any other index falls out of the switch to the final
			// return null.
			switch(col)
			{
				case 0:
				{
					// The default JVM locale is read on each call, so a changed default takes
					// effect on the next repaint.
					Locale locale = Locale.getDefault();
					String ret;

					switch(fieldDefinition.getFieldType())
					{
						case Cumulus.FieldTypeBool:
						{
							ret = queryCondition.getQueryConditionBoolean().toDisplayString(locale, fieldDefinition);
							break;
						}
						case Cumulus.FieldTypeInteger:
						{
							// For integer fields the interpretation chooses the view: for example,
							// interpretation 5 shows the value through the date-only view, while
							// an unlisted interpretation such as 0 uses the plain integer view.
							switch(fieldDefinition.getValueInterpretation())
							{
								case 4:
									ret = queryCondition.getQueryConditionDataSize().toDisplayString(locale, fieldDefinition);
									break;
								case 5:
									ret = queryCondition.getQueryConditionDateOnly().toDisplayString(locale, fieldDefinition);
									break;
								case 6:
									ret = queryCondition.getQueryConditionTimeOnly().toDisplayString(locale, fieldDefinition);
									break;
								default:
									ret = queryCondition.getQueryConditionInteger().toDisplayString(locale, fieldDefinition);
									break;
							}
							break;
						}
						case Cumulus.FieldTypeDouble:
						{
							// Double fields use the resolution view for 2, inches for 3, and the
							// plain double view otherwise.
							switch(fieldDefinition.getValueInterpretation())
							{
								case 2:
									ret = queryCondition.getQueryConditionResolution().toDisplayString(locale, fieldDefinition);
									break;
								case 3:
									ret = queryCondition.getQueryConditionLengthInInch().toDisplayString(locale, fieldDefinition);
									break;
								default:
									ret = queryCondition.getQueryConditionDouble().toDisplayString(locale, fieldDefinition);
									break;
							}
							break;
						}
						case Cumulus.FieldTypeDate:
						{
							ret = queryCondition.getQueryConditionDate().toDisplayString(locale, fieldDefinition);
							break;
						}
						case Cumulus.FieldTypeBinary:
						{
							// Only the master and sub asset relation fields produce text among
							// binary fields; every other binary field yields null.
							if(fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_MASTER_ASSETS) || fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_SUB_ASSETS))
							{
								ret = queryCondition.getQueryConditionAssetXRef().toDisplayString(locale, fieldDefinition);
							}
							else
							{
								// other record references are not displayed
								ret = null;
							}
							break;
						}
						case Cumulus.FieldTypeString:
						{
							// The categories field is stored as a string field but needs the
							// category collection to build its text; other string fields use the
							// plain string view.
							if(fieldDefinition.getFieldUID().equals(GUID.UID_REC_CATEGORIES))
							{
								ret = queryCondition.getQueryConditionCategories().toDisplayString(locale, fieldDefinition, multiCategoryItemCollection);
							}
							else
							{
								ret = queryCondition.getQueryConditionString().toDisplayString(locale, fieldDefinition);
							}
							break;
						}
						case Cumulus.FieldTypeEnum:
						{
							switch(fieldDefinition.getValueInterpretation())
							{
								// Rating text is HTML: its relative star image paths are swapped
								// for resource URLs found via FindRecordsPanel's class, and every
								// " src=" gets 12x12 height and width inserted before it. The
								// <html> wrapper makes a Swing label render it as HTML.
								case 9:
									String ratingString = queryCondition.getQueryConditionRating().toDisplayString(locale, fieldDefinition);
									// point the star images to the bundled resources and scale them down
									ratingString = ratingString.replaceAll("images/star_on.png", FindRecordsPanel.class.getResource("/resources/images/star_on.png").toString());
									ratingString = ratingString.replaceAll("images/star_off.png", FindRecordsPanel.class.getResource("/resources/images/star_off.png").toString());
									ratingString = ratingString.replaceAll(" src=", " height='12' width='12' src=");
									ret = "<html>" + ratingString + "</html>";
									break;
								case 8:
									// Label text is wrapped in <html> so its markup is rendered
									// rather than shown raw.
									ret = "<html>" + queryCondition.getQueryConditionLabel().toDisplayString(locale, fieldDefinition) + "</html>";
									break;
								default:
									ret = queryCondition.getQueryConditionStringEnum().toDisplayString(locale, fieldDefinition);
									break;
							}
							break;
						}
						case Cumulus.FieldTypeLong:
						{
							// Long fields use the long data-size view for interpretation 4 and the
							// plain long view for all others.
							switch(fieldDefinition.getValueInterpretation())
							{
								case 4:
									ret = queryCondition.getQueryConditionDataSizeLong().toDisplayString(locale, fieldDefinition);
									break;
								default:
									ret = queryCondition.getQueryConditionLong().toDisplayString(locale, fieldDefinition);
									break;
							}
							break;
						}
						// Field types without a branch have no display text.
						default:
						{
							ret = null;
							break;
						}
					}

					return ret;
				}
			}
		}

		return null;
	}

	/**
	 * Every column reports String, which matches the text, HTML included, returned by
	 * getValueAtInternal.
	 */
	protected Class getColumnClassInternal(int col)
	{
		return String.class;
	}

	/**
	 * A single weight of 1.0 gives the only column all extra width, and the empty array supplies
	 * no renderer or editor entries.
	 */
	protected TableRenderingHints getTableRenderingHints()
	{
		return new TableRenderingHints()
		{
			public double[] getColumnsResizeWeight()
			{
				return new double[]{1.0};
			}

			public TableRendererEditor[] getTableRendererEditors()
			{
				return new TableRendererEditor[0];
			}
		};
	}
}
