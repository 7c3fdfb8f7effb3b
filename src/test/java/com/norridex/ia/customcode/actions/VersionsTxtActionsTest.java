/*
 * Tests actions that read and write versions.txt, a properties file with one version per key of
 * the form com.norridex.product.<id>.version. installDir makes a folder whose file says
 * workgroupclient is 6.1.2.0. licenceUpdateNeeded and versionOk each run one action and return the
 * yes or no it stores. Product ids are comma-separated, and an id with no entry is passed over.
 * The last test merges a .tmp file into versions.txt at install and undoes it from the log at
 * uninstall.
 */
package com.norridex.ia.customcode.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionsTxtActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File installDir() throws IOException {
		// newFolder throws if the folder exists, so each test may call installDir only once.
		File dir = tmp.newFolder("app");
		write(new File(dir, "versions.txt"), "com.norridex.product.workgroupclient.version=6.1.2.0\n");
		return dir;
	}

	private static void write(File f, String text) throws IOException {
		// Makes the parents, since the licence file sits several folders deep.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static Properties read(File f) throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		// Properties.load reads ISO-8859-1, which covers the ASCII content written here.
		p.load(in);
		in.close();
		return p;
	}

	private String licenceUpdateNeeded(File dir, String ids, String licenceVersion) throws Exception {
		InstallerProxy ip = Installer.proxy(null, "VERSIONS_TXT_PRODUCT_ID", ids, "USER_INSTALL_DIR", dir.getPath(),
				"LICENSE_VERSION", licenceVersion);
		new CheckForLicenseUpdateNeededCommand().install(ip);
		return ip.substitute("$LICENSE_UPDATE_NEEDED$");
	}

	@Test
	public void licenceUpdateNeededWhenInstalledIsOlder() throws Exception {
		File dir = installDir();
		assertEquals("no", licenceUpdateNeeded(dir, "viewer,workgroupclient", "6.1.2"));
		// A licence newer than the installed version needs an update, as does a product that is
		// not installed.
		assertEquals("yes", licenceUpdateNeeded(dir, "workgroupclient", "6.1.3"));
		assertEquals("yes", licenceUpdateNeeded(dir, "viewer", "1.0"));
	}

	private String versionOk(File dir, String ids, String min, String max) throws Exception {
		InstallerProxy ip = Installer.proxy(null, "PRODUCTS_TO_CHECK", ids, "USER_INSTALL_DIR", dir.getPath(),
				"MIN_VERSION", min, "MAX_VERSION", max);
		new CheckInstalledVersionCommand().install(ip);
		return ip.substitute("$VERSION_OK$");
	}

	@Test
	public void installedVersionMustLieInTheRange() throws Exception {
		File dir = installDir();
		// The range is inclusive: min and max both 6.1.2 accept 6.1.2.0.
		assertEquals("yes", versionOk(dir, "workgroupclient", "6.1.2", "6.1.2"));
		// viewer has no entry, so workgroupclient's version is checked against 6..7.
		assertEquals("yes", versionOk(dir, "viewer,workgroupclient", "6", "7"));
		assertEquals("no", versionOk(dir, "workgroupclient", "6.1.3", "7"));
		assertEquals("no", versionOk(dir, "workgroupclient", "5", "6.1.1"));
		// A product with no entry fails whatever the range.
		assertEquals("no", versionOk(dir, "viewer", "1", "9"));
	}

	@Test
	public void installedProductVersionIsStored() throws Exception {
		File dir = installDir();
		InstallerProxy ip = Installer.proxy(null, "VERSIONS_TXT_PRODUCT_ID", "viewer,workgroupclient", "USER_INSTALL_DIR", dir.getPath());
		new GetInstalledProductVersionCommand().install(ip);
		assertEquals("6.1.2.0", ip.substitute("$INSTALLED_PRODUCT_VERSION$"));
		ip = Installer.proxy(null, "VERSIONS_TXT_PRODUCT_ID", "viewer", "USER_INSTALL_DIR", dir.getPath());
		new GetInstalledProductVersionCommand().install(ip);
		// With no entry for any listed id, the variable is set to an empty string.
		assertEquals("", ip.substitute("$INSTALLED_PRODUCT_VERSION$"));
	}

	@Test
	public void servicePackVersionGoesToTheInstalledEdition() throws Exception {
		File dir = installDir();
		new CreateVersionsTXTForSPCommand().install(Installer.proxy(null, "USER_INSTALL_DIR", dir.getPath()));
		Properties p = read(new File(dir, "versions.txt"));
		// The installed edition's version is overwritten with the service pack version, and an
		// about.sp key is added.
		assertEquals("6.0.3.1", p.getProperty("com.norridex.product.workgroupclient.version"));
		assertEquals("Service Pack 1", p.getProperty("com.norridex.product.workgroupclient.about.sp"));

		// no versions.txt: the edition comes from the licence text
		File fresh = tmp.newFolder("fresh");
		// The licence lives under conf on Windows and inside the application bundle elsewhere.
		String licence = System.getProperty("os.name").toLowerCase().startsWith("win") ? "conf/license.txt" : "Cumulus.app/Contents/MacOS/conf/license.txt";
		write(new File(fresh, licence), "Owner: Test\nEdition: Cumulus Viewer\n");
		new CreateVersionsTXTForSPCommand().install(Installer.proxy(null, "USER_INSTALL_DIR", fresh.getPath()));
		// The Edition line names the viewer, so a new versions.txt gets the viewer's key.
		assertEquals("6.0.3.1", read(new File(fresh, "versions.txt")).getProperty("com.norridex.product.viewer.version"));
	}

	@Test
	public void versionsTxtMergedAndUnmerged() throws Exception {
		File dir = tmp.newFolder("vt");
		File versions = new File(dir, "versions.txt");
		write(versions, "a=1\nb=2\n");
		write(new File(dir, "versions.txt.tmp"), "b=3\nc=4\n");
		File log = tmp.newFile("install.log");
		// VERSION_TXT_DIR picks the folder; USER_INSTALL_DIR points nowhere, showing it is not
		// used when the other is set.
		new UpdateVersionsTXTCommand().install(Installer.proxy(log, "VERSION_TXT_DIR", dir.getPath(), "USER_INSTALL_DIR", "/nowhere"));
		Properties p = read(versions);
		assertEquals("1", p.getProperty("a"));
		assertEquals("3", p.getProperty("b"));
		// The .tmp values win: b goes from 2 to 3, c is added, a is kept.
		assertEquals("4", p.getProperty("c"));

		new UpdateVersionsTXTCommand().uninstall(new UninstallerProxy(log));
		p = read(versions);
		assertEquals("1", p.getProperty("a"));
		assertNull(p.getProperty("b"));
		// Uninstall removes the keys the merge added or changed rather than restoring them: b is
		// gone, not back at 2.
		assertNull(p.getProperty("c"));

		// a versions.txt made by the install alone is deleted on uninstall
		versions.delete();
		// The folder now comes only from USER_INSTALL_DIR, and no versions.txt exists before
		// install.
		new UpdateVersionsTXTCommand().install(Installer.proxy(log, "USER_INSTALL_DIR", dir.getPath()));
		new UpdateVersionsTXTCommand().uninstall(new UninstallerProxy(log));
		assertFalse(versions.exists());
	}
}
