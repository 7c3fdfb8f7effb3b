package com.norridex.common.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to another until its end. The streams stay open unless said otherwise.
 */
public class StreamCopier {
	private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

	public static void copy(InputStream in, OutputStream out) throws IOException {
		copy(in, out, DEFAULT_BUFFER_SIZE);
	}

	public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		out.flush();
	}

	/**
	 * Copies like {@link #copy(InputStream, OutputStream)} and closes the input stream in any case.
	 */
	public static void copySecure(InputStream in, OutputStream out) throws IOException {
		try {
			copy(in, out);
		}
		finally {
			in.close();
		}
	}
}
