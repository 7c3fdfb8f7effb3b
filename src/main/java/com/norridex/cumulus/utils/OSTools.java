/*
 * Classifies the host OS once, from the os.name property, as Mac, Windows or other; both checks
 * compare against that stored value.
 */
package com.norridex.cumulus.utils;

public class OSTools {
    private static int ostype;
    private static final int UNDEFINED = 0;
    private static final int MAC = 1;
    private static final int WIN = 2;
    private static final int OTHER = 3;

    static {
    	// Mac is tested first and the match is case-sensitive.
    	if (System.getProperty("os.name").indexOf("Mac") > -1) {
    		ostype = MAC;
    	} else if (System.getProperty("os.name").indexOf("Win") > -1) {
    		ostype = WIN;
    	} else {
    		ostype = OTHER;
    	}
    }
    
    public static boolean isMac()
    {
    	if (ostype == MAC)
    		return true;
    	else 
    		return false;
    }
    
    public static boolean isWin()
    {
    	if (ostype == WIN)
    		return true;
    	else 
    		return false;
    }

   
}
