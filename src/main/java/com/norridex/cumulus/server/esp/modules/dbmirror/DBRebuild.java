package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.utils.JPack;

/**
 * This is the database mirror rebuild object that will be delivered to the worker
 * if a rebuild operation is triggered.  The objective of this object is to deliver
 * information to the worker of what has to be rebuilt.
 * <p>
 * To rebuild a table, the worker would call DBRebuild#beginTable.  This will indicate
 * that there will be a series of entries that will be transferred (1 or more).  To
 * transfer those entries, the method DBRebuild#addTableEntry should be called for each
 * entry to transfer, followed by DBRebuild#endTable.
 * 
 */
public class DBRebuild {
	
	/**
	 * Private, so instances only come from native code, which supplies the handle kept in
	 * m_native.
	 */
	private DBRebuild(int i) {
		m_native = i;
	}
	private int m_native;
	
	/**
	 * Releases the native side first. Any Throwable from super.finalize is swallowed, so cleanup
	 * never throws.
	 */
	protected void finalize() {
		finalizeNative();
		try {
			super.finalize();
		}
		catch(Throwable t) {
            //ignore
		}
	}

	private native void finalizeNative();
	
	// Indicate to the worker that distinct table entries will be transferred
	public void beginTable(int entity, String tableName, int nRecords) {
		// Each public method only forwards to its native counterpart. Per table, the order is
		// beginTable, then addTableEntry once per entry, then endTable.
		beginTable1(entity, tableName, nRecords);
	}
	private native void beginTable1(int entity, String tableName, int nRecords);
	
	// Transfer the entry indicated by recordName to this function as a JPack.
	public void addTableEntry(String recordName, JPack pack) {
		addTableEntry1(recordName, pack);
	}
	private native void addTableEntry1(String recordName, JPack pack);
	
	// Transfer the entry indicated by recordID to this function as a JPack.
	public void addTableEntry(int recID, JPack pack) {
		addTableEntry2(recID, pack);
	}
	private native void addTableEntry2(int recID, JPack pack);
	
	// This indicates that all records to rebuild have been passed into the rebuild
	// process.
	public void endTable() {
		endTable1();
	}
	private native void endTable1();
}
