/*
 * Stand-in for the host's callback that EJPManager calls when start-up is done (see standin.NativesAgent).
 */
package com.norridex.cumulus.ejp;

import standin.Model;

public class EJPManagerNatives {
	public static void setInited1() {
		Model.inited = true;
	}
}
