/*
 * Wraps one native part of an asset reference: its name, level, storage GUID, display string and
 * binary data. Each getter or setter forwards to a private native method. The session is fetched
 * lazily and cached with double-checked locking, as in AssetReference, and finalize releases the
 * native side.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;

public class AssetReferencePart
{
	/**
	 * This class does not override equals or hashCode, so two part wrappers are equal only when
	 * they are the same object.
	 */
	private int m_native = 0;

	private AssetReferencePart(int ptr)
	{
		m_native = ptr;
	}

	private volatile CumulusSession cumulusSession = null;
	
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
	
	public GUID getAssetStorageUID()
	{
		return this.getAssetStorageUID1();
	}

	private native GUID getAssetStorageUID1();
	
	public byte[] getBinaryData()
	{
		return this.getBinaryData1();
	}

	private native byte[] getBinaryData1();
	
	public void setBinaryData(byte[] data)
	{
		this.setBinaryData1( data );
	}

	private native void setBinaryData1(byte[] data);

	public int getLevel()
	{
		return this.getLevel1();
	}

	private native int getLevel1();
	
	public String getName()
	{
		return this.getName1();
	}

	private native String getName1();
	
	public String getDisplayString()
	{
		return this.getDisplayString1();
	}

	private native String getDisplayString1();
	
	protected void finalize() {
		finalizeNative1();
		try { super.finalize(); } catch (Throwable t) {}
	}

	private native void finalizeNative1();
}
