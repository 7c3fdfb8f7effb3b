package com.norridex.cumulus.server.esp.modules.dbmirror;

/**
 * startMirroring and stopMirroring declare no checked exception, so an implementation has to deal
 * with its own failures there. Every other callback may throw MirroringException. The entry
 * callbacks and prepareMirroringFinished get a MirroringTask, and that is the only source of
 * record and field data this interface passes in.
 */
public interface DBMirrorWorker {
	
	// The worker can start whatever processes it wants to get things
	// mirrored.  This function will be called after prepareMirroringFinished completes.
	void startMirroring();
	
	// The worker is required to have an implementation of this function to
	// set up whatever is needed for calls to addTableEntry, updateTableEntry and
	// deleteTableEntry.  It might, for example, need to open a connection to a
	// database.
	void prepareMirroring() throws MirroringException;
	
	// The worker is required to have an implementation of this function to take
	// any additional actions needed at the conclusion of prepareMirroring.
	// For example, if the creation of a database table is required, this
	// function would check if the table exists and then create it if necessary.
    //
	// This will be called only if prepareMirroring returns without error.
	// The order of calls from the framework (if everything succeeds) will be
	// 1. prepareMirroring
	// 2. prepareMirroringFinished
	// 3. startMirroring
	// 4. (calls to addTableEntry, updateTableEntry and deleteTableEntry)
	// 5. stopMirroring
	void prepareMirroringFinished(MirroringTask task) throws MirroringException;
	
	// The worker should mirror data as appropriate.  For example, if a record is
	// added to an already mirrored catalog, this function can add the record to
	// whatever data store this worker manages.
	// The record or field info can be accessed via MirroringTask objects.
	void addTableEntry(MirroringTask task) throws MirroringException;
	
	// The worker should mirror data as appropriate.  For example, if a record is,
	// modified in an already mirrored catalog, this function can modify the
	// record in whatever data store this worker manages.
	// The record or field info can be accessed via MirroringTask objects.
	void updateTableEntry(MirroringTask task) throws MirroringException;

	// The worker should mirror data as appropriate.  For example, if a record is,
	// deleted in an already mirrored catalog, this function can delete the
	// record in whatever data store this worker manages.
	// The record or field info can be accessed via MirroringTask objects.
	void deleteTableEntry(MirroringTask task) throws MirroringException;
	
	// The worker should stop any processes that were started by startMirroring.
	void stopMirroring();
	
	// This is called if a user triggered a mirror rebuild operation.  The exact
	// details of what is to be done during the rebuild should be determined
	// by the implementation of the worker.
	// The passed in DBRebuild object can be used to build the rebuild request.
	// See the DBRebuild class for more info.
	void rebuild(DBRebuild dbRebuild) throws MirroringException;

}
