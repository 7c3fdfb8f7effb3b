package com.norridex.cumulus;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the data of an asset ({@link Asset#openInputDataStream}). Created by native code.
 */
public class InputDataStream extends InputStream
{
	// native pointer
	private long m_native;

	private InputDataStream(long ptr)
	{
		m_native = ptr;
	}

	@Override
	public native int read() throws IOException;

	@Override
	public native int read(byte[] buffer, int offset, int length) throws IOException;

	@Override
	public native void close() throws IOException;
}
