package com.norridex.cumulus.c6.prefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.cumulus.ejp.PlugInJobs;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJP;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;
import com.norridex.cumulus.utils.JPack;

import standin.Model;

/**
 * A plug-in's preference page: the web album registers itself as a general plug-in when the host
 * starts it, its page shows in the personal settings' general panel, and what is set there is
 * kept in the user's settings of that plug-in and seen again after reopening.
 */
public class PluginPreferencePageTest {
	private static final String WEB_ALBUM = "com.norridex.cumulus.ejp.webalbum.WebAlbumEJP";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aPluginsPageIsShownAndItsSettingsKept() throws Throwable {
		PlugInJobs.start(folder.newFolder("files"), folder.newFolder("ejp"), "Preferences", "WebAlbum");
		assertEquals(WEB_ALBUM, ((GeneralEJP) ((GeneralEJPRegistryImpl) RegistryManager.getInstance().getGeneralEJPRegistry()).getRegisteredEJPs().iterator().next()).getID());

		Window dialog = open();
		final JList pages = PlugInJobs.find(named(dialog, "usersettings.General"), JList.class, null);
		assertEquals("the application's page, then the plug-in's", 2, pages.getModel().getSize());
		assertTrue(pages.getSelectedValue().toString().contains("text='Web Album'"));
		final AbstractButton autoLoad = PlugInJobs.find(dialog, AbstractButton.class, "Open the last used project when the web album starts");
		assertFalse(autoLoad.isSelected());
		PlugInJobs.onEDT(new Runnable() { public void run() { autoLoad.doClick(); } });
		PlugInJobs.close(dialog, "OK");
		String stored = new JPack(Model.preferences.get("/")).getXML();
		assertTrue(stored, stored.contains(WEB_ALBUM));

		dialog = open();
		assertTrue("seen again after reopening", PlugInJobs.find(dialog, AbstractButton.class, "Open the last used project when the web album starts").isSelected());
		PlugInJobs.close(dialog, "Cancel");
	}

	/** the preferences at the web album's page of the personal settings' general tab */
	private static Window open() throws Throwable {
		return PlugInJobs.preferences("USER_SETTINGS", "TAB_GENERAL", WEB_ALBUM);
	}

	private static Component named(Component c, String suffix) {
		if (c.getClass().getName().endsWith(suffix)) {
			return c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = named(child, suffix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
