/*
 * A PackFallback that returns a new list-type JPack from JPack.newListPack on each call.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public class ListPackFallback
	implements PackFallback
{

	public ListPackFallback()
	{
	}

	public JPack generatePack()
	{
		return JPack.newListPack();
	}

}
