/*
 * Runs the clean-up actions on files made under a temporary folder and checks which files each
 * action deletes and which it keeps. Each test builds a tree with touch, then passes install a
 * proxy whose variables come from Installer.proxy. Some tests then call uninstall with an
 * UninstallerProxy, which reads either the proxy made just before or the log written at install.
 * setUp skips every test on Windows and Mac.
 */
package com.norridex.ia.customcode.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The clean-up actions as run on systems other than Windows and Mac. */
public class CleanupActionsTest {
	/**
	 * The JUnit rule gives each test a fresh folder and deletes it afterwards, so no test sees
	 * another's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;

	@Before
	public void setUp() throws IOException {
		String os = System.getProperty("os.name");
		// A failed assumption marks the test as skipped, not failed; the check is a Windows prefix
		// or Mac anywhere in the OS name.
		Assume.assumeFalse(os.startsWith("Windows") || os.indexOf("Mac") > -1);
		// Resolves any links in the temporary path, so the link tests below add the only links the
		// actions meet.
		root = tmp.getRoot().getCanonicalFile();
	}

	private File touch(String path) throws IOException {
		File f = new File(root, path);
		// Parents are made first so nested paths such as a/b/c.res work in one call.
		f.getParentFile().mkdirs();
		// Returns false without error if the file exists, so touch can also recreate a deleted
		// file.
		f.createNewFile();
		return f;
	}

	@Test
	public void userSettingsOfOneOrAllUsers() throws Exception {
		File alice = touch("home/alice/AppData/Roaming/Canto/Cumulus/prefs.xml");
		File bob = touch("home/bob/AppData/Roaming/Canto/Cumulus/prefs.xml");
		File other = touch("home/bob/AppData/Roaming/Canto/Other/keep.xml");
		String home = System.getProperty("user.home");
		// The current home becomes the first home folder, so "me" below means that user only.
		System.setProperty("user.home", new File(root, "home/alice").getPath());
		try {
			new DeleteAllUsersSettingsCommand().install(Installer.proxy(null, "PRODUCT_FOLDER", "Cumulus", "CLEANUP_USER", "me"));
			// With CLEANUP_USER "me", only the settings folder under the current home goes; the
			// other user's file survives.
			assertFalse(alice.getParentFile().exists());
			assertTrue(bob.exists());
			// the uninstall takes its variables from the installer's proxy
			Installer.proxy(null, "PRODUCT_FOLDER", "Cumulus", "CLEANUP_USER", "all");
			new DeleteAllUsersSettingsCommand().uninstall(new UninstallerProxy(null));
			assertFalse(bob.getParentFile().exists());
			// All users' settings folders go, but a sibling folder under the same vendor folder is
			// kept.
			assertTrue(other.exists());
		} finally {
			// Restores user.home, since the property is global to the JVM and later tests would
			// see the fake home.
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void folderIconFiles() throws Exception {
		File icon = touch("folder/Icon\r");
		File iconPng = touch("folder/Icon.png");
		File myIcon = touch("folder/MyIcon");
		File icons = new File(root, "folder/Icons");
		icons.mkdir();
		new DeleteFolderIconOnMac().install(Installer.proxy(null, "FOLDER_WITH_ICON", icon.getParent()));
		// The carriage-return name and Icon.png go, while MyIcon and the Icons folder stay, so the
		// test expects similar names to be spared.
		assertFalse(icon.exists() || iconPng.exists());
		assertTrue(myIcon.exists() && icons.exists());
		// Recreates the icon and rebuilds the proxy, since uninstall gets FOLDER_WITH_ICON only
		// from the latest proxy.
		touch("folder/Icon\r");
		Installer.proxy(null, "FOLDER_WITH_ICON", icon.getParent());
		new DeleteFolderIconOnMac().uninstall(new UninstallerProxy(null));
		assertFalse(icon.exists());
	}

	@Test
	public void menuXmlFilesInTheResourceFolder() throws Exception {
		File menu = touch("Cumulus.lproj/Menu.xml");
		File deep = touch("Cumulus.lproj/English.lproj/deep/MenuBar.xml");
		File strings = touch("Cumulus.lproj/Strings.xml");
		File text = touch("Cumulus.lproj/Menu.txt");
		File outside = touch("other/Menu.xml");
		new DeleteMenuXMLFilesCommand().install(Installer.proxy(null, "USER_INSTALL_DIR", root.getPath()));
		// Menu.xml and MenuBar.xml go even three levels under the .lproj folder.
		assertFalse(menu.exists() || deep.exists());
		// Kept: a different name, a non-XML extension, and a Menu.xml outside any .lproj folder.
		assertTrue(strings.exists() && text.exists() && outside.exists());
	}

	@Test
	public void olderVersionedLibrariesAndTools() throws Exception {
		File oldLib = touch("inst/lib/libfoo.so.7.0.9");
		File newLib = touch("inst/lib/libfoo.so.7.0.10");
		File zip = touch("inst/lib/ZipProcessor.so.7.9.9");
		File oldFilter = touch("inst/lib/Filters/x.jnilib.7.0.0");
		File newFilter = touch("inst/lib/Filters/x.jnilib.7.1.0");
		File oldTool = touch("inst/bin/cumulustool.7.0.0");
		File newTool = touch("inst/bin/cumulustool.7.1.0");
		File plain = touch("inst/lib/plain.so");
		File notChosen = touch("other/lib/libfoo.so.7.0.0");
		touch("other/lib/libfoo.so.7.1.0");
		// OVERWRITE_USER_INSTALL_DIR is expected to win over USER_INSTALL_DIR, so nothing under
		// "other" is touched.
		new DeleteOldVersions().install(Installer.proxy(null, "OVERWRITE_USER_INSTALL_DIR", new File(root, "inst").getPath(),
				"USER_INSTALL_DIR", new File(root, "other").getPath()));
		// Versions compare by number, not text: 7.0.9 is older than 7.0.10 though "9" sorts after
		// "1". ZipProcessor goes though no newer copy sits beside it.
		assertFalse(oldLib.exists() || zip.exists() || oldFilter.exists() || oldTool.exists());
		// The newest of each versioned name stays in lib, in Filters and in bin, as does a library
		// with no version suffix.
		assertTrue(newLib.exists() && newFilter.exists() && newTool.exists() && plain.exists() && notChosen.exists());
	}

	@Test
	public void resFilesInLprojFoldersButNotThroughLinks() throws Exception {
		File res = touch("inst/a.lproj/x.res");
		File deep = touch("inst/a.lproj/sub/y.res");
		File outside = touch("inst/other/z.res");
		File linked = touch("linked/b.lproj/l.res");
		// Files under a link inside the install folder must survive, so the walk is expected not
		// to follow links.
		Files.createSymbolicLink(new File(root, "inst/link").toPath(), new File(root, "linked").toPath());
		new DeleteResFilesCommand().install(Installer.proxy(null, "USER_INSTALL_DIR", new File(root, "inst").getPath()));
		assertFalse(res.exists() || deep.exists());
		assertTrue(linked.exists() && outside.exists());
	}

	@Test
	public void resFilesUnderALinkedFolder() throws Exception {
		File res = touch("inst/a.lproj/x.res");
		Files.createSymbolicLink(new File(root, "alias").toPath(), root.toPath());
		// The install folder is named through a link above it and must still be cleaned, so a
		// linked path as a whole is expected to work.
		new DeleteResFilesCommand().install(Installer.proxy(null, "USER_INSTALL_DIR", new File(root, "alias/inst").getPath()));
		assertFalse(res.exists());
	}

	@Test
	public void resAndPackFilesAtUninstall() throws Exception {
		File res = touch("inst/a.lproj/x.res");
		File packInLproj = touch("inst/a.lproj/x.pack");
		File pack = touch("inst/Conf/sub/s.pack");
		File resInConf = touch("inst/Conf/c.res");
		File otherPack = touch("inst/other/o.pack");
		File log = new File(root, "install.log");
		new DeleteResPackFilesUninstallCommand().install(Installer.proxy(log, "USER_INSTALL_DIR", new File(root, "inst").getPath()));
		// Install only records the folder in the log; nothing is deleted yet.
		assertTrue(res.exists() && pack.exists());
		new DeleteResPackFilesUninstallCommand().uninstall(new UninstallerProxy(log));
		// Uninstall reads the log and removes .res files in .lproj folders and .pack files under
		// Conf.
		assertFalse(res.exists() || pack.exists());
		// A .pack in .lproj, a .res in Conf and a .pack elsewhere all stay, so each extension is
		// tied to its own folder.
		assertTrue(packInLproj.exists() && resInConf.exists() && otherPack.exists());
		try {
			// A log that does not exist must make uninstall throw, with exactly the message
			// checked below.
			new DeleteResPackFilesUninstallCommand().uninstall(new UninstallerProxy(new File(root, "none.log")));
			fail();
		} catch (NonfatalInstallException e) {
			assertEquals("DeleteResPackFilesUninstallCommand ERROR", e.getMessage());
		}
	}
}
