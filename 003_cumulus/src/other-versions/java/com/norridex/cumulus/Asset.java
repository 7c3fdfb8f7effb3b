package com.norridex.cumulus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

/** The Asset class is a wrapper for a file, a folder or a part of a file.
 * It can be use as AssetRedirection.
 */
public class Asset {
	/**
	 * Assigned only by the private int constructor. The public constructors never set it in Java
	 * and leave all setup to the native init call.
	 */
	private int m_native=0;
	private Asset (int n) { m_native = n; }
	/**
	 * Native state is released before the superclass runs. This override declares no checked
	 * exceptions, so the Throwable that Object.finalize may throw has to be swallowed here.
	 */
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();
	public boolean equals(Object o) {
		if (this==o) return true;
		// The classes must match exactly, so a subclass instance never equals a plain Asset and
		// the cast below cannot fail.
		if (o==null || o.getClass()!=getClass()) return false;
		return isEqual((Asset) o);
	}
	private native boolean isEqual(Asset a);
	/**
	 * Equal Assets must hash alike, so this has to agree with isEqual.
	 */
	public native int hashCode();
	public native Object getParent();

	public Asset(CumulusSession session, String sXML) {
		// An empty string, not null, is passed when no AssetHandlingSet is given.
		initNativeFromString(session, sXML, "");
	}

	public Asset(CumulusSession session, String sXML, String AHS) {
		initNativeFromString(session, sXML, AHS);
	}
	private native void initNativeFromString(CumulusSession session, String sXML, String AHS);
	/** Create an Asset with the given file or folder. */
	public Asset(CumulusSession session, File fileOrFolder) throws FileNotFoundException {
		// A missing path fails here with a FileNotFoundException that has no message, before any
		// native setup.
		if (!fileOrFolder.exists()) throw new FileNotFoundException();
		// The absolute path is resolved against the JVM working directory here, so the native side
		// always receives a full path. The path goes into the same slot that the string
		// constructors use for XML text.
		initNativeFromString(session, fileOrFolder.getAbsolutePath(), "");
	}
	/** Create an Asset with the given file or folder, and apply the given AssetHandlingSet. */
	public Asset(CumulusSession session, File fileOrFolder, String AHS) throws FileNotFoundException {
		// Same check as the one-argument file constructor. Only the AssetHandlingSet passed on
		// differs.
		if (!fileOrFolder.exists()) throw new FileNotFoundException();
		initNativeFromString(session, fileOrFolder.getAbsolutePath(), AHS);
	}

	/** Close an Asset. */
	public native void close();
	
	/** Get the CumulusSession. */
	public native CumulusSession getCumulusSession();
	
	/** Returns the file, or null if it cannot be determined. */
	public File getAsFile() {
		String asFilePath = null;
		// Any exception is turned into a null return. This includes the NullPointerException from
		// new File(null) when no path is known.
		try{
		  asFilePath = getAsFilePath();
		  return new File(asFilePath);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	private native String getAsFilePath();
	/** Returns the file name without extension. */
	public native String getNameInContainer();
	/** Equivalent to getNameInContainer(). */
	public String toString() { return getNameInContainer(); }
	
	/** Returns the file name extension. */
	public native String getFileNameExtension();

	/** [macOS Only] Return a the macOS file type. */
	public native String getMacFileType();

	/** [macOS Only] Return a the macOS file creator. */
	public native String getMacFileCreator();

	/** Return a the creation date of the Asset. */
	public native Date getCreationDate();
	
	/** Return a the last modification date of the Asset. */
	public native Date getModificationDate();

	/** Return the Asset which contains this one. If the Asset is a file,
	 * the folder in which it is located. If it is a part of a file the file.
	 * If there is no container, return null.
	 */
	public native Asset getContainer();
	
	/** Get the Sub Asset with the given name.
	 * @throws CumulusException the given Sub Asset doesn't exist.
	 */
	public native Asset getSubAsset(String name) throws CumulusException;
	
	/** Returns the data stream of the Asset. */
	public native InputDataStream openInputDataStream();
	
	/** [macOS only] Returns the resource stream of the Asset. */
	public native InputDataStream openInputRsrcStream();
	
	/** Returns the data stream of the Asset. The stream is open to write. */
	public native OutputDataStream openOutputDataStream();

	/** [macOS only] Returns the resource stream of the Asset. The stream is open to write. */
	public native OutputDataStream openOutputRsrcStream();
	
	/** If the Asset is a folder, create a Sub Asset with the given name, type,
	 * creator, creation date, modification date, data and resource stream.
	 */
	public native Asset createSubAsset(String name, String extension, String macFileType, String macFileCreator, Date creationDate, Date modificationDate, InputStream dataStream, InputStream rsrcStream);
	
	/** Create a new Asset from src Asset. */
	public Asset createSubAsset(Asset srcAsset) {
		return createSubAssetFromAsset(srcAsset);
	}
	private native Asset createSubAssetFromAsset(Asset srcAsset);
	
	/** Delete an Asset. */
	public native void deleteAsset();
	
	public native AssetEnumeration getSubAssets();
	
	/** Check if there is an instance of InputDataStream which reference to this Asset */
	public native boolean hasDataStream();

	/** Copy the data of an Asset to this Asset */ 
	public native void copyFrom(Asset srcAsset);
	
	/** Convert an Asset and return the result Asset (Asset if param resultAssetOrFolder null). To
	 * keepOriginal set the SpecialFlag to CatalogingEventListener.INCLUDE_ORIGINAL_ASSET 
	 * @param resultAssetOrFolder Location where the result Asset can be found. 
	 * @param conversionParameters conversion parameters, options to modify the result
	 * 		${Format}: Set the format on the result Asset
	 * 		${Quality}: Set the quality level of the result Asset
	 * 		${Pages}: Specify the page (default value: 1)
	 * 		${Scale}: Scale the result Asset (max value: 1.0)
	 * 		${AddToCollection}: Add the result Asset to the specified Folder in Picture Album
	 * 			 or add the result Asset to all Folder in "Collection" in Picture Album
	 * 		${HighResolution}: Convert image Asset with high resolution (Scale must be 1.0)
	 * 		${ColorMangement}: Set color mangement
	 * 		{PrintScalingParam} : Set of Parameter for print scaling
	 * 		${DestinationPrintProfile} : set the destination print profile
	 * @param options Conversion Options
	 * @return the converted Asset
	 * @throws CumulusException
	 */
	public native Asset convert(Asset resultAssetOrFolder, String conversionParameters, GUID options) throws CumulusException;
	
	/** Convert an Asset and return the result Asset (Asset if param resultAssetOrFolder null). To
	 * keepOriginal set the SpecialFlag to CatalogingEventListener.INCLUDE_ORIGINAL_ASSET 
	 * @param resultAssetOrFolder Location where the result Asset can be found. 
	 * @param conversionParameters conversion parameters, options to modify the result
	 * 		${Format}: Set the format on the result Asset
	 * 		${Quality}: Set the quality level of the result Asset
	 * 		${Pages}: Specify the page (default value: 1)
	 * 		${Scale}: Scale the result Asset (max value: 1.0)
	 * 		${AddToCollection}: Add the result Asset to the specified Folder in Picture Album
	 * 			 or add the result Asset to all Folder in "Collection" in Picture Album
	 * 		${HighResolution}: Convert image Asset with high resolution (Scale must be 1.0)
	 * 		${ColorMangement}: Set color mangement
	 * 		{PrintScalingParam} : Set of Parameter for print scaling
	 * 		${DestinationPrintProfile} : set the destination print profile
	 * @param options Conversion Options
	 * 
	 * @return the converted Asset
	 * @throws CumulusException
	 * @throws FileNotFoundException
	 */
	public File convert(File resultAssetOrFolder, String conversionParameters, GUID options) throws CumulusException, FileNotFoundException {
		// The result location must already exist. It is wrapped in a new Asset on this Asset's
		// session.
		if (!resultAssetOrFolder.exists()) throw new FileNotFoundException();
		// The returned File is null when the converted Asset has no determinable path, because
		// getAsFile swallows that failure.
		Asset target = new Asset(getCumulusSession(), resultAssetOrFolder);
		try {
			Asset result = convert(target, conversionParameters, options);
			try {
				return result.getAsFile();
			} finally {
				if (result != target) result.close();
			}
		} finally {
			target.close();
		}
	}
	

	/** Redirect a file Asset to another file Asset
	 * @return the Redirect Asset
	 * @param destinationFilePath Absolute path of the new file location.
	 * @param redirectOptions Redirection options
	 * @throws CumulusException thrown by the target (s. CumulusException for reasons)
	 */
	public native Asset redirect(String destinationFilePath, GUID redirectOptions) throws CumulusException;

	/** Get version information of catalog Asset
	 * @return Array of package version numbers
	 */
	public native int[] getVersionNumbers();

	/** Change version of catalog Asset to another Version to make new version active.
	 * Not working for converted Assets.
	 * @param versionNumber 
	 * @return 0 on success; non-0 means error
	 */
	public native int useVersion(int versionNumber);
	
	/**
	 * If the Asset is managed asset, then return you the check in date. 
	 */
	public native Date getCheckinDate();
	
	/**
	 * If the Asset is managed asset, then return you the check in user. 
	 */
	public native String getCheckinUser();
	
	/**
	 * If the Asset is managed asset, then return you the check in comment. 
	 */
	public native String getCheckinComment();
	
	/**
	 * If the Asset is managed asset, then return you the original name (native name, exclude file extension) in vault. 
	 */
	public String getOriginalName() throws CumulusException {
		return getOriginalName1();
	}
	private native String getOriginalName1() throws CumulusException;
	
	/**
	 * Rename a managed asset .. (Exception if the Asset Name already exists)
	 * @param newName
	 * @throws CumulusException
	 */
	public void rename(String newName) throws CumulusException {
		// Passes false, so a clash is not resolved by appending a number; as described above, an
		// existing name ends in an exception.
		rename1(newName, false);
	}
	
	/**
	 * Rename a managed asset .. 
	 * @param newName
	 * @throws CumulusException
	 */
	public void rename(String newName, boolean addNumberIfExists) throws CumulusException {
		// addNumberIfExists is forwarded unchanged as the native flag.
		rename1(newName, addNumberIfExists);
	}
	private native void rename1(String newName, boolean bits) throws CumulusException;

	/**
	 * set a comment into a managed asset.
	 * @param comment
	 * @throws CumulusException
	 */
	public void setCheckinComment(String comment) throws CumulusException
	{
		setCheckinComment1(comment);
	}
	private native void setCheckinComment1(String comment) throws CumulusException;
	
	/**
	 * return the binary data of image preview from CheckinComment
	 * @throws CumulusException
	 */
	public byte[] getCheckinThumbnail() throws CumulusException
	{
		return getCheckinThumbnail1();
	}
	private native byte[] getCheckinThumbnail1() throws CumulusException;

}
