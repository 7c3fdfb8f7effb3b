package com.norridex.cumulus.c6.prefs.ui.utils;

/**
 * The implementation of C that DefaultView.getC() returns.
 */
public class CI implements C
{
}
