package com.norridex.common.utils.ui.swing.dialogs.listchooser;

/**
 * Supplies a text the ListChooser shows below its list.
 */
public interface AdditionalInformationProvider
{
	String getAdditionalInformation();
}
