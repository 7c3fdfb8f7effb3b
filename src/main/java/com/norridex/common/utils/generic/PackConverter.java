package com.norridex.common.utils.generic;

import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

/**
 * Converts between the two pack containers, which share their data.
 */
public class PackConverter {
	private PackConverter() {
	}

	public static Pack toPack(JPack pack) {
		return new Pack(pack.getData());
	}
}
