package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Generates the pack a getter returns when the key is absent, only when it is needed.
 */
public interface PackFallback
{
	JPack generatePack();
}
