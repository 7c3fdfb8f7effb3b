/*
 * Gives the item properties dialog its server, session, server and user item managers, permission
 * names and extra tabs; the dialog adds each extra tab after its own built-in tabs.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemproperties;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.prefs.ItemManager;

import java.util.List;

import javax.swing.JPanel;

public interface Environment {
	Server getServer();

	CumulusSession getCumulusSession();

	ItemManager getItemManagerServer();

	ItemManager getItemManagerUser();

	String getPermissionViewSharedSet();

	String getPermissionModifySharedSet();

	String getPermissionCreateSharedSet();

	String getPermissionManageUserSets();

	String getPermissionDeleteSharedSet();

	/**
	 * May return null, in which case the dialog adds no extra tabs.
	 */
	List<TabDescriptor> getAdditionalTabs();

	/**
	 * Each descriptor supplies one extra tab: its title and the panel shown as its content.
	 */
	public interface TabDescriptor {
		String getTitle();

		JPanel getPanel();
	}

}
