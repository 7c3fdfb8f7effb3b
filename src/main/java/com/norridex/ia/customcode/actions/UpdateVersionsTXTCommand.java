/*
 * Merges the key/value pairs from versions.txt.tmp into versions.txt at install and takes them
 * back out at uninstall. install loads the temp file as properties and overlays each key onto the
 * existing versions.txt, or writes the temp values as a new file. It then logs the file's absolute
 * path, every new key and a KEYS_END marker. uninstall reads that log in the same order, removes
 * the listed keys, and either rewrites the file or deletes it when nothing remains.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class UpdateVersionsTXTCommand extends CustomCodeAction
{
	public UpdateVersionsTXTCommand()
	{}
	
	public void install(InstallerProxy ip) throws com.zerog.ia.api.pub.InstallException
	{
		
		String versionsDir="";
		// Falls back to $USER_INSTALL_DIR$ when $VERSION_TXT_DIR$ is null or empty.
		String tmp_dir = ip.substitute("$VERSION_TXT_DIR$");
		if((tmp_dir==null)||(tmp_dir.equals("")))
			versionsDir = ip.substitute("$USER_INSTALL_DIR$");
		else
			versionsDir = tmp_dir;
		
		
		File versionTmp  = new File(versionsDir,"versions.txt.tmp");
		
		Properties newvalues = new Properties();
		Properties oldvalues = new Properties();
		FileInputStream inTmp=null;
		FileInputStream in=null;
		FileOutputStream out=null;
		File versions=null;
		DataOutput dout = ip.getLogOutput();

		// When neither variable gives a directory, nothing is read, written or logged.
		if(versionsDir.equals("")) return ;
		versions = new File(versionsDir,"versions.txt");
		
		try
		{
			inTmp = new FileInputStream(versionTmp);
			newvalues.load(inTmp);
		
			// if versions file ready exists, 
			// read versions file then update its' content
			// then store it
			if(versions.exists())
			{					
					in = new FileInputStream(versions);
					oldvalues.load(in);
					
					// New values win: a key in both files takes the temp file's value, so old
					// app=1 and new app=2 stores app=2, while keys found only in the old file are
					// kept.
					for(Enumeration e=newvalues.propertyNames();e.hasMoreElements();)
					{
						String key = (String)e.nextElement();
						oldvalues.setProperty(key,newvalues.getProperty(key));		
					}
					out = new FileOutputStream(versions);
					oldvalues.store(out,null);
					out.close();
					in.close();
				
			}else // if not exist, save newvalues => versions 
			{
				out = new FileOutputStream(versions);
				newvalues.store(out,null);
				out.close();
			}
			// Logging happens only after versions.txt has been stored, and the path and keys must
			// be written in exactly the order uninstall reads them back.
			dout.writeUTF(versions.getAbsolutePath());		
			for(Enumeration e=newvalues.propertyNames();e.hasMoreElements();)
			{
				dout.writeUTF((String)e.nextElement());
			}
			dout.writeUTF("KEYS_END");
			
			inTmp.close();
		}catch(IOException xept)
		{
			xept.printStackTrace();
		}finally
		{
			try { if(inTmp!=null) inTmp.close(); } catch(IOException ignore) {}
			try { if(in!=null) in.close(); } catch(IOException ignore) {}
			try { if(out!=null) out.close(); } catch(IOException ignore) {}
		}	
			
	}
	
	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy up) throws com.zerog.ia.api.pub.InstallException 
	{
		DataInput din = up.getLogInput();
		try{			
			String filename = din.readUTF();
			File versions = new File(filename);
			FileInputStream old = new FileInputStream(versions);
			Properties p_old = new Properties();
			p_old.load(old);
			String key = din.readUTF();
			// Reads keys until the KEYS_END marker that install wrote after the last key.
			while(!key.equals("KEYS_END"))
			{
				p_old.remove(key);
				key=din.readUTF();
			}
			// The file is deleted outright when every remaining entry came from this install, and
			// the input stream is closed first in both branches before the file is deleted or
			// overwritten.
			if(p_old.isEmpty())
			{
				old.close();
				versions.delete();
			}
			else
			{			
				old.close();
				FileOutputStream pout = new FileOutputStream(versions);
				try { p_old.store(pout,null); } finally { pout.close(); }
			}
		} catch(IOException xpt)
		{
			xpt.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage()
	{
		return null;
	}

}
