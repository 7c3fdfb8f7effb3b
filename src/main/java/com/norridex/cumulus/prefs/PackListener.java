package com.norridex.cumulus.prefs;

/**
 * Told by a BaseManager before and after its registered packs and child managers are folded into
 * its core pack.
 */
public interface PackListener
{
	void prepareToSavePack();

	void packSaved();
}
