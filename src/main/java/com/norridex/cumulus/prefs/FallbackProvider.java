package com.norridex.cumulus.prefs;

/**
 * Shared fallbacks for getOption(int, PackFallback); each generates a new pack on every call.
 */
public class FallbackProvider
{
	private static final PackFallback g_listPackFallback = new ListPackFallback();
	private static final PackFallback g_recordPackFallback = new RecordPackFallback();

	public static PackFallback getListPackFallback()
	{
		return g_listPackFallback;
	}

	public static PackFallback getRecordPack()
	{
		return g_recordPackFallback;
	}
}
