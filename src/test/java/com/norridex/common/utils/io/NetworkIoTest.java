/*
 * Tests NetworkServer framing, connection handling and shutdown through an EchoServer that writes
 * every message back, and also SocketCommunicator, FileCopier and FileWatcher. Each server runs on
 * a daemon thread, and each test waits on the server's started latch before it connects over the
 * loopback address. The framing tests write raw header and body bytes on a plain socket and read
 * the echo back, so both the server's splitting of frames and its writing of headers are covered.
 * The file test copies a tree to a new folder, then watches the copy for a change of its
 * timestamp.
 */
package com.norridex.common.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norridex.common.utils.io.networkserver.NetworkServer;
import com.norridex.common.utils.io.networkserver.messagetype.FourByteMessageHeader;
import com.norridex.common.utils.io.networkserver.messagetype.MessageHeaderDescriptor;
import com.norridex.common.utils.io.networkserver.messagetype.OneByteMessageHeader;
import com.norridex.cumulus.utils.JPack;

public class NetworkIoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Echoes every message back to its sender. */
	private static class EchoServer extends NetworkServer {
		/**
		 * Counted down by handleNetworkStart; start waits on it, so clients connect only once the
		 * server reports it is running.
		 */
		final CountDownLatch started = new CountDownLatch(1);

		EchoServer(int port, MessageHeaderDescriptor header) {
			super(port, header, 16);
		}

		protected void handleReceivedMessage(SelectionKey key, byte[] message) {
			write(key, message);
		}

		protected void handleNewConnection(SelectionKey key) {
		}

		protected void handleDisconnectedConnection(SelectionKey key) {
		}

		protected void handleNetworkStart(boolean alreadyRunning) {
			started.countDown();
		}

		protected void handleNetworkStop() {
		}
	}

	/**
	 * Binds an ephemeral loopback port and closes it again to learn a port number that was free;
	 * another process can still take it before the server binds.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static EchoServer start(MessageHeaderDescriptor header) throws Exception {
		return start(new EchoServer(freePort(), header));
	}

	/**
	 * A daemon thread keeps a server that is left running from holding the JVM open after the
	 * tests.
	 */
	private static EchoServer start(EchoServer server) throws Exception {
		Thread t = new Thread(server);
		t.setDaemon(true);
		t.start();
		assertTrue(server.started.await(10, TimeUnit.SECONDS));
		return server;
	}

	@Test(timeout = 30000)
	public void serverEchoesFramesWithOneAndFourByteHeaders() throws Exception {
		// a one-byte header reads its size unsigned: 200 bytes
		MessageHeaderDescriptor header = new OneByteMessageHeader();
		EchoServer server = start(header);
		Socket socket = new Socket("127.0.0.1", server.getPort());
		try {
			// Bytes 0 to 199 in order, so a byte lost or shifted in the echo shows up in the array
			// comparison.
			byte[] message = new byte[200];
			for (int i = 0; i < message.length; i++)
				message[i] = (byte) i;
			OutputStream out = socket.getOutputStream();
			// two frames in one write: the server must split them by their headers
			out.write(header.convertMessageToHeaderBytes(message));
			out.write(message);
			out.write(header.convertMessageToHeaderBytes(new byte[] { 42 }));
			out.write(42);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The header length comes from the descriptor, so these reads match whatever header
			// size it uses.
			byte[] head = new byte[header.getNumberOfHeaderBytes()];
			in.readFully(head);
			byte[] echoed = new byte[header.readMessageSizeFromHeaderBytes(head)];
			in.readFully(echoed);
			assertArrayEquals(message, echoed);
			in.readFully(head);
			// Second frame: a header giving size 1, then the single byte 42.
			assertEquals(1, header.readMessageSizeFromHeaderBytes(head));
			assertEquals(42, in.read());
		}
		finally {
			socket.close();
			server.shutdown();
		}

		// four-byte frames are what SocketCommunicator speaks
		server = start(new FourByteMessageHeader());
		// The server echoes the encoded command unchanged, so the reply of call must decode to the
		// same Cmd and Cnt values.
		SocketCommunicator communicator = new SocketCommunicator("127.0.0.1", server.getPort());
		try {
			JPack command = JPack.newRecordPack();
			command.putString(JPack.buildKey("Cmd "), "ping");
			command.putInt(JPack.buildKey("Cnt "), 3);
			JPack reply = communicator.call(command);
			assertEquals("ping", reply.getString(JPack.buildKey("Cmd ")));
			assertEquals(3, reply.getInt(JPack.buildKey("Cnt ")));
		}
		finally {
			communicator.close();
			server.shutdown();
		}
	}

	@Test(timeout = 30000)
	public void serverEchoesFramesWithAnEmptyBody() throws Exception {
		MessageHeaderDescriptor header = new OneByteMessageHeader();
		EchoServer server = start(header);
		Socket socket = new Socket("127.0.0.1", server.getPort());
		try {
			// A five-second read timeout makes a missing echo throw instead of blocking until the
			// test's own timeout.
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			// an empty frame is its header alone, before another frame and as the last frame
			out.write(new byte[] { 0, 1, 42, 0 });
			out.flush();
			InputStream in = socket.getInputStream();
			// Expected echo of the four bytes: 0 for the empty frame, then 1 and 42, then 0 for
			// the last empty frame.
			assertEquals(0, in.read());
			assertEquals(1, in.read());
			assertEquals(42, in.read());
			assertEquals(0, in.read());
		}
		finally {
			socket.close();
			server.shutdown();
		}
	}

	@Test(timeout = 30000)
	public void serverKeepsAcceptingAfterAFailedSetUp() throws Exception {
		final AtomicBoolean failSetUp = new AtomicBoolean(true);
		// getAndSet returns true once and leaves false, so only the first connection's set-up
		// throws.
		EchoServer server = start(new EchoServer(freePort(), new OneByteMessageHeader()) {
			protected void handleNewConnection(SelectionKey key) {
				if (failSetUp.getAndSet(false))
					throw new IllegalStateException("set-up failed");
			}
		});
		Socket first = new Socket("127.0.0.1", server.getPort());
		Socket second = null;
		try {
			first.setSoTimeout(5000);
			// the first client's set-up fails; the second must still be accepted and served
			first.getOutputStream().write(new byte[] { 1, 7 });
			// Even the first client, whose set-up threw, is expected to get its echo.
			assertEquals(1, first.getInputStream().read());
			assertEquals(7, first.getInputStream().read());
			second = new Socket("127.0.0.1", server.getPort());
			second.setSoTimeout(5000);
			second.getOutputStream().write(new byte[] { 1, 8 });
			assertEquals(1, second.getInputStream().read());
			assertEquals(8, second.getInputStream().read());
		}
		finally {
			first.close();
			if (second != null)
				second.close();
			server.shutdown();
		}
	}

	@Test(timeout = 30000)
	public void serverClosesItsClientsOnShutdown() throws Exception {
		EchoServer server = start(new OneByteMessageHeader());
		Socket socket = new Socket("127.0.0.1", server.getPort());
		try {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(new byte[] { 1, 7 });
			assertEquals(1, socket.getInputStream().read());
			assertEquals(7, socket.getInputStream().read());
			server.shutdown();
			// -1 is end of stream, so the server must have closed this connection while shutting
			// down.
			assertEquals(-1, socket.getInputStream().read());
		}
		finally {
			socket.close();
		}
	}

	@Test(timeout = 30000)
	public void fileCopierCopiesTreesAndFileWatcherSeesChanges() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		File a = new File(src, "sub/a.txt");
		OutputStream out = new java.io.FileOutputStream(a);
		out.write("hello".getBytes("UTF-8"));
		out.close();
		// A fixed timestamp in the past makes the equality check below meaningful, since a copy
		// stamped with the current time would differ.
		a.setLastModified(1000000000000L);
		File dest = new File(tmp.getRoot(), "dest");
		FileCopier.copyDirectory(src, dest, false, true);
		File copy = new File(dest, "sub/a.txt");
		assertEquals(5, copy.length());
		assertEquals(a.lastModified(), copy.lastModified());

		final CountDownLatch changed = new CountDownLatch(1);
		FileWatcher watcher = new FileWatcher(copy) {
			protected void onFileChange() {
				changed.countDown();
			}
		};
		watcher.setDelay(50);
		watcher.start();
		try {
			// Setting the current time moves the copy's lastModified away from the fixed past
			// value, which the watcher must report through onFileChange.
			copy.setLastModified(System.currentTimeMillis());
			assertTrue(changed.await(10, TimeUnit.SECONDS));
		}
		finally {
			// In finally, so the watcher is halted even when the await fails.
			watcher.halt();
		}
	}
}
