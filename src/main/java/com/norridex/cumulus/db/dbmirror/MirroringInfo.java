package com.norridex.cumulus.db.dbmirror;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

/**
 * The server's answer about how one catalog is mirrored.
 */
public class MirroringInfo extends RecordPackWrapper
{
	MirroringInfo(JPack coreData)
	{
		super(coreData);
	}
}
