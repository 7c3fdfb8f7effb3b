/*
 * Wraps a query pack and exposes its conditions as Condition objects. The constructor reads the
 * condition list once and wraps each item in pack order. Condition reads its typed values through
 * getOption with fixed defaults. Its two enums turn stored integer ids back into constants, and an
 * unknown id throws EnumConstantNotPresentException, so getType, getFindOperation and toString
 * fail on such data.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.cumulus.prefs.FallbackProvider;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SimpleQuery extends RecordPackWrapper implements IQuery
{
	/**
	 * Keys passed to getOption; each one names a single entry in the query or condition pack.
	 */
	private static final int kKeyQueryType = 1417244773;
	private static final int kKeyBoolOperation = 1114394480;
	private static final int kKeyTableName = 1415728749;
	private static final int kKeyPrincipalTableName = 1347707470;
	private static final int kKeyFieldID = 1181501764;
	private static final int kKeyFindOperation = 1181306736;
	private static final int kKeyOptionFlags = 1181507943;
	private static final int kKeyConditionValue = 1131304556;
	private static final int kKeyConditionList = 1131301993;
	// for thumbnails
	private static final int kKeyMeanValFieldID = 1299073348;
	private static final int kKeyStdDevFieldID = 1396984132;
	private static final int kKeyReferenceMeanVal = 1299076716;
	private static final int kKeyReferenceStdDev = 1396987500;
	private static final int kKeyMeanValRange = 1299075694;
	private static final int kKeyStdDevRange = 1396986478;
	// for thumbnail-> record reference
	private static final int kKeyReferenceRecordID = 1382435140;
	private static final int kKeyRecordNameFieldID = 1380862276;
	private static final int kKeyRecordName = 1380868461;
	// for category search
	private static final int kKeyCategoryTableName = 1131697230;
	private static final int kKeyRelationTableName = 1382372430;
	private static final int kKeyCategoryString = 1131697012;
	private static final int kKeyCategoryID = 1131694404;
	// for category query
	private static final int kKeyCategoryQuery = JPack.buildKey("Qury");

	/**
	 * Filled only by the constructor; later reads never re-parse the pack.
	 */
	private List<Condition> conditions = new ArrayList<Condition>();

	public SimpleQuery(JPack coreData)
	{
		super(coreData);

		// If the pack has no condition list, getOption returns the FallbackProvider list pack, and
		// its items are iterated instead.
		JPack listOfConditionsPack = getOption(kKeyConditionList, FallbackProvider.getListPackFallback());
		for(int i = 0, cc = listOfConditionsPack.countItems(); i < cc; i++)
		{
			// Items are wrapped in order, so getCondition(i) corresponds to item i of the list
			// pack.
			conditions.add(new Condition(listOfConditionsPack.getPackageAt(i)));
		}
	}

	public int getConditionCount()
	{
		return conditions.size();
	}

	public Condition getCondition(int index)
	{
		// An index outside 0 to getConditionCount() - 1 throws IndexOutOfBoundsException from the
		// list.
		return conditions.get(index);
	}

	/**
	 * @return the conditions
	 */
	public Collection<Condition> getConditions()
	{
		// A read-only view of the same list, so callers cannot add or remove conditions through
		// it.
		return Collections.unmodifiableCollection(conditions);
	}

	public static class Condition extends RecordPackWrapper
	{
		/**
		 * Maps the stored query-type ids 1 to 4 to constants.
		 */
		public enum Type
		{
			PLAIN(1), CATEGORY(2), THUMBNAIL(3), THUMBNAIL_RECORD_REFERENCE(4);

			private int id;

			Type(int id)
			{
				this.id = id;
			}

			public int getID()
			{
				return this.id;
			}

			/**
			 * A linear scan over the constants; an id with no match, such as 7, throws the
			 * unchecked EnumConstantNotPresentException.
			 */
			public static Type find(int id)
			{
				for(Type matchMode : values())
				{
					if(matchMode.id == id)
					{
						return matchMode;
					}
				}
				throw new EnumConstantNotPresentException(Type.class, String.valueOf(id));
			}
		}

		public enum FindOperation
		{
			/**
			 * NONE (-1) is the default getFindOperation uses when the pack has no find operation.
			 */
			NONE               (-1),
			STARTS_WITH          (0),
			CONTAINS             (1),
			DOES_NOT_CONTAIN     (2),
			LESS_THAN            (3),
			LESS_EQUAL           (4),
			EQUAL                (5),
			NOT_EQUAL            (6),
			GREATER_EQUAL        (7),
			GREATER_THAN         (8),
			THUMBNAIL_SIMILAR    (9),
			THUMBNAIL_NOT_SIMILAR(10),
			HAS_NO_VALUE         (11),
			HAS_VALUE            (12),
			DOES_NOT_START_WITH  (13);

			private int id;

			FindOperation(int id)
			{
				this.id = id;
			}

			public int getID()
			{
				return this.id;
			}

			public static FindOperation find(int id)
			{
				for(FindOperation matchMode : values())
				{
					if(matchMode.id == id)
					{
						return matchMode;
					}
				}
				throw new EnumConstantNotPresentException(FindOperation.class, String.valueOf(id));
			}
		}

		/**
		 * @param coreData
		 */
		public Condition(JPack coreData)
		{
			super(coreData);
		}

		/**
		 * @return the BooleanValue
		 */
		public boolean getBooleanValue()
		{
			// Every typed getter reads the same value key; the caller chooses the getter that
			// matches the field type, and each falls back to false, 0, "", 0L or 0.0 when the
			// entry is missing.
			return this.getOption(kKeyConditionValue, false, true);
		}

		/**
		 * @return the IntValue
		 */
		public int getIntValue()
		{
			return this.getOption(kKeyConditionValue, 0);
		}

		/**
		 * @return the StringValue
		 */
		public String getStringValue()
		{
			return this.getOption(kKeyConditionValue, "");
		}

		/**
		 * @return the LongValue
		 */
		public long getLongValue()
		{
			return this.getOption(kKeyConditionValue, 0l);
		}

		/**
		 * @return the DoubleValue
		 */
		public double getDoubleValue()
		{
			return this.getOption(kKeyConditionValue, 0d);
		}

		public Type getType()
		{
			// A missing type counts as PLAIN; a stored value outside 1 to 4 makes this throw.
			return Type.find(getOption(kKeyQueryType, Type.PLAIN.getID()));
		}

		public int getFieldShortID()
		{
			// -1 when the condition carries no field ID.
			return getOption(kKeyFieldID, -1);
		}

		public boolean isAND()
		{
			// A missing entry or 0 means AND; any other value, for example 1, gives false.
			return this.getOption(kKeyBoolOperation, 0) == 0;
		}

		public FindOperation getFindOperation()
		{
			// A missing entry gives NONE; an id outside -1 to 13, such as 14, throws.
			return FindOperation.find(this.getOption(kKeyFindOperation, FindOperation.NONE.getID()));
		}

		public String getTableName()
		{
			// default table name is AssetRecords
			return this.getOption(kKeyTableName, "AssetRecords");
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Condition [");
			sb.append("fid=");
			sb.append(getFieldShortID());
			sb.append(", ");
			sb.append("isAND=");
			sb.append(isAND());
			sb.append(", ");
			sb.append("type=");
			sb.append(getType());
			sb.append(", ");
			sb.append("op=");
			sb.append(getFindOperation());
			sb.append("]");
			return sb.toString();
		}

	}
}
