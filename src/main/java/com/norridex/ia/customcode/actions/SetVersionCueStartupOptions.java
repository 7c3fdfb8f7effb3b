package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Custom install action that adds a path system property to a startup options XML file and removes
 * that property again on uninstall. The install log carries the directory and the path from
 * install to uninstall.
 */
public class SetVersionCueStartupOptions extends CustomCodeAction
{
	private static final String STARTUP_OPTIONS_PATH = "Server/config/StartupOptions.xml";
	
	public SetVersionCueStartupOptions()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
		// Any failure, such as a missing file or unparseable XML, is printed and rethrown as a
		// nonfatal exception, so the installer goes on.
		try
		{
			String versionCueDir = ip.substitute("$VERSIONCUE_DIR$");
			String cumulusJcPath = ip.substitute("$CUMULUSJC_PATH$"); 

			// If our destination variable is set, then do the work.
			DataOutput out = ip.getLogOutput();
			// If either variable is empty, the file is not touched and nothing is written to the
			// log.
			if(versionCueDir.equals(""))
			{
				System.err.println("SetVersionCueStartupOptions: $VERSIONCUE_DIR$ not set!");
			}
			else if(cumulusJcPath.equals(""))
			{
				System.err.println("SetVersionCueStartupOptions: $CUMULUSJC_PATH$ not set!");
			}
			else if(modifyXMLFile(new File(versionCueDir, STARTUP_OPTIONS_PATH), cumulusJcPath))
			{
			    // log the directory and cumulusJc path so we can re-set back on uninstall
			    out.writeUTF(versionCueDir);
			    out.writeUTF(cumulusJcPath);
			}
		}
		catch(Exception e)
		{
			System.err.println("SetVersionCueStartupOptions: ");
			e.printStackTrace();
			throw new NonfatalInstallException("SetVersionCueStartupOptions ERROR");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		// Read the directory and cumulusJc path
		DataInput in = up.getLogInput();
		try
		{
			// Reads must match the write order in install: the directory first, then the path.
			String versionCueDir = in.readUTF(); 
			String cumulusJcPath = in.readUTF();	
			// The removal matches by key only. The logged path value is not compared.
			unModifyXMLFile(new File(versionCueDir, STARTUP_OPTIONS_PATH), cumulusJcPath);
		}
		catch(Exception e)
		{
			System.err.println("SetVersionCueStartupOptions: ");
			e.printStackTrace();
			throw new NonfatalInstallException("SetVersionCueStartupOptions ERROR");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage()
	{
		return "SetVersionCueStartupOptions";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage()
	{
		return "SetVersionCueStartupOptions";
	}
	
	public static void main(String[] args)
	{
	}
	
	/**
	 * Modifies the given startup options file and adds the given path as the
	 * com.norridex.cumulus.path system property if it is missing.
	 * @param startupOptionsFile the StartupOptions.xml file
	 * @param path the CumulusJC path
	 * @return true if the file was changed and saved
	 */
	private static boolean modifyXMLFile(File startupOptionsFile, String path) throws IOException, JDOMException
	{
		/* search in startup options for existing CumulusJc entry, add missing one */
		boolean isModified = false;
		SAXBuilder builder = new SAXBuilder();
		// A DOCTYPE reference resolves to empty input, so parsing never tries to fetch a DTD.
		builder.setEntityResolver(new NoOpEntityResolver());
		FileInputStream fis = new FileInputStream(startupOptionsFile);
		Document document;
		try
		{
			document = builder.build(new BufferedInputStream(fis));
		}
		finally
		{
			fis.close();
		}
		Element root = document.getRootElement();
		if(root != null)
		{
			// Expected layout is root > vcmap > vcentry key="systemProperties" > vcmap > vcentry
			// entries.
			Element rootMap = root.getChild("vcmap");
			List entries = rootMap.getChildren("vcentry");
			for(int i = 0; i < entries.size(); i ++)
			{
				Element kid = (Element)entries.get(i);
				// Keys are compared case-insensitively. Every matching systemProperties entry gets
				// the property added if it lacks one.
				if(kid.getAttributeValue("key").equalsIgnoreCase("systemProperties") == true)
				{
					Element sysPropsVC = kid.getChild("vcmap");
					// If the key already exists, its value is left as it is. This also keeps
					// repeated installs from adding duplicates.
					if((sysPropsVC != null) && (entryExists(sysPropsVC, "com.norridex.cumulus.path") == false))
					{
						// Builds <vcentry
						// key="com.norridex.cumulus.path"><vcstring>path</vcstring></vcentry>.
						Element cumPathProp = new Element("vcentry");
						cumPathProp.setAttribute("key", "com.norridex.cumulus.path");
						Element val = new Element("vcstring");
						val.setText(path);
						cumPathProp.addContent(val);
						sysPropsVC.addContent(cumPathProp);
						isModified = true;
					}
				}
			}
		}
		/* if we added cumulus/CumulusJc path, save the file */
		if(isModified)
		{
			// The input stream is already closed here, so the file is not held open for reading
			// while it is rewritten.
			XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setIndent("  ").setTextMode(Format.TextMode.TRIM_FULL_WHITE));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(startupOptionsFile));
			try
			{
				outputter.output(document, bos);
			}
			finally
			{
				bos.close();
			}
		}
		return isModified;
	}
	
	/**
	 * Modifies the given startup options file and removes the
	 * com.norridex.cumulus.path system property if it exists.
	 * @param startupOptionsFile the StartupOptions.xml file
	 * @param path the CumulusJC path
	 * @return true if the file was changed and saved
	 */
	private static boolean unModifyXMLFile(File startupOptionsFile, String path) throws IOException, JDOMException
	{
		boolean isModified = false;
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new NoOpEntityResolver());
		FileInputStream fis = new FileInputStream(startupOptionsFile);
		Document document;
		try
		{
			document = builder.build(new BufferedInputStream(fis));
		}
		finally
		{
			fis.close();
		}
		Element root = document.getRootElement();
		if(root != null)
		{
			// get the vcmap for the vcentry 
			// find the vcentry that is for systemProperties
			// find the vcentry in that vcmap that is for the cumulus path
			// rip it out
			Element vcmap = root.getChild("vcmap");
			List vcentries = vcmap.getChildren("vcentry");
			for(int i = 0; i < vcentries.size(); i ++)
			{
				Element vcentryMap = (Element)vcentries.get(i);
				if(vcentryMap.getAttributeValue("key").equalsIgnoreCase("systemProperties") == true)
				{
					vcentryMap = vcentryMap.getChild("vcmap");

					if(vcentryMap != null)
					{
						List systemProperties = vcentryMap.getChildren("vcentry");
						// Walks backward because the list from getChildren is live. Removing an
						// element shrinks it, and a forward walk would skip the element after each
						// removal.
						for(int j = systemProperties.size() - 1; j >= 0; j --)
						{
							Element vcentry = (Element)systemProperties.get(j);
							if((vcentry != null) && 
									(vcentry.getAttributeValue("key").equalsIgnoreCase("com.norridex.cumulus.path") == true))
							{
								Element parent = (Element)vcentry.getParent();							
								parent.removeContent(vcentry);
								isModified = true;
							}
						}
					}
				}
			}
		}
		/* if we removed cumulus/CumulusJc path, save the file */
		if(isModified)
		{
			XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setIndent("  ").setTextMode(Format.TextMode.TRIM_FULL_WHITE));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(startupOptionsFile));
			try
			{
				outputter.output(document, bos);
			}
			finally
			{
				bos.close();
			}
		}
		return isModified;
	}

	/**
	 * A quick utility method to make life easy, does a vcentry exist within a given parent element
	 */
	private static boolean entryExists(Element parent, String key)
	{
		boolean exists = false;
		List vcentries = parent.getChildren("vcentry");
		// Order does not matter here. The loop stops at the first case-insensitive match.
		for(int i = vcentries.size() - 1; i >= 0; i --)
		{
			if(((Element)vcentries.get(i)).getAttributeValue("key").equalsIgnoreCase(key))
			{
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	/*
	 * Resolves every external entity to empty input, so no DTD is loaded
	 */
	static class NoOpEntityResolver implements EntityResolver
	{		
		public InputSource resolveEntity(String pubid, String sysid)
		{
			/* no dtd loading, just return empty string */
			return new InputSource(new StringReader(""));
		}
	}

}
