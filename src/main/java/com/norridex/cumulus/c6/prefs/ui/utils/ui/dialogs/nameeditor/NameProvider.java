package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor;

/**
 * The names (and descriptions) per language that a name editor edits. pushPack keeps the state
 * so that popPack can restore it or forgetPush can drop it.
 */
public interface NameProvider
{
	public String getName(int cumulusLanguageID);

	public void setName(int cumulusLanguageID, String name);

	public boolean supportsDescription();

	public String getDescription(int cumulusLanguageID);

	public void setDescription(int cumulusLanguageID, String description);

	public boolean isEditable();

	public void pushPack();

	public void popPack();

	public void forgetPush();

	/**
	 * Whether a name without a language may be edited as well.
	 */
	public boolean supportNoLanguage();
}
