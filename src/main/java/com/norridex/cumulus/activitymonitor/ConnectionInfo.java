/*
 * Wraps a packed record that describes one client connection and reads its fields through typed
 * getters, each keyed by a four-character pack key. The constructor starts a background thread
 * that resolves the stored host name into an IP string and a display string. The synchronized
 * getters read those two fields under the same monitor. Until the thread finishes, or if
 * resolution fails, they fall back to the raw host name or run a blocking lookup of their own.
 */
package com.norridex.cumulus.activitymonitor;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class ConnectionInfo extends RecordPackWrapper {

	/*
	 * the amon keys
	 */
	// a string
	private static final int	AMON_KEY_USER_NAME 						= JPack.buildKey("UNam");
	// a string
	private static final int	AMON_KEY_HOST_NAME 						= JPack.buildKey("Hnam");
	// a integer, 0/1
	private static final int	AMON_KEY_IS_ADMIN 						= JPack.buildKey("IAdm");
	// a long
	private static final int	AMON_KEY_CONNECTION_ID 					= JPack.buildKey("CoID");
	// integer (0/1)
	private static final int	AMON_KEY_IS_VALID_CONNECTION 			= JPack.buildKey("IVCo");
	// an integer
	private static final int	AMON_KEY_CATALOG_ID 					= JPack.buildKey("CaID");
	// a string
	private static final int	AMON_KEY_CATALOG_NAME 					= JPack.buildKey("CaNm");
	// an unsigned integer representing the time
	// when the connection was established
	private static final int 	AMON_KEY_CLIENT_LOGIN_TIME 				= JPack.buildKey("ToLg");
	// semantic flags of the installed product
	private static final int 	AMON_KEY_PRODUCT_FLAGS 					= JPack.buildKey("PrFl");
	
	// product types (access levels)
	private static final int 	kProductHasNoAccess				= 0;
	private static final int 	kProductHasReadAccess			= 1;
	private static final int 	kProductHasWriteAccess			= 2;

	// product feature flags (affect counts in client UI)
	private static final int 	kProductReadersCount			= 4;
	private static final int 	kProductWritersCount			= 8;
	private static final int 	kAllAccessAllCount				= 15;
	
	// Display strings resolved from the host name in the background.
	private String hostNameDisplay = null;
	private String hostIPDisplay = null;

	/**
	 * The lookup runs on its own thread so that building the object never waits on DNS; each field
	 * write is synchronized on this instance so the synchronized getters see a complete value, and
	 * an unknown host simply leaves both fields null.
	 */
	ConnectionInfo(JPack jpack) {
		super(jpack);
		
		new Thread(new Runnable() {
			public void run() {
				try {
					InetAddress clientAddress = InetAddress.getByName(getHostName());
					synchronized (ConnectionInfo.this) {
						hostIPDisplay = clientAddress.getHostAddress();
					}
					String cName = clientAddress.getHostName();
					
					StringBuilder separator = new StringBuilder(cName);
					// When reverse lookup finds no name, getHostName returns the address text
					// itself, so the display string is just the IP without a repeated suffix.
					if (!cName.equals(hostIPDisplay)) {
						separator.append(" (");
						separator.append(hostIPDisplay);
						separator.append(')');
					}
					synchronized (ConnectionInfo.this) {
						hostNameDisplay = separator.toString();
					}
				} catch (UnknownHostException e) {
					//The IP address of a host could not be determined.
				}
			}
		}).start();
	}

	public String getUserName() {
		return getOption(AMON_KEY_USER_NAME, "");
	}

	public String getHostName() {
		return getOption(AMON_KEY_HOST_NAME, "");
	}

	/**
	 * If the background thread has not stored an address yet, this resolves it synchronously and
	 * caches it; on failure it returns whatever is stored, possibly null.
	 */
	public synchronized String getHostIPAddress() {
		if (Str.isEmpty(hostIPDisplay)) {
			try {
				InetAddress clientAddress = InetAddress.getByName(getHostName());
				hostIPDisplay = clientAddress.getHostAddress();
			} catch (UnknownHostException e) {
				//The IP address of a host could not be determined.
			}
		}
		return hostIPDisplay;
	}

	/**
	 * Returns the plain host name from the record until the background thread has produced the
	 * combined "name (ip)" form.
	 */
	public synchronized String getHostDisplayName() {
		return Str.isEmpty(hostNameDisplay) ? getHostName() : hostNameDisplay;
	}

	public boolean isAdmin() {
		return getOption(AMON_KEY_IS_ADMIN, false, true);
	}

	public long getConnectionID() {
		return getOption(AMON_KEY_CONNECTION_ID, -1L);
	}

	public boolean isValidConnection() {
		return getOption(AMON_KEY_IS_VALID_CONNECTION, true, true);
	}

	public int getCatalogID() {
		return getOption(AMON_KEY_CATALOG_ID, -1);
	}

	public String getCatalogName() {
		return getOption(AMON_KEY_CATALOG_NAME, "");
	}

	public Date getLoginTime() {
		// The record stores whole seconds, and the default is the current time in seconds;
		// multiplying by 1000L widens to long before scaling, so 1,700,000,000 seconds becomes
		// 1,700,000,000,000 ms without int overflow.
		return new Date(getOption(AMON_KEY_CLIENT_LOGIN_TIME, (int) (System.currentTimeMillis() / 1000)) * 1000L);
	}

	private int getProductFlags() {
		return getOption(AMON_KEY_PRODUCT_FLAGS, kProductHasNoAccess);
	}

	/**
	 * Only the write-access bit (2) matters: flags 10 (8|2) give true, flags 1 give false, and a
	 * record without flags defaults to 0 and so gives false.
	 */
	public boolean isReadWriteConnection() {
		int productFlags = getProductFlags();
		return ((productFlags & kProductHasWriteAccess) != 0);
	}

	public String toString() {
		return getClass().getName() + "[" + getConnectionID() + ", " + getCatalogID() + ", " + getCatalogName() + ", " + getHostName() + ", " + getLoginTime() + ", " + isAdmin() + ", " + isValidConnection() + "]";
	}
}
