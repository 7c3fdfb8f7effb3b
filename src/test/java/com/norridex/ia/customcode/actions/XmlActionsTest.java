/*
 * Tests actions that edit XML files: they append package records, write the language into a config
 * file, add and remove a path entry in a startup options file, and print installed products. Each
 * test writes its input under the temporary folder, runs the action, and parses the file again
 * with root to check. The startup-options test passes the install log to uninstall to undo its
 * change.
 */
package com.norridex.ia.customcode.actions;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlActionsTest {
	/**
	 * JDOM namespaces compare by URI, so records match whatever prefix each file uses.
	 */
	private static final Namespace PACKAGE = Namespace.getNamespace("http://www.norridex.com/XML/ns/Package/1.0");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String xml) throws IOException {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		// The text is written as UTF-8 bytes, matching what the parser expects with no encoding
		// declared.
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f;
	}

	private static Element root(File f) throws Exception {
		return new SAXBuilder().build(f).getRootElement();
	}

	@Test
	public void setRecordsAreAppended() throws Exception {
		File sets = write("sets.xml", "<p:package xmlns:p='" + PACKAGE.getURI() + "'><p:record name='old'/></p:package>");
		// The added file uses another prefix and has one record with no namespace.
		File add = write("add.xml", "<x:package xmlns:x='" + PACKAGE.getURI() + "'><x:record name='a'/><record name='plain'/><x:record name='b'/></x:package>");
		new ModifyCumulusSetsXMLCommand().install(Installer.proxy(null, "MODIFY_SET_PATH", sets.getPath(), "MODIFY_SET_MODIFIER_PATH", add.getPath()));
		List records = root(sets).getChildren();
		// Only the two namespaced records are appended after "old"; the unqualified one is left
		// out.
		assertEquals(3, records.size());
		assertEquals("b", ((Element)records.get(2)).getAttributeValue("name"));
		// The appended record keeps the package namespace, not the empty one.
		assertEquals(PACKAGE, ((Element)records.get(2)).getNamespace());
	}

	@Test
	public void languageGoesIntoTheConfigFile() throws Exception {
		Namespace client = Namespace.getNamespace("http://www.norridex.com/ns/ClientConfig/1.0");
		Namespace server = Namespace.getNamespace("http://www.norridex.com/ns/ServerConfig/1.0");
		File clientXml = write("client.xml", "<c xmlns='" + client.getURI() + "'><Language>en</Language></c>");
		new SetAppLanguageCommand().install(Installer.proxy(null, "INSTALLER_LOCALE", "ja_JP", "LANGUAGE_CONF_FILE", clientXml.getPath(),
				"USER_INSTALL_DIR", tmp.getRoot().getPath()));
		// ja_JP becomes "ja": only the language before the underscore is written.
		assertEquals("ja", root(clientXml).getChildText("Language", client));
		File serverXml = write("server.xml", "<s xmlns='" + server.getURI() + "'><Port>1</Port></s>");
		new SetAppLanguageCommand().install(Installer.proxy(null, "INSTALLER_LOCALE", "de", "LANGUAGE_CONF_FILE", serverXml.getPath()));
		// The server file has no Language element, so the action must add one in the server
		// namespace.
		assertEquals("de", root(serverXml).getChildText("Language", server));
	}

	private static int pathEntries(File f) throws Exception {
		// Takes the first entry of the outer map (systemProperties here) and counts the path
		// entries in its inner map.
		Element props = (Element)root(f).getChild("vcmap").getChildren("vcentry").get(0);
		int n = 0;
		for (Object o : props.getChild("vcmap").getChildren("vcentry"))
			if (((Element)o).getAttributeValue("key").equals("com.norridex.cumulus.path"))
				n++;
		return n;
	}

	@Test
	public void startupOptionGetsThePathUntilUninstall() throws Exception {
		File options = write("vc/Server/config/StartupOptions.xml",
				"<o><vcmap><vcentry key='systemProperties'><vcmap><vcentry key='x'><vcstring>1</vcstring></vcentry></vcmap></vcentry></vcmap></o>");
		File log = new File(tmp.getRoot(), "install.log");
		String dir = new File(tmp.getRoot(), "vc").getPath();
		// The options file is found at Server/config/StartupOptions.xml under VERSIONCUE_DIR.
		new SetVersionCueStartupOptions().install(Installer.proxy(log, "VERSIONCUE_DIR", dir, "CUMULUSJC_PATH", "/opt/jc"));
		assertEquals(1, pathEntries(options));
		// present already: no second entry, nothing logged
		File log2 = new File(tmp.getRoot(), "install2.log");
		new SetVersionCueStartupOptions().install(Installer.proxy(log2, "VERSIONCUE_DIR", dir, "CUMULUSJC_PATH", "/other"));
		assertEquals(1, pathEntries(options));
		// The second log is never created, and File.length gives 0 for a missing file.
		assertEquals(0, log2.length());
		new SetVersionCueStartupOptions().uninstall(new UninstallerProxy(log));
		// Uninstall with the first log removes the entry it added.
		assertEquals(0, pathEntries(options));
	}

	@Test
	public void installedProductsArePrinted() throws Exception {
		File products = write("products.xml", "<products><product id='viewer' name='Viewer' version='6.0'/>"
				+ "<product id='workgroupclient' name='Workgroup' version='6.1.2'/></products>");
		// Unclosed root, so parsing fails; the action must not throw out of install, and it prints
		// nothing.
		File broken = write("broken.xml", "<products>");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output goes to a buffer; autoflush on println keeps each line from sitting in the
		// PrintStream.
		System.setOut(new PrintStream(buf, true));
		try {
			new FindInstalledProductsCommand().install(Installer.proxy(null, "INSTALLED_PRODUCTS_XML", products.getPath()));
			new FindInstalledProductsCommand().install(Installer.proxy(null, "INSTALLED_PRODUCTS_XML", broken.getPath()));
		} finally {
			// Restored in finally so a failure cannot leave System.out captured for later tests.
			System.setOut(out);
		}
		// Each product prints as name, version, id; line separators are normalized first so the
		// check passes on Windows.
		assertEquals("Viewer 6.0 viewer\nWorkgroup 6.1.2 workgroupclient\n", buf.toString().replace(System.getProperty("line.separator"), "\n"));
	}
}
