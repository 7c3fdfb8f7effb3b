package com.norridex.common.utils.log;

import java.io.Reader;

/**
 * Rewrites a log4j configuration before Logging reads it.
 */
public interface LogConfigFilter {
	public Reader filterConfiguration(Reader in);
}
