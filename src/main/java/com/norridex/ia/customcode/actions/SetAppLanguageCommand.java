/*
 * Writes the installer's language into an application configuration file and, for the client file
 * on macOS, into an application bundle's Info.plist. install shortens the locale to its language
 * code and calls modifyFile. Only when the file is named client.xml and the OS name contains Mac
 * does it also call modifyPListFile, passing the language name mapped from that code. Both methods
 * parse the file, edit the tree, close the input and then rewrite the same file.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SetAppLanguageCommand extends CustomCodeAction {
	/**
	 * Maps two-letter codes to the language names written into the plist; only these five codes
	 * are present, and lookup is case-sensitive.
	 */
	static Map langDefinitionsPList;	
	static 
	{
		langDefinitionsPList = new HashMap(5);
		langDefinitionsPList.put("en", "English");
		langDefinitionsPList.put("fr", "French");
		langDefinitionsPList.put("de", "German");
		langDefinitionsPList.put("ja", "Japanese");
		langDefinitionsPList.put("ko", "Korean");
	}
	
	public SetAppLanguageCommand() {
		super();
	}

	public void install(InstallerProxy ip) throws InstallException {
		try {
			String installerLocale = ip.substitute("$INSTALLER_LOCALE$");
			String confFilePath = ip.substitute("$LANGUAGE_CONF_FILE$");
			String userInstallDir = ip.substitute("$USER_INSTALL_DIR$");
			
			// Missing settings are only printed to standard error, and install then returns
			// without changing any file.
			if (confFilePath.equals("")) {
				System.err.println("SetAppLanguageCommand: $LANGUAGE_CONF_FILE$ not set!");
			} else {
				if (installerLocale.equals("")) {
					System.err.println("SetAppLanguageCommand: $INSTALLER_LOCALE$ not set!");
				} else {
					File confFile = new File(confFilePath); 					
					// if the locale contains an underscore, keep only the language part before it
					if (installerLocale.indexOf('_') != -1) {
						// For example, en_US becomes en; a locale without an underscore is used as
						// it stands.
						installerLocale = installerLocale.substring(0, installerLocale.indexOf('_'));						
					}
					modifyFile(confFile, installerLocale);
					if (confFile.getName().equalsIgnoreCase("client.xml")) {
						if (System.getProperty("os.name").indexOf("Mac") > -1) {
							// The first bundle name is tried, then the second when the first plist
							// is absent; the second path is not checked, so a missing file raises
							// an exception that becomes a nonfatal error.
							File plistFile = new File(userInstallDir, "Cumulus.app/Contents/Info.plist");
							if (!plistFile.exists()) {
								plistFile = new File(userInstallDir, "MediaDex.app/Contents/Info.plist");
							}
							modifyPListFile(plistFile, (String)SetAppLanguageCommand.langDefinitionsPList.get(installerLocale));
						}
					}
				}
			}			
		} catch (Exception e) {
			System.err.println("SetAppLanguageCommand: ");
			e.printStackTrace();
			throw new NonfatalInstallException("SetAppLanguageCommand ERROR");
		}
	}
	
    public void uninstall(UninstallerProxy up) throws InstallException {}
	
	public String getInstallStatusMessage() {
		return "SetAppLanguageCommand";
	}

	public String getUninstallStatusMessage() {
		return "SetAppLanguageCommand";
	}
	
	private void modifyFile(File file, String language) throws IOException, JDOMException
	{
		SAXBuilder builder = new SAXBuilder();
		Namespace ns;

        builder.setEntityResolver(new NoOpEntityResolver());
        FileInputStream in = new FileInputStream(file);
        Document doc = builder.build(new BufferedInputStream(in));        
        Element rootElement = doc.getRootElement();
        // The namespace depends only on the file name: client.xml, in any case, gets the client
        // namespace, and every other file gets the server one.
        if (file.getName().equalsIgnoreCase("client.xml")) {
        	ns = Namespace.getNamespace("ns", "http://www.norridex.com/ns/ClientConfig/1.0");
        } else {
        	ns = Namespace.getNamespace("ns", "http://www.norridex.com/ns/ServerConfig/1.0");
        }
        
        // Only direct children of the root are searched; when no Language element is found, a new
        // one is appended at the end of the root.
        Element langElem = rootElement.getChild("Language", ns);
        if (langElem == null) {
        	langElem = new Element("Language", ns);
        	rootElement.addContent(langElem);
        }
        langElem.setText(language);
        if (in != null) {
        	in.close();
        	in = null;
        }
        
        XMLOutputter xmlOut = new XMLOutputter(Format.getRawFormat().setIndent("  ").setTextMode(Format.TextMode.TRIM_FULL_WHITE));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
        	xmlOut.output(doc, out);
        } finally {
        	out.close();
        }
	}
	
	private void modifyPListFile(File plistFile, String language) throws IOException, JDOMException
	{
		SAXBuilder builder = new SAXBuilder();

        builder.setEntityResolver(new NoOpEntityResolver());
        FileInputStream in = new FileInputStream(plistFile);
        Document doc = builder.build(new BufferedInputStream(in));        
        Element rootElement = doc.getRootElement();
        
		// Finds the first child whose trimmed text is CFBundleDevelopmentRegion and sets the text
		// of the element that follows it, since plist keys and values alternate. A key at the end
		// of the dict, or a root with no dict, leaves the tree unchanged, though the file is still
		// rewritten.
		Element dict = rootElement.getChild("dict");
		if (dict != null) {
			Iterator children = dict.getChildren().iterator();
			while (children.hasNext()) {
				Element child = (Element)children.next();
				if (child.getTextTrim().equals("CFBundleDevelopmentRegion")) {
					if (children.hasNext()) {
						child = (Element)children.next();
						child.setText(language);
					}
					break;
				}
			}
		}
        
        if (in != null) {
        	in.close();
        	in = null;
        }
		
        XMLOutputter xmlOut = new XMLOutputter(Format.getRawFormat().setIndent("  ").setTextMode(Format.TextMode.TRIM_FULL_WHITE));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(plistFile));
        try {
        	xmlOut.output(doc, out);
        } finally {
        	out.close();
        }
	}

	class NoOpEntityResolver implements EntityResolver {
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}
