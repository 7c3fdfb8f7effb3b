/*
 * On non-Windows systems, removes superseded copies of versioned libraries and executables from
 * bin and several lib folders of the install directory. Files are grouped by the part of the name
 * before ".7", and any file with a lower version number than another in its group is deleted, so
 * only the highest survives. Errors are reported as NonfatalInstallException.
 */
package com.norridex.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FilenameFilter;

public class DeleteOldVersions extends CustomCodeAction 
{
    public DeleteOldVersions() 
    {
    }

    public void install(InstallerProxy ip) throws InstallException 
    {
		// this code only intends to clean up lib and bin folders from old lib versions,
    	// and only on non-Windows systems
		if (!System.getProperty("os.name").startsWith("Windows")) {
			try {
	    		// A non-empty $OVERWRITE_USER_INSTALL_DIR$ takes precedence over
	    		// $USER_INSTALL_DIR$.
	    		String overwriteUserInstallDir = ip.substitute("$OVERWRITE_USER_INSTALL_DIR$");
	    		String installDir = null;
	
	    		if (overwriteUserInstallDir != null && !overwriteUserInstallDir.equals("")) {
	    			installDir = overwriteUserInstallDir;
	    		} else {
	    			installDir = ip.substitute("$USER_INSTALL_DIR$");
	    		}
		        
		        deleteOldVersions(installDir);
			}
			catch (Exception e) {
				// Any failure, including a NonfatalInstallException from deleteOldVersions, is
				// replaced by this message.
				throw new NonfatalInstallException("Execute Command Custom Code Failed while reading Error Stream");
			}
		}
    }

    public void uninstall(UninstallerProxy up) throws InstallException 
    {
    }

    public String getInstallStatusMessage() 
    {
        return "Execute Command";
    }

    public String getUninstallStatusMessage() 
    {
        return "Execute Command";
    }
    
    /**
     * Returns the name up to the first ".7", e.g. libfoo.dylib.7.1.2 gives libfoo.dylib; it is
     * called only on names the filter accepted.
     */
    private static String getVersionIndependentName(File f)
    {
        String name = f.getName();
        return name.substring(0, name.indexOf(".7"));
    }
    
    /**
     * Packs up to three dot-separated numbers after the first ".7" into one int, two decimal
     * digits each: for "x.so.7.1.2" the tail "7.1.2" builds 7, then 701, then 70102. A missing or
     * non-numeric part adds zero, so 7.1 gives 70100; a part of 100 or more spills into the next
     * slot.
     */
    private static int getVersionNumber(File f)
    {
        int versionNumber = 0;
        String fileName = f.getName();
        String tail = fileName.substring(fileName.indexOf(".7") + 1);
        String rep;
        for (int i = 0; i < 3; ++i) 
        {
            versionNumber *= 100;
            int firstDot = tail.indexOf(".");
            if (firstDot != -1) 
            {
                rep = tail.substring(0, firstDot);
                tail = tail.substring(firstDot + 1);
            }
            else 
            {
                rep = tail;
                tail = "";
			}
			try
			{
				Integer curVal = new Integer(rep);
				versionNumber += curVal.intValue();
			}
			catch (NumberFormatException e)
			{
				// do nothing
			}
		}
		return versionNumber;
    }
    
    private static void deleteOldVersions(String installDir) throws NonfatalInstallException
    {
        // Paths are relative to installDir; a missing folder makes listFiles return null, which is
        // handled below.
        String[]	binAndLib = new String[] { "bin", "lib", "lib/AssetStores", "lib/Components", "lib/Filters", "lib/ServerModules" };
        for (int i = 0; i < binAndLib.length; ++i) 
        {
			try 
			{
				File f = new File(installDir, binAndLib[i]);
				// versioned libraries have names like xyz.dylib.7...
				File[] files = f.listFiles(new FilenameFilter()
				{
				    // All name tests are case-insensitive.
				    public boolean accept(File dir, String name) 
				    {
				    	// also check for other things / modules we distribute with version number like cumulus7d.7...
				    	return  name.toLowerCase().indexOf(".dylib.7") != -1 ||
				    			name.toLowerCase().indexOf(".so.7") != -1 ||
				    			name.toLowerCase().indexOf(".jnilib.7") != -1  ||
				    			name.toLowerCase().startsWith("cumulus7d.7") ||
				    			name.toLowerCase().startsWith("cumulus7rad.7") ||
				    			name.toLowerCase().startsWith("cumulustool.7");
				    }
				});
				if (files != null)
				{
				    for (int filesIndex = 0; filesIndex < files.length; ++filesIndex)
				    {
				        File file = files[filesIndex];
				        String fileIndName = getVersionIndependentName(file);
				        int versionNum = getVersionNumber(file);
				        boolean fileToBeDeleted = false;
				        // Every file whose base name is ZipProcessor.so is deleted regardless of
				        // its version.
				        if (fileIndName.equalsIgnoreCase("ZipProcessor.so")) 
				        {
				            // ZipProcessor.so files are always deleted
				        	fileToBeDeleted = true;
				        }
				        else 
				        {
					        // check other files for version number
					        for (int otherFilesIndex = 0; otherFilesIndex < files.length && fileToBeDeleted == false; ++otherFilesIndex)
					        {
					            if (otherFilesIndex != filesIndex)
					            {
					                File otherFile = files[otherFilesIndex];
					                String otherFileIndName = getVersionIndependentName(otherFile);
				                    int otherVersionNum = getVersionNumber(otherFile);
					                fileToBeDeleted = fileIndName.equals(otherFileIndName) &&
					            	    							versionNum < otherVersionNum;
					            }
					        }
				        }
				        
				        if (fileToBeDeleted) 
				        {
				        	try
				        	{
				        		// File.delete reports failure by returning false; only a thrown
				        		// exception, such as a SecurityException, reaches this catch.
				        		file.delete();
				        	}
				        	catch (Exception ee)
				        	{
								throw new NonfatalInstallException("Delete Old Versions Error deleting file " + file);
				        	}
				        }
				    }
		    	}
	        }
			catch (Exception e)
			{
				// An error in one folder ends the whole run, so later folders are not processed.
				throw new NonfatalInstallException("Delete Old Versions Error: " + e.getMessage());
			}
		}
    }

    public static void main(String[] args) 
    {
        try 
        {
            // Runs the cleanup on a fixed local test path, then exits.
            deleteOldVersions("V:\\Installers\\CustomCode\\test\\Cumulus_6_Workgroup_Server");
        }
        catch (NonfatalInstallException e) 
        {
            e.printStackTrace();
        }
        System.exit(0);
    }

}
