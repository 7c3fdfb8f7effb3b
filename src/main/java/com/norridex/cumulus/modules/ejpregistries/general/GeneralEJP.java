package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.cumulus.ejp.EJP;
import com.norridex.cumulus.modules.ejpregistries.EJPPreferencePanel;

/**
 * An EJP with a page of its own in the general preferences.
 */
public interface GeneralEJP extends EJP {

    EJPPreferencePanel getPreferencePanel();
}
