package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of a Query. A condition's position is its index in the list; deleting one moves
 * the later ones up.
 */
public class QueryConditionList extends ListPackManager
{
	protected QueryConditionList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	public int countQueryConditions()
	{
		return coreData.countItems();
	}

	/**
	 * The conditions in list order; each is wrapped once and then cached.
	 */
	public List<QueryCondition> getQueryConditions()
	{
		int maxSize = coreData.countItems();
		List<QueryCondition> result = new ArrayList<QueryCondition>(maxSize);
		for (int i = 0; i < maxSize; i++)
		{
			QueryCondition condition = (QueryCondition)getBaseManager(i);
			if (condition == null)
			{
				condition = newCondition(coreData.getPackageAt(i), i);
				register(key(condition), i, condition);
			}
			result.add(condition);
		}
		return result;
	}

	/**
	 * Adds an empty condition at the end.
	 */
	public QueryCondition appendQueryCondition()
	{
		int pos = coreData.countItems();
		QueryCondition condition = newCondition(JPack.newRecordPack(), pos);
		condition.setPosition(pos);
		pos = append(condition.getPack());
		register(key(condition), pos, condition);
		return condition;
	}

	/**
	 * Deletes the condition at the given position; an unknown position does nothing.
	 */
	public void deleteQueryCondition(int position)
	{
		List<QueryCondition> conditions = getQueryConditions();
		if (position < 0 || position >= conditions.size())
			return;
		remove(key(conditions.get(position)));
		for (int i = position + 1; i < conditions.size(); i++)
			conditions.get(i).setPosition(i - 1);
	}

	private QueryCondition newCondition(JPack core, int pos)
	{
		return new QueryCondition(core, saver, buildPath(path, QueryCondition.getPKKeys(), QueryCondition.getPKValues(pos)),
			preferences, changeManager);
	}

	/**
	 * Conditions are cached under a key of their own, since their positions change.
	 */
	private static String key(QueryCondition condition)
	{
		return "QC" + System.identityHashCode(condition);
	}

	protected static Class getChildClass(PathEntry pathEntry)
	{
		checkType(pathEntry);
		return QueryCondition.class;
	}

	protected static boolean hasChildClasses()
	{
		return true;
	}
}
