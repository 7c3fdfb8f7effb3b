/*
 * Fills a read-only two-column table with every user name from the AuthenticationManager and that
 * user's role names, then shows the table in a scroll pane. Users are listed in sorted order, and
 * each user's roles are sorted and joined into a single text cell.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.DefaultView;
import com.norridex.cumulus.usermanagement.AuthenticationManager;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Read only summary of who may work with the catalog: every user of the server with the roles
 * that give the user its permissions.
 */
public class PermissionSummary extends JPanel
{
	private static final Logger log = Logging.getLogger(PermissionSummary.class);
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PermissionSummary.class.getClassLoader(), "preferences");

	public PermissionSummary(DefaultView defaultView, AuthenticationManager authenticationManager)
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		DefaultTableModel model = new DefaultTableModel(new Object[] {
			bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.permissionsummary.user.label"),
			bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.permissionsummary.roles.label") }, 0)
		{
			// Returning false for every cell keeps the whole table read only.
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		try
		{
			String[] users = authenticationManager.getUserNamesAsArray();
			Arrays.sort(users);
			for (String user : users)
			{
				String[] roles = authenticationManager.getUserRoleNamesAsArray(user);
				Arrays.sort(roles);
				StringBuilder text = new StringBuilder();
				// A separator is added only once text exists, so the roles "b" and "a" become "a,
				// b" after sorting, and a user without roles gets an empty cell.
				for (String role : roles)
					text.append(text.length() > 0 ? ", " : "").append(role);
				model.addRow(new Object[] { user, text.toString() });
			}
		}
		catch (CumulusException e)
		{
			// If a lookup fails, the rows added before the failure stay and the table is still
			// shown.
			log.error(e.getMessage(), e);
		}
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	public void setChildsEnabled(boolean enabled)
	{
		// There is no role check here, so enabling depends only on the argument.
		ComponentHelper.setEnabledRecursive(this, enabled);
	}

	public void destroy()
	{
		removeAll();
	}
}
