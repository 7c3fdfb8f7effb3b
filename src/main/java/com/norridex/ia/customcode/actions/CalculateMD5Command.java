/*
 * Reads the installer variable $PASSWORD$, hashes its UTF-8 bytes with MD5 and stores the
 * lowercase hex digest in $PASSWORD_MD5$; uninstall does nothing.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CalculateMD5Command extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {
		String	pwd = ip.substitute("$PASSWORD$");
		try {
			MessageDigest   d = MessageDigest.getInstance("MD5");
			d.update(pwd.getBytes("UTF-8"));
			byte[]	digest = d.digest();
			StringBuffer	buf = new StringBuffer();
			int i;
			// Each of the 16 digest bytes becomes two hex characters, high nibble first, giving 32
			// characters; e.g. byte -89 (0xA7) shifts to -6, which is masked to 10 and gives 'a',
			// and its low nibble 7 gives '7'.
			for (i = 0; i < digest.length; ++i) {
				buf.append("0123456789abcdef".charAt((digest[i] >> 4) & 0xf));
				buf.append("0123456789abcdef".charAt(digest[i] & 0xf));
			}
			ip.setVariable("$PASSWORD_MD5$", buf.toString());
		}
		catch (NoSuchAlgorithmException e) {
			// If MD5 or UTF-8 is unavailable, the trace is printed and $PASSWORD_MD5$ is left
			// unset.
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}
}
