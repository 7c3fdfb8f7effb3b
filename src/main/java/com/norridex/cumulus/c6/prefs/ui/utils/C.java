package com.norridex.cumulus.c6.prefs.ui.utils;

/**
 * What AssetHandlingSets' DefaultView.getC() hands out; nothing in the project calls it, and its
 * members are not recovered.
 */
public interface C
{
}
