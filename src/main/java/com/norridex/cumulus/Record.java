package com.norridex.cumulus;

import java.io.File;
import java.io.FileNotFoundException;

/**
 *  The Record class is responsible for handling Cumulus records.
 *
 */
public class Record
{
	/**
	 * Handle of the native record. It is set only by the private constructor and released through
	 * finalizeNative.
	 */
	private int m_native = 0;
	private int id = 0;
	private Fields fields = null;
	
	/**
	 * The constructor is private, so no Java code outside this class can create a Record.
	 */
	private Record( int nativeRecord, int ID ) {
		m_native = nativeRecord;
        id = ID;
	}

	private RecordItem recordItem = null;

	/**
	 * A Record over an item of the item API, as {@link Records} hands them out. It has no native
	 * handle of its own.
	 */
	Record( CatalogCollection catalogCollection, Records records, RecordItem recordItem ) {
		this.recordItem = recordItem;
		id = recordItem.getID();
	}

	/**
	 * The record as an item of the item API.
	 */
	public synchronized RecordItem		getRecordItem() {
		if ( recordItem == null ) {
			recordItem = getRecordItem1();
		}
		return recordItem;
	}
	private native RecordItem		getRecordItem1();

	@Override
	protected void finalize() {
		// Native resources are released when the object is collected. Anything thrown by
		// super.finalize is swallowed so it cannot undo that release.
		finalizeNative();
		try { super.finalize(); } catch( Throwable t ) {}
	}

	@Override
	public boolean equals( Object object ) {
		if ( this == object )
			return true;
		// Comparing getClass means a subclass instance never equals a Record. Pairs of the same
		// class are compared natively.
		return ( (object != null) && (object.getClass() == getClass()) ) 
		 ? isEqual( (Record)object ) : false;
	}

	/*
	 * Native functions without corresponding public Java function
	 */
	private native void 				finalizeNative();
	/**
	 * Must agree with the native hashCode: records that are equal here need equal hash codes for
	 * use in hash-based collections.
	 */
	private native boolean  			isEqual( Record record );
	
	/*
	 * Inherited methods
	 */
	@Override
	public native int  					hashCode();

	/*
	 * Begin of native methods
	 */

	public native Object 				getParent();
	
	public native CatalogCollection 	getCatalogCollection();
	public native CumulusSession		getCumulusSession();
	public native AssetReference 	 	getAssetReference();

	public native void 					setAssetReference( AssetReference assetReference );

	/**
	 * Throws FileNotFoundException before any native work if the file is missing. The other
	 * File-based overloads below use the same check.
	 */
	public  void  setAssetReference( File file_asset ) throws FileNotFoundException
	{
	    if ( !file_asset.exists() ){
	    	throw new FileNotFoundException();
	    }

	    setAssetReference( new AssetReference( getCumulusSession(), file_asset ) );
	}

	public native Categories 		 	getCategories();
	
	public void 						checkIn( String from, String comment )	throws CumulusException {
		// Uses a null conversion and keepCheckedOut false. The three-argument overload passes
		// targetFormat in the conversion position.
		checkIn1(  from, comment, (String)null, false );
	}
	public void 						checkIn( String from, String comment, String targetFormat )	throws CumulusException {
		checkIn1(  from, comment, targetFormat, false );
	}
	public void 						checkIn( String from, String comment, String conversion, boolean keepCheckedOut )	throws CumulusException	{
		checkIn1(  from, comment, conversion, keepCheckedOut );
	}
	private native void 				checkIn1( String from, String comment, String conversion, boolean keepCheckedOut ) throws CumulusException;

	/**
	 * Checks out the asset of the record to the given destination.
	 * @param destination the location to copy an asset to
	 * @throws CumulusException 
	 */
	public native Asset 			 	checkOut( Asset destination ) throws CumulusException;

	/**
	 * The folder must exist before it is wrapped as an Asset, and the Asset returned by checkOut
	 * is turned back into a File.
	 */
	public File					 		checkOut( File file_dstFolder ) throws CumulusException, FileNotFoundException {
	    if ( !file_dstFolder.exists() ) {
	    	throw new FileNotFoundException();
	    }

	    return checkOut( new Asset( getCumulusSession(), file_dstFolder ) ).getAsFile();	
	}
	public native int 		 			getCollectionIndex();
	public native Asset 			 	convertAsset( Asset destination, String conversion, GUID sourceFormat ) throws CumulusException;
	public File					 		convertAsset( File file_dstFolder, String conversion, GUID sourceFormat) throws CumulusException, FileNotFoundException {
	    if ( !file_dstFolder.exists() ) {
	    	throw new FileNotFoundException();
	    }
	    
	    return convertAsset( new Asset( getCumulusSession(), file_dstFolder ), conversion, sourceFormat).getAsFile();	
	}
	public native Asset 			 	copyAssetTo( Asset destination ) throws CumulusException;
	public File							copyAssetTo( File file_dstFolder ) throws CumulusException, FileNotFoundException {
	    if ( !file_dstFolder.exists() ){
	    	throw new FileNotFoundException();
	    }

	    return copyAssetTo( new Asset( getCumulusSession(), file_dstFolder ) ).getAsFile();	
	}

	/**
	 * Deletes the record.
	 */
	public native void 				 	deleteRecord();

	/**
	 * Deletes the record.
	 * @param deleteAsset true for deleting the asset as well
	 */
	public void 	 					deleteRecord( boolean deleteAsset ) {
	    deleteRecord1( deleteAsset );	
	}
	private native void  				deleteRecord1( boolean deleteAsset );
	

	/**
	 * Exports the record to a file.
	 * @param file_dstFile the destination file
	 * @param bUTF8 true - UTF-8 encoding, false - system encoding
	 * @throws CumulusException
	 */
	public void exportRecord( File file_dstFile, boolean bUTF8 ) throws CumulusException {
	    // The absolute path is passed, so a relative File is resolved against the JVM working
	    // directory before the native call.
	    exportRecordToPath( file_dstFile.getAbsolutePath(), bUTF8 );
	}
	private native void exportRecordToPath( String sPath, boolean bUTF8 ) throws CumulusException;
	
	/**
	 * Exports the record to a file. The character encoding is set to the system encoding.
	 * @param file_dstFile the destination file
	 * @throws CumulusException
	 */
	public void exportRecord( File file_dstFile ) throws CumulusException {
	    exportRecordToPath( file_dstFile.getAbsolutePath(), false );
	}
	
	/**
	 * Get the fields.
	 */
	public synchronized Fields		 	getFields() {
		// Fetched once and cached. Because the method is synchronized, concurrent first calls
		// fetch only once. A null result is not cached and is fetched again on the next call.
		if ( fields == null ) {
			fields = getFields1();
		}
		return fields;
	}
	private native Fields		 	getFields1();

	public int 		 					getID() {
		return id;
	}

	/**
	 * Tells whether or not the record is read-only.
	 */
	public native boolean 			 	getIsReadOnly();
	
	/**
	 * Moves the asset to the given destination.
	 * @param destination is an Asset created outside the catalog
	 * @returns an asset of this record
	 */
	public native Asset 			 	moveAssetTo( Asset destination ) throws CumulusException;
	public File							moveAssetTo( File file_dstFolder ) throws CumulusException, FileNotFoundException {
	    if ( !file_dstFolder.exists() ) {
	    	throw new FileNotFoundException();
	    }

	    return moveAssetTo( new Asset( getCumulusSession(), file_dstFolder ) ).getAsFile();	
	}

	public native void 				 	optimizeThumbnail();
	public native void 				 	rotateThumbnail( int degreesRotated );
	/**
	 * Saves the record.
	 */
	public native void 				 	save() throws CumulusException;
	public native void 				 	showLocation() throws CumulusException;
	public native void 				 	undoCheckOut();

	public native void 				 	update( boolean rendition, String comment ) throws CumulusException;
	/**
	 * Defaults comment to null.
	 */
	public void 				 		update( boolean rendition ) throws CumulusException			{ update( rendition, (String)null ); }
	/**
	 * Defaults rendition to false and comment to null.
	 */
	public void 				 		update() throws CumulusException							{ update( false, (String)null ); }

	/**
	 * Refreshes the reference data of the asset.
	 */
	public native void 				 	updateAssetReference() throws CumulusException;


	/**
	 * Returns the a display string for the record. Currently, this method searches the record's Fields
	 * object for the system field with GUID "Record Name" and returns its value.
	 */
	public String 	 					toString() {
        
        // Stays null if anything below fails, such as getFields returning null, a missing field,
        // or a value that is not a String. toString then returns null instead of throwing.
        String recordName = null;
        
        try {
        
	        Object value = getFields().getFieldByID( GUID.UID_REC_RECORD_NAME ).getValue();
	
	        // stored value is a String
	        recordName = (String)value;
        
        }
        catch ( Exception e ) {
        	
        }

        return recordName;
	}
	
	
	/**
	 *  Performs an action on all assets of this record.
	 *  See application documentation for details on supported actions.
	 */
	public AssetEnumeration		 		doAction( String action ) throws CumulusException		{ return doActionNative( action, null ); }
	public AssetEnumeration		 		doAction( String action, Asset destination ) throws CumulusException { return doActionNative( action, destination ); }
	public AssetEnumeration		 		doAction( String action, File file_destination ) throws CumulusException, FileNotFoundException { return doActionNative( action, new Asset( getCumulusSession(), file_destination ) ); }
	private native AssetEnumeration		doActionNative( String action, Asset destination ) throws CumulusException;

	/**
	 *  Rolls the assets of this record back to a certain version.
	 * @param version the version number
	 */
	public void rollback( int version ) throws CumulusException {
		rollback1( version );
	}
	private native void rollback1( int version ) throws CumulusException;

	public void renameAsset( String newName ) throws CumulusException {
		 // makeUnique defaults to false.
		 renameAsset1( newName, false );
	}
	public void renameAsset( String newName, boolean makeUnique ) throws CumulusException {
		 renameAsset1( newName, makeUnique );
	}
	private native void renameAsset1( String newName, boolean makeUnique ) throws CumulusException;


}
