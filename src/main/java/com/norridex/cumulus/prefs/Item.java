/*
 * Declares what a named preference item offers: an ID, a default flag, per-locale descriptions and
 * display names, export as a JPack, and sharing restrictions.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

public interface Item
{

	String getID();

	boolean isDefault();

	String getDescription(int locale);

	void setDescription(int locale, String description);

	String getDisplayName(int locale, boolean fallbackOnFirst);

	void setDisplayName(int locale, String displayName);

	JPack exportSet();

	boolean isSharingRestricted();

	void setSharingRestricted(boolean sharingRestriced);

	RestrictionsList getRestrictionsList();

}
