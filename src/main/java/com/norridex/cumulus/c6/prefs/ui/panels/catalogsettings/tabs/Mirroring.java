/*
 * Builds the mirroring tab of a catalog's settings from the DBMirroring object that the
 * DefaultView's settings root supplies. A check box and a combo box listing the server's available
 * mirror modules write each change straight into that object through item listeners.
 * setChildsEnabled decides whether the controls can be used. The constructor path calls it once
 * with true, so the admin and slave checks apply as soon as the tab is built.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.tabs;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.DefaultView;
import com.norridex.cumulus.db.dbmirror.DBMirrorManager;
import com.norridex.cumulus.prefs.DBMirroring;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Mirroring tab of a catalog's settings: whether the catalog is mirrored into an external
 * database and by which of the server's mirror modules. Only mirroring admins may change it.
 */
public class Mirroring extends JPanel
{
	private static final Logger log = Logging.getLogger(Mirroring.class);
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(Mirroring.class.getClassLoader(), "preferences");

	private DBMirroring dbMirroring;
	private boolean isMirroringAdmin;

	public Mirroring(DefaultView defaultView)
	{
		this.dbMirroring = defaultView.getCatalogSettingsRoot().getDBMirroring();
		this.isMirroringAdmin = defaultView.isMirroringAdmin();
		initComponents(defaultView);
	}

	private void initComponents(DefaultView defaultView)
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The array starts empty so that a failed lookup of the server's mirror modules, which is
		// only logged, leaves an empty combo box instead of stopping the tab from being built.
		GUID[] mirrors = new GUID[0];
		try
		{
			mirrors = DBMirrorManager.getInstance(defaultView.getCatalog().getServer()).getMirrorsAvailable();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		final JComboBox modules = new JComboBox(mirrors);
		modules.setSelectedItem(dbMirroring.getMirroringModule());
		// The listener is added after the stored module has been selected, so that initial
		// selection is not written back into the settings.
		modules.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// A change of selection also fires a DESELECTED event for the old item, and only
				// the newly selected module is stored.
				if (e.getStateChange() == ItemEvent.SELECTED)
					dbMirroring.setMirroringModule((GUID) e.getItem());
			}
		});
		final JCheckBox enabled = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.mirroring.enable.label"), dbMirroring.isMirroringEnabled());
		enabled.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				dbMirroring.enableMirroring(enabled.isSelected());
			}
		});
		add(enabled, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.catalogsettings.mirroring.module.label")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(modules, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		setChildsEnabled(true);
	}

	public void setChildsEnabled(boolean enabled)
	{
		// Controls are enabled only when the caller asks for it, the user is a mirroring admin and
		// the catalog is not a mirroring slave. The slave flag is read again on each call.
		ComponentHelper.setEnabledRecursive(this, enabled && isMirroringAdmin && !dbMirroring.isMirroringSlave());
	}

	public void destroy()
	{
		removeAll();
	}
}
