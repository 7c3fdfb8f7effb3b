/*
 * Asset wraps a native peer handle, and almost every public method forwards to a private native
 * method named with a 1 or 2 suffix. The public constructors resolve a location string through
 * initNativeFromString1, with an optional asset handling set. The File constructors first check
 * that the file exists. The session is fetched once from native code and cached.
 * VersionInformation reads checkin data from a JPack record returned by native code. finalize
 * releases the native peer, since close does nothing.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

public class Asset
{
	/**
	 * Handle of the native peer that every native method acts on; it starts at 0.
	 */
	private int m_native = 0;
	
	/**
	 * Must be volatile so the double-checked locking in getCumulusSession publishes the cached
	 * session to other threads.
	 */
	private volatile CumulusSession cumulusSession = null;

	private Asset(int nativePeer)
	{
		m_native = nativePeer;
	}

	/**
	 * Passes the location string unchanged, with an empty asset handling set.
	 */
	public Asset(CumulusSession cs, String locationInXMLFormat) throws	UnresolvableAssetReferenceException 
	{
		initNativeFromString1(cs, locationInXMLFormat, "");
	}
	
	public Asset(CumulusSession cs, String locationInXMLFormat, String assetHandlingSet) throws UnresolvableAssetReferenceException, InvalidArgumentException 
	{
		initNativeFromString1(cs, locationInXMLFormat, assetHandlingSet);
	}

	/**
	 * The existence check runs before any native call, so a missing file fails with
	 * FileNotFoundException in Java, and the absolute path becomes the location.
	 */
	public Asset(CumulusSession s, File f) throws FileNotFoundException 
	{
		if (!f.exists())
			throw new FileNotFoundException();
		String sLocation = f.getAbsolutePath();
		initNativeFromString1(s, sLocation, "");
	}
	
	public Asset(CumulusSession s, File f, String assetHandlingSet) throws FileNotFoundException, InvalidArgumentException 
	{
		if (!f.exists())
			throw new FileNotFoundException();
		String sLocation = f.getAbsolutePath();
		initNativeFromString1(s, sLocation, assetHandlingSet);
	}

	private native void initNativeFromString1(CumulusSession sessionSource, String locationInXMLFormat, String assetHandlingSet);

	public CumulusSession getCumulusSession()
	{
		// Fetched lazily from the native side and cached.
		if (cumulusSession == null)
		{
			synchronized (this) 
			{
				// The second check inside the lock stops two threads that both saw null from each
				// calling getCumulusSession1. If the native call returns null, the next call
				// simply tries again.
				if (cumulusSession == null) 
				{
					cumulusSession = getCumulusSession1();
				}
			}
		}
		return cumulusSession;
	}
	
	private native CumulusSession getCumulusSession1();
	
	public com.norridex.cumulus.fieldvalue.AssetReference newAssetReference(String assetHandlingSet) throws InvalidArgumentException
	{
		return newAssetReference1(assetHandlingSet);
	}
	
	private native com.norridex.cumulus.fieldvalue.AssetReference newAssetReference1(String assetHandlingSet);
	
	public String getAsPathOrXMLAssetReference() 
	{
		return getAsPathOrXMLAssetReference1();
	}
	
	private native String getAsPathOrXMLAssetReference1();
	
	public void copyFrom(Asset srcAsset) throws CumulusException
	{
		copyFrom1(srcAsset);
	}
	private native void copyFrom1(Asset inSrcAsset);

	/**
	 * The public argument order differs from the native one: converterID is passed before
	 * converterParameters.
	 */
	public Asset convert(Asset destinationContainer, String converterParameters,  GUID converterID) throws CumulusException
	{
		return convert1(destinationContainer, converterID, converterParameters);
	}
	private native Asset convert1(Asset destinationContainer, GUID converterID, String converterParameters) throws CumulusException;
	
	public Asset redirect(String fileExtension, GUID creatorID)  throws CumulusException
	{
		return redirect1(fileExtension, creatorID);
	}
	private native Asset redirect1(String fileExtension, GUID creatorID);
	
	public void rename(String newName) throws InvalidArgumentException, CumulusException
	{
		// This overload never adds a number when the name already exists; it passes false.
		rename1(newName, false);
	}

	public void rename(String newName, boolean addNumberIfExists) throws InvalidArgumentException, CumulusException
	{
		rename1(newName, addNumberIfExists);
	}
	
	private native void rename1(String newName, boolean addNumberIfExists);
	
	public void deleteAsset() throws PermissionDeniedException, CumulusException
	{
		deleteAsset1();
	}
	
	private native void deleteAsset1();

	public Asset createSubAsset(Asset srcAsset) throws PermissionDeniedException, CumulusException
	{
		return createSubAsset1(srcAsset);
	}
	private native Asset createSubAsset1(Asset srcAsset);
	
	public Asset createSubAsset
		(String name, String fileNameExtension, String macFileType, String macFileCreator, 
		Date creationDate, Date modificationDate, InputStream dataStream, InputStream rsrcStream
		) throws PermissionDeniedException, CumulusException
	{
		return createSubAsset2(name, fileNameExtension, macFileType, macFileCreator, 
			creationDate, modificationDate, dataStream, rsrcStream);
	}
	private native Asset createSubAsset2
		(String name, String fileNameExtension, String macFileType, String macFileCreator, 
		Date creationDate, Date modificationDate, InputStream dataStream, InputStream rsrcStream
		);
	
	public Asset createSubContainerAsset(String name, Date creationDate, Date modificationDate) throws PermissionDeniedException, CumulusException
	{
		return createSubContainerAsset1(name, creationDate, modificationDate);
	}
	private native Asset createSubContainerAsset1(String name, Date creationDate, Date modificationDate);

	public boolean isSameAsset(Asset anotherAsset)
	{
		return isSameAsset1(anotherAsset);
	}
	private native boolean isSameAsset1(Asset anotherAsset);

	public String getFilePath() throws CumulusException
	{
		return getFilePath1();
	}
	
	/**
	 * Any exception from getFilePath is caught, CumulusException included, and null is returned
	 * instead. A null path also ends up as null, because new File(null) throws
	 * NullPointerException, which is caught here.
	 */
	public File getAsFile() throws CumulusException
	{
		File file = null;
		try {
			file = new File(getFilePath());
		}
		catch (Exception e) {
			
		}
		return file;
	}	
	
	private native String getFilePath1();

	public String getNameInContainer()
	{
		return getNameInContainer1();
	}
	
	private native String getNameInContainer1();

	public String getOriginalName()
	{
		return getOriginalName1();
	}
	
	private native String getOriginalName1();

	public String getFileNameExtension()
	{
		return getFileNameExtension1();
	}
	
	private native String getFileNameExtension1();

	public Asset getContainer() throws CumulusException
	{
		return getContainer1();
	}
	
	private native Asset getContainer1();

	public boolean supportsVersioning()
	{
		return supportsVersioning1();
	}
	
	private native boolean supportsVersioning1();

	public int[] getVersionNumbers()
	{
		return getVersionNumbers1();
	}
	
	private native int[] getVersionNumbers1();

	public int useVersion(int versionNumber)
	{
		return useVersion1(versionNumber);
	}	
	
	private native int useVersion1(int versionNumber);

	public VersionInformation getVersionInformation()
	{
		// A null pack from native code becomes an empty record pack in the VersionInformation
		// constructor, so the getters return their defaults instead of failing.
		return new VersionInformation(getVersionInformation1());
	}
	
	private native JPack getVersionInformation1();
	
	/**
	 * setCheckinComment and setCheckinUser both call this, passing null for the two arguments they
	 * do not set.
	 */
	public void setVersionInformation(Date date, String userName, String comment)
	{
		setVersionInformation1(date, userName, comment);
	}	
	
	private native void setVersionInformation1(Date date, String userName, String comment);

	public String getMacFileType()
	{
		return getMacFileType1();
	}

	private native String getMacFileType1();
	
	public String getMacFileCreator()
	{
		return getMacFileCreator1();
	}

	private native String getMacFileCreator1();
	
	public Date getCreationDate()
	{
		return getCreationDate1();
	}
	
	private native Date getCreationDate1();

	public Date getModificationDate()
	{
		return getModificationDate1();
	}
	
	private native Date getModificationDate1();

	public boolean hasDataStream() 
	{
		return hasDataStream1();
	}

	private native boolean hasDataStream1();
	
	public InputDataStream openInputDataStream()
	{
		return openInputDataStream1();
	}
	
	private native InputDataStream openInputDataStream1();
	
	public InputDataStream openInputRsrcStream() 
	{
		return openInputRsrcStream1();
	}

	private native InputDataStream openInputRsrcStream1();

	public OutputDataStream openOutputDataStream()
	{
		return openOutputDataStream1();
	}
	
	private native OutputDataStream openOutputDataStream1();
	
	public OutputDataStream openOutputRsrcStream()
	{
		return openOutputRsrcStream1();
	}

	private native OutputDataStream openOutputRsrcStream1();

	/**
	 * Any Exception from getHostAsset1 is swallowed, so the caller gets null instead of an error.
	 */
	public Asset getHostAsset() throws CumulusException
	{
		Asset asset = null;

		try 
		{
			asset = getHostAsset1();
		}
		catch (Exception ignoredError)
		{
		}
		
		return asset;
	}
	
	private native Asset getHostAsset1();

	public void showInContainer() 
	{
		showInContainer1();
	}
	
	private native void showInContainer1();


    /**
     * Releases the native peer first and only then runs the superclass finalizer, ignoring
     * anything it throws. The deprecation warning on finalize is suppressed.
     */
    @Override @SuppressWarnings("deprecation")
    protected void finalize() 
    {
    	finalizeNative1();
		try 
		{
			super.finalize();
		}
    	catch (Throwable t)
		{
			
		}
    }
    private native void finalizeNative1();

	/**
	 * The parent is the cached session from getCumulusSession.
	 */
	public Object getParent()
	{
		return getCumulusSession();
	}

	/**
	 * Does nothing; the native peer is released only by finalize.
	 */
	public void close()
	{
		
	}

	@Override
	public String toString()
	{
		// Uses the name within the container, so printing an asset costs a native call.
		return getNameInContainer();
	}

	public Asset getSubAsset(String nameInContainer) throws CumulusException
	{
		return getSubAsset1(nameInContainer);
	}

	private native Asset getSubAsset1(String nameInContainer) throws CumulusException;
	
	public AssetEnumeration getSubAssets()
	{
		// Wraps the native sub-asset collection in an AssetEnumeration.
		return new AssetEnumeration(getSubAssetsCollection());
	}

	public AssetCollection getSubAssetsCollection()
	{
		return getSubAssets1();
	}

	private native AssetCollection getSubAssets1();
	
	public boolean hasSubAssets()
	{
		return hasSubAssets1();
	}

	private native boolean hasSubAssets1();

	/**
	 * The destination folder must exist. It is wrapped in a new Asset on this asset's session, and
	 * the converted asset is turned back into a File via getAsFile, which yields null if its path
	 * cannot be read.
	 */
	public java.io.File convert(File destinationContainer, String converterParameters,  GUID converterID) throws CumulusException, FileNotFoundException
	{
		if (!destinationContainer.exists())
			throw new FileNotFoundException();

		return convert(new Asset(getCumulusSession(), destinationContainer), converterParameters, converterID).getAsFile();
	}

	/**
	 * Each checkin getter fetches a fresh VersionInformation, so reading user, date and comment
	 * makes three separate native calls.
	 */
	public Date getCheckinDate()
	{
		Asset.VersionInformation	versionInformation = getVersionInformation();
		return versionInformation.getCheckinDate();
	}


	
	public String getCheckinUser()
	{
		Asset.VersionInformation	versionInformation = getVersionInformation();
		return versionInformation.getCheckinUser();
	}
	
	public String getCheckinComment()
	{
		Asset.VersionInformation	versionInformation = getVersionInformation();
		return versionInformation.getCheckinComment();
	}

	public void setCheckinComment(String newComment) throws CumulusException
	{
		// Only the comment is passed; date and user go as null.
		setVersionInformation(null, null, newComment);
	}
	
	public void setCheckinUser(String newCheckinUser) throws CumulusException
	{
		setVersionInformation(null, newCheckinUser, null);
	}

	public byte[] getCheckinThumbnail() throws CumulusException
	{
		Asset.VersionInformation	versionInformation = getVersionInformation();
		return versionInformation.getCheckinThumbnail();
	}
	
	/**
	 * Inner class to access and set version information.
	 */
	public static final class VersionInformation extends RecordPackWrapper
	{
		/**
		 * Keys are built from four-character tags with JPack.buildKey and are read by the getters
		 * below.
		 */
		private	static final int	KEY_CHECKIN_USER = JPack.buildKey("User");
		private	static final int	KEY_CHECKIN_DATE = JPack.buildKey("Date");
		private	static final int	KEY_CHECKIN_COMMENT = JPack.buildKey("Comt");
		private	static final int	KEY_CHECKIN_THUMBNAIL = JPack.buildKey("Pict");
		
		VersionInformation(JPack pack)
		{
			super((pack == null) ? JPack.newRecordPack() : pack);
		}
		
		/**
		 * Returns the user who checked in the file version to Cumulus 
		 * @return the user who checked in the file version to Cumulus
		 */
		public String getCheckinUser()
		{
			return getOption(KEY_CHECKIN_USER, (String)null);
		}

		/**
		 * Returns the entered checkin comment
		 * @return the entered checkin comment
		 */
		public String getCheckinComment()
		{
			return getOption(KEY_CHECKIN_COMMENT, (String)null);
		}

		/**
		 * Returns the date the file version was checked in to Cumulus
		 * @return the date the file version was checked in to Cumulus
		 */
		public Date getCheckinDate()
		{
			// The date is stored in seconds, with -1 as the default that means absent, which
			// yields null.
			int checkinTimeInSeconds = getOption(KEY_CHECKIN_DATE, -1);
			if (checkinTimeInSeconds == -1)
				return null;
			
			// The cast to long comes before the multiplication so large values do not overflow
			// int. For example, 3,000,000 seconds times 1000 gives 3,000,000,000 ms, which is
			// above the int maximum of 2,147,483,647.
			long checkinDate = ((long)checkinTimeInSeconds) * 1000;
			return new Date(checkinDate);
		}
		
		public byte[] getCheckinThumbnail()
		{
			// Returns null when the pack has no thumbnail entry.
			return getOption(KEY_CHECKIN_THUMBNAIL, (byte[])null);
		}
		
	}

}
