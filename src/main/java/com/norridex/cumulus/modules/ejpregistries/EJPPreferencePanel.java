package com.norridex.cumulus.modules.ejpregistries;

import com.norridex.cumulus.Pack;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A page an EJP adds to the preferences dialog. getPanel is handed the EJP's preferences pack;
 * savePreferences writes the panel's values back into it.
 */
public interface EJPPreferencePanel {

    Icon getIcon();

    String getName();

    JPanel getPanel(Pack prefsPack);

    void savePreferences();
}
