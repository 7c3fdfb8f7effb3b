package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Server;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.Locale;

/**
 * Holds the internal UID of an active user on a server.
 */
public class UserUIDFieldValue implements FieldValue
{
	/**
	 * Handle to the native peer, set only by the private constructor.
	 */
	private int m_native;

	/**
	 * The only constructor is private, so instances come from native code.
	 */
	private UserUIDFieldValue(int ptr)
	{
		m_native = ptr;
	}
	
	/** @see FieldValue#hasValue */
	public boolean hasValue()
	{
		return hasValue1();
	}
	
	/** @see FieldValue#hasValue */
	private native boolean hasValue1();

	/** @see FieldValue#clearValue */
	public void clearValue()
	{
		clearValue1();
	}
	
	/** @see FieldValue#clearValue */
	private native void clearValue1();

	/** @see FieldValue#getDisplayString() */
	public String getDisplayString()
	{
		return getDisplayString1();
	}
	
	/** @see FieldValue#getDisplayString() */
	private native String getDisplayString1();

	/** @see FieldValue#getDisplayString(java.util.Locale) */
	public String getDisplayString(Locale locale)
	{
		// The locale is mapped to a Cumulus language ID before the native call.
		return getDisplayString2(LanguageManager.getCumulusLanguageId(locale));
	}
	
	/** @see FieldValue#getDisplayString(java.util.Locale) */
	private native String getDisplayString2(int languageId);

	/** @see FieldValue#setFromDisplayString(String) */
	public void setFromDisplayString(String value) throws InvalidArgumentException
	{
		setFromDisplayString1(value);
	}
	
	/** @see FieldValue#setFromDisplayString(String) */
	private native void setFromDisplayString1(String value);
	
	/** @see FieldValue#setFromDisplayString(java.util.Locale, String) */
	public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException
	{
		setFromDisplayString2(LanguageManager.getCumulusLanguageId(locale), value);
	}
	
	/** @see FieldValue#setFromDisplayString(java.util.Locale, String) */
	private native void setFromDisplayString2(int languageId, String value);

	/**
	 * Retrieves the display string for this field
	 * for a given user on a given server.
	 * @param server the server to which we're going to connect
	 * @param userUID the internal server ID of the user.
	 * @return the display string for the user
	 * @see #getUserUID() 
	 */
	public static String getDisplayString(Server server, String userUID)
	{
		// Static and independent of any instance: the UID is resolved to a display string against
		// the given server.
		return getDisplayString3(server, userUID);
	}
	
	/** @see #getDisplayString(com.norridex.cumulus.Server, String) */
	private static native String getDisplayString3(Server server, String userUID);

	/** @return the internal UID of the active user on a server 
	 *@see com.norridex.cumulus.User#getUserUID() */
	public String getUserUID()
	{
		return getUserUID1();
	}
	
	/** @see #getUserUID() */
	private native String getUserUID1();
	
	/** @param userUID the UID of the active user to set for this field value. */
	public void setUserUID(String userUID)
	{
		// The UID is passed to the native setter unchanged; nothing on the Java side checks that
		// the user exists.
		setUserUID1(userUID);
	}
	
	/** @see #setUserUID(String) */
	private native void setUserUID1(String userUID);
	
	public String toString()
	{
		return getDisplayString();
	}
	
	/** Finalization method. */
	protected void finalize()
	{
		// Releases the native peer first; a Throwable from the superclass finalizer is discarded.
		finalizeNative1();
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
		}
	}
	
	/** Native cleanup. */
	private native void finalizeNative1();
}
