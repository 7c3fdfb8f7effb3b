/*
 * Wraps a native asset reference value. Every public method forwards to a private native
 * counterpart, and the Java object keeps only an int handle plus a lazily cached session. The
 * locale-taking overloads turn the locale into a Cumulus language id with LanguageManager before
 * the native call. Equality and hashing rest on the handle alone. The native side is released from
 * finalize, so the handle has to stay valid while the wrapper is reachable.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Locale;

public class AssetReference
{
	/**
	 * Handle to the native value; it is the only state that equals compares and that hashCode
	 * returns.
	 */
	private int m_native = 0;

	/**
	 * Adopts an existing handle without any native setup. The public constructor instead leaves
	 * filling the handle to initNativeFromString1.
	 */
	private AssetReference(int ptr)
	{
		m_native = ptr;
	}

	/**
	 * Constructor for Asset Reference.
	 * @param pathNameOrXML The filename of the file on disk or the document (in xml format) containing a file reference or the C5UID of the file reference document
	 * @param assetHandlingSet : Only required when importing a file from disk or creating a new asset reference document. 
	 * It is the name of the Asset Handling Set that is to be used to transfer the asset
	 */
	public AssetReference(CumulusSession session, String pathNameOrXML, String assetHandlingSet)
	{		
		this.initNativeFromString1( session, pathNameOrXML, assetHandlingSet );
	}

	private native void initNativeFromString1(CumulusSession session, String pathNameOrXML, String assetHandlingSet);

	public boolean hasValue()
	{
		return this.hasValue1();
	}

	private native boolean hasValue1();
	
	public void clearValue()
	{
		this.clearValue1();
	}

	private native void clearValue1();
	
	public String getDisplayString()
	{
		return this.getDisplayString1();
	}

	private native String getDisplayString1();
	
	public String getDisplayString(Locale locale)
	{
		return this.getDisplayString2( LanguageManager.getCumulusLanguageId(locale) );
	}

	private native String getDisplayString2(int languageId);	

	public void setFromDisplayString(String value) throws InvalidArgumentException
	{
		this.setFromDisplayString1( value );
	}

	private native void setFromDisplayString1(String value);

	public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException
	{
		this.setFromDisplayString2( LanguageManager.getCumulusLanguageId(locale), value );
	}

	private native void setFromDisplayString2(int languageId, String value);

	private volatile CumulusSession cumulusSession = null;
	
	/**
	 * Double-checked locking: the volatile field lets callers skip the lock once a session is
	 * cached, and the re-check inside the lock stops two threads from both calling the native
	 * getter. A null result is not cached, so the native lookup runs again on the next call.
	 */
	public CumulusSession getCumulusSession()
	{
		if (cumulusSession == null)
		{
			synchronized (this) {
				if (cumulusSession == null)
					cumulusSession = getCumulusSession1();
				}
			}
		return cumulusSession;
	}

	private native CumulusSession getCumulusSession1();

	public boolean supportsVersioning()
	{
		return this.supportsVersioning1();
	}

	private native boolean supportsVersioning1();
	
	public int countLevels()
	{
		return this.countLevels1();
	}

	private native int countLevels1();
	
	public int countParts()
	{
		return this.countParts1();
	}

	private native int countParts1();
	
	public AssetReferencePart getPart(int index)
	{
		return this.getPart1( index );
	}

	private native AssetReferencePart getPart1(int index);
	
	public AssetReferencePart getPart(GUID classID)
	{
		return this.getPart2( classID );
	}

	private native AssetReferencePart getPart2(GUID classID);
	
	public String getAsXML()
	{
		return this.getAsXML1();
	}

	private native String getAsXML1();
	
	public Asset getAsset(boolean allowProxyAsset)
		throws UnresolvableAssetReferenceException, CumulusException
	{
		return this.getAsset1( allowProxyAsset );
	}

	private native Asset getAsset1(boolean allowProxyAsset);
	
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AssetReference that = (AssetReference) o;

		// Wrappers holding different handles compare unequal even if their content matches,
		// because only the handle value is checked.
		if (m_native != that.m_native) return false;

		return true;
	}

	public int hashCode() {
		return m_native;
	}

	protected void finalize() {
		finalizeNative1();
		// Errors from the superclass finalizer are discarded; the native release has already run
		// by then.
		try { super.finalize(); } catch (Throwable t) {}
	}

	private native void finalizeNative1();

}
