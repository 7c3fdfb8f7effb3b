package com.norridex.common.utils.io.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A small FTP client for uploads, on top of the Apache Commons Net FTPClient. Set port, passive
 * mode and encoding before ftpConnect; every command the server refuses throws an FtpException
 * with the server's reply.
 */
public class FtpBean {
	private FTPClient client = new FTPClient();
	private int port = FTP.DEFAULT_PORT;
	private boolean passive;

	public void setPort(int port) {
		this.port = port;
	}

	public void setPassiveModeTransfer(boolean passive) {
		this.passive = passive;
	}

	public void setFtpEncoding(String encoding) {
		client.setControlEncoding(encoding);
	}

	/**
	 * Connects, logs in and switches to binary transfers.
	 */
	public void ftpConnect(String host, String user, String password) throws IOException, FtpException {
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new FtpException(reply);
		}
		try {
			check(client.login(user, password));
			check(client.setFileType(FTP.BINARY_FILE_TYPE));
		} catch (FtpException e) {
			client.disconnect();
			throw e;
		}
		if (passive)
			client.enterLocalPassiveMode();
		else
			client.enterLocalActiveMode();
	}

	public void setDirectory(String directory) throws IOException, FtpException {
		check(client.changeWorkingDirectory(directory));
	}

	public void makeDirectory(String directory) throws IOException, FtpException {
		check(client.makeDirectory(directory));
	}

	public void toParentDirectory() throws IOException, FtpException {
		check(client.changeToParentDirectory());
	}

	/**
	 * Uploads the local file under the remote name into the current directory.
	 */
	public void putBinaryFile(String localFile, String remoteFile) throws IOException, FtpException {
		InputStream in = new FileInputStream(localFile);
		try {
			check(client.storeFile(remoteFile, in));
		} finally {
			in.close();
		}
	}

	public void fileDelete(String remoteFile) throws IOException, FtpException {
		check(client.deleteFile(remoteFile));
	}

	/**
	 * Closes the connection, if there is one.
	 */
	public void close() throws IOException {
		if (client.isConnected())
			client.disconnect();
	}

	private void check(boolean ok) throws FtpException {
		if (!ok)
			throw new FtpException(client.getReplyString());
	}
}
