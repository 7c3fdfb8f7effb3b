package com.norridex.common.utils.io.ftp;

/**
 * An FTP command the server refused, or a connection that failed; the message holds the
 * server's reply.
 */
public class FtpException extends Exception {
	private static final long serialVersionUID = 1L;

	public FtpException(String message) {
		super(message);
	}
}
