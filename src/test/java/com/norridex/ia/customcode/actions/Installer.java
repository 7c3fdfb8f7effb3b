package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Makes the stand-in installer proxy for the action tests. */
class Installer {
	static InstallerProxy proxy(File log, String... nameValue) {
		Map variables = new HashMap();
		for (int i = 0; i < nameValue.length; i += 2)
			variables.put(nameValue[i], nameValue[i + 1]);
		return new InstallerProxy(variables, log);
	}
}
