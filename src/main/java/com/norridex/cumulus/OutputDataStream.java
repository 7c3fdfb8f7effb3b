package com.norridex.cumulus;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the data of an asset ({@link Asset#openOutputDataStream}). Created by native code.
 */
public class OutputDataStream extends OutputStream
{
	// native pointer
	private long m_native;

	private OutputDataStream(long ptr)
	{
		m_native = ptr;
	}

	@Override
	public native void write(int b) throws IOException;

	@Override
	public native void write(byte[] buffer, int offset, int length) throws IOException;

	@Override
	public native void close() throws IOException;
}
