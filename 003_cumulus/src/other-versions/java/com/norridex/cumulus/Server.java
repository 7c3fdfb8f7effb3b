package com.norridex.cumulus;

/**
 * Server encapsulates a connection to a Cumulus server.
 * 
 */

public class Server {
	
    /**
     * Handle of the native server connection. It is set only by the private constructor and
     * released through finalizeNative.
     */
    private int m_native = 0;
	    
    /**
     * The constructor is private, so Java code outside this class cannot create a Server; the
     * public way to get one is through connectToServer.
     */
    private Server( int nativeServer ) {
        m_native = nativeServer;
    }

	@Override
	protected void finalize() {
		// Native resources are released when the object is collected. Anything thrown by
		// super.finalize is swallowed.
		finalizeNative();
		try { super.finalize(); } catch( Throwable t ) {}
	}

	/*
	 * Native functions without corresponding public Java function
	 */
	private native void finalizeNative();
	private native boolean isEqual( Server server );
	
	/*
	 * Inherited methods
	 */
	@Override
	public boolean equals( Object object ){
		if ( this == object )
			return true;
		// Comparing getClass means a subclass instance never equals a Server. Pairs of the same
		// class are compared natively by isEqual.
		return ( (object != null) && (object.getClass() == getClass()) ) 
		 ? isEqual( (Server)object ) : false;
	}
	@Override
	public native int hashCode();

	/*
	 * Begin of native methods
	 */

	/**
	 * connectToServer connects to a server, optionally logging in. The result of opening
	 * a connection is a Server object which models the current connection.
	 *
	 * @param bWriteAccess make a connection with write access or not
	 * @param sServerName name or TCP address of the server
	 * @param sUserID user ID to log in
	 * @param spasswd password to log in
	 * @return server object representing the connection
	 * @throws CumulusException
	 */
	public static Server connectToServer( boolean bWriteAccess, String sServerName, String sUserID, String spasswd ) throws CumulusException {
		// The serial comes from Cumulus.getSerialNumber and depends on bWriteAccess, so read and
		// write connections may use different serials.
		return connectToServer1( Cumulus.getSerialNumber( bWriteAccess ), bWriteAccess, sServerName, sUserID, spasswd );
	}
	
	/**
	 * connectToServer connects to a server, optionally logging in. The result of opening
	 * a connection is a Server object which models the current connection.
	 *
	 * @param sSerialNumber serial number
	 * @param bWriteAccess make a connection with write access or not
	 * @param sServerName name or TCP address of the server
	 * @param sUserID user ID to log in
	 * @param spasswd password to log in
	 * @return server object representing the connection
	 * @throws CumulusException
	 */
	public static Server connectToServer( String sSerialNumber, boolean bWriteAccess, String sServerName, String sUserID, String spasswd ) throws CumulusException {
		return connectToServer1( sSerialNumber, bWriteAccess, sServerName, sUserID, spasswd );
	}

	private native static Server connectToServer1( String sSerialNumber, boolean bWriteAccess, String sServerName, String sUserID, String spasswd ) throws CumulusException;

	/**
	 * Getter method for the parent object of the current server object.
	 */
	public native Object getParent();

	/**
	 * Getter method for the session of the current server object.
	 * @return Returns CumulusSession
	 */
	public native CumulusSession getCumulusSession();

	/**
	 * Returns server catalog collection information from the catalog guide of this server. 
	 */
	public native ServerCatalogs getServerCatalogs();
	
	/**
	 * Returns whether the logged in user is an administrator.
	 */
	public native boolean getIsAdministrator();
	
	/**
	 * Returns whether the server is an enterprise edition server
	 */
	public native boolean getIsEnterpriseServer();
	
	/**
	 * Returns server name
	 */
	public native String getName();

	/**
	 * Returns a MultiCatalogCollection created with this server session.
	 */
	public native MultiCatalogCollection newMultiCatalogCollection();
	
	/**
	 * Opens the MultiCatalogCollection with the given name.
	 */
	public MultiCatalogCollection openMultiCatalogCollection( String filename ) {
		return openMultiCatalogCollection1(filename);
	}
	
	private native MultiCatalogCollection openMultiCatalogCollection1( String filename );

	/**
	 * Sends a message to the server module specified and returns the reply.
	 *
	 * @param sModule module to send the message to
	 * @param bytes the message data
	 */
	public byte[] sendMessage( String sModule, byte[] bytes ) throws CumulusException {
		return sendMessage1( sModule, bytes );
	}

	private native byte[] sendMessage1( String sModule, byte[] bytes ) throws CumulusException;
	
	/**
	 * changePassword changes the password of the given user at the given server.
	 * 
	 * @param sServer the server
	 * @param sUser    the user whose password is changed
	 * @param sCurrentPassword The user's current password
	 * @param sNewPassword The user's final new password
	 */
	
	public static void changePassword( String sServer, String sUser, String sCurrentPassword, String sNewPassword ) throws CumulusException {
		// Unlike connectToServer, this static form passes this fixed string as the serial and does
		// not call Cumulus.getSerialNumber.
		String sSerial = "YOUR-SERIAL-NUMBER";
		changePassword2( sSerial, sServer, sUser, sCurrentPassword, sNewPassword );
	}

	/**
	 * changePassword changes the password of the user currently logged in at the server.
	 * @param currentPassword The user's current password
	 * @param newPassword The user's final new password
	 */
	public void	changePassword( String currentPassword, String newPassword ) throws CumulusException 
	{
		// Acts on the user logged in through this connection. The static overload instead names
		// the server and user directly.
		changePassword1( currentPassword, newPassword );
	}
	private native void	changePassword1( String currentPassword, String newPassword ) throws CumulusException ;	
	private native static void changePassword2( String sSerial, String sServer,  String sUser, String sCurrentPassword, String sNewPassword ) throws CumulusException;
	
	public boolean isAlive()
	{
		try {
			// A CumulusException from the probe counts as not alive. Other exceptions are not
			// caught and reach the caller.
			isAlive1();
		}
		catch (CumulusException e) {
			return false;
		}
		return true;
	}
	private native void isAlive1() throws CumulusException;
}
