package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

/**
 * Applications using the BaseManager class must implement this interface.
 * Implementations of this interface do the real work to read and save
 * the preferences.
 */
public interface Saver
{
	void save(String appID, JPack core);

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);

	/**
	 * Pre-change and post-change notifications each carry the BaseManager concerned, so one
	 * listener can serve several managers.
	 */
	void firePreChange(BaseManager baseManager);
	
	void firePostChange(BaseManager baseManager);
	
	static interface ChangeListener
	{
		void preChange(BaseManager baseManager);
		
		void postChange(BaseManager baseManager);
	}
}
