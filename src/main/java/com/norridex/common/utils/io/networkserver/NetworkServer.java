package com.norridex.common.utils.io.networkserver;

import com.norridex.common.utils.io.networkserver.messagetype.MessageHeaderDescriptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Server that handles request from clients. This server implementation is non blocking.
 */
public abstract class NetworkServer implements Runnable
{

	private enum State
	{
		STOPPED,
		STOP_REQUESTED,
		RUNNING
	}

	private final AtomicReference<State> state = new AtomicReference<State>(State.STOPPED);
	private final int port;
	private final MessageHeaderDescriptor messageHeaderDescriptor;
	private final Map<SelectionKey, ByteBuffer> readBuffers = Collections.synchronizedMap(new HashMap<SelectionKey, ByteBuffer>());
	private final int defaultBufferSize;
	private WriteThread writeThread;

	/**
	 * Create new Network server
	 * 
	 * @param port Port to listen on for connections
	 * @param messageHeaderDescriptor Descriptor that is able to read a single message from byte input
	 * @param defaultBufferSize Default buffer size to use. Buffers will grow, if data have to be kept in it
	 */
	protected NetworkServer(int port, MessageHeaderDescriptor messageHeaderDescriptor, int defaultBufferSize)
	{
		this.port = port;
		this.messageHeaderDescriptor = messageHeaderDescriptor;
		this.defaultBufferSize = defaultBufferSize;
	}

	/**
	 * Get the port the server listens on
	 * 
	 * @return port
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * Get address of this server
	 * 
	 * @return server address
	 */
	public InetAddress getServerAddress()
	{
		try
		{
			return InetAddress.getLocalHost();
		}
		catch (UnknownHostException e)
		{
			// If this happens, there is a serious configuration problem on the system
			return null;
		}
	}

	/**
	 * <p>
	 * Is the server up and running?
	 * </p>
	 * <p>
	 * Note: The communication thread can still be busy sending data even if this method already returns false
	 * </p>
	 * 
	 * @return true if server is up and running, false otherwise
	 */
	public boolean isRunning()
	{
		return state.get() == State.RUNNING;
	}

	/**
	 * <p>
	 * Is the server stopped?
	 * </p>
	 * <p>
	 * Note: This method returns true even if the communication thread is still busy sending data
	 * </p>
	 * 
	 * @return true if server is stopped, false otherwise
	 */
	public boolean isStopped()
	{
		return state.get() == State.STOPPED;
	}

	@Override
	public void run()
	{
		if (!state.compareAndSet(State.STOPPED, State.RUNNING))
		{
			handleNetworkStart(true);
			return;
		}
		Selector selector = null;
		ServerSocketChannel server = null;
		try
		{
			// Create a non-blocking server socket and a selector
			selector = Selector.open();
			server = ServerSocketChannel.open();
			server.socket().bind(new InetSocketAddress(port));
			server.configureBlocking(false);

			// Register the server socket channel, indicating an interest in
			// accepting new connections
			server.register(selector, SelectionKey.OP_ACCEPT);

			// Start the writethread
			writeThread = new WriteThread();
			new Thread(writeThread).start();

			handleNetworkStart(false);

			while (state.get() == State.RUNNING)
			{
				// Wait for an event one of the registered channels
				selector.select(100);

				// Iterate over the set of keys for which events are available
				Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
				while (selectedKeys.hasNext())
				{
					SelectionKey key = selectedKeys.next();
					try
					{
						// Remove the current key (which is being handled currently) from the set of all keys
						selectedKeys.remove();

						// Check what event is available and deal with it
						if (key.isConnectable())
						{
							((SocketChannel) key.channel()).finishConnect();
						}
						if (key.isAcceptable())
						{
							SocketChannel client = server.accept();
							client.configureBlocking(false);
							client.socket().setTcpNoDelay(true);
							handleNewConnection(client.register(selector, SelectionKey.OP_READ));
						}
						if (key.isReadable())
						{
							for (byte[] message : readMessages(key))
							{
								handleReceivedMessage(key, message);
							}
						}
					}
					catch (Exception ioe)
					{
						// A failed accept leaves the listening socket open
						if (key.channel() != server)
						{
							disconnectConnection(key);
							handleDisconnectedConnection(key);
						}
					}
				}
			}
		}
		catch (Throwable ioe)
		{
			throw new RuntimeException("Server problem: " + ioe.getMessage());
		}
		finally
		{
			try
			{
				// Closing the selector only deregisters the channels: close the client connections first
				for (SelectionKey key : selector.keys())
				{
					disconnectConnection(key);
				}
				selector.close();
				if (server != null)
				{
					server.socket().close();
					server.close();
				}
			}
			catch (Exception ignored)
			{
			}
			finally
			{
				state.set(State.STOPPED);
				handleNetworkStop();
			}
		}
	}

	/**
	 * Stop the Server
	 * 
	 * @return true if the shutdown request was accepted
	 */
	public boolean shutdown()
	{
		writeThread.shutdown();
		return state.compareAndSet(State.RUNNING, State.STOP_REQUESTED);
	}

	/**
	 * Disconnect a client connection
	 * 
	 * @param key of the connection to be closed
	 */
	protected void disconnectConnection(SelectionKey key)
	{
		try
		{
			key.cancel();
			key.channel().close();
		}
		catch (IOException ignored)
		{
		}
		readBuffers.remove(key);
		writeThread.clearConnection(key);
	}

	/**
	 * Read messages from the channel connected with the current key
	 * 
	 * @param key the current SelectionKey
	 * @return List of messages that can be read from the channel
	 * @throws java.io.IOException
	 */
	private List<byte[]> readMessages(SelectionKey key) throws IOException
	{
		ByteBuffer readBuffer = readBuffers.get(key);
		if (readBuffer == null)
		{
			readBuffer = ByteBuffer.allocate(defaultBufferSize);
			readBuffers.put(key, readBuffer);
		}

		if (((ReadableByteChannel) key.channel()).read(readBuffer) == -1)
		{
			throw new IOException("SocketChannel already closed.");
		}

		readBuffer.flip();
		byte[] message = readSingleMessage(key, readBuffer);
		List<byte[]> result = new ArrayList<byte[]>();
		while (message != null)
		{
			result.add(message);
			message = readSingleMessage(key, readBuffer);
		}
		return result;
	}

	/**
	 * Read a single message from the buffer
	 * <p>
	 * Note: The header bytes will be removed from readbuffer as well
	 * 
	 * @param key The current SelectionKey
	 * @param readBuffer
	 * @return the byte array containing the message
	 */
	private byte[] readSingleMessage(SelectionKey key, ByteBuffer readBuffer)
	{
		int bytesToRead = -1;
		byte[] resultMessage = null;
		int numberOfHeaderBytes = messageHeaderDescriptor.getNumberOfHeaderBytes();

		// Enough bytes to read the message header?
		if (readBuffer.remaining() >= numberOfHeaderBytes)
		{
			// Read the fixed byte number header
			byte[] headerBytes = new byte[numberOfHeaderBytes];
			readBuffer.get(headerBytes);
			bytesToRead = messageHeaderDescriptor.readMessageSizeFromHeaderBytes(headerBytes);
			if (bytesToRead < 0)
			{
				throw new IllegalStateException("Invalid message size in header: " + bytesToRead);
			}

			// Enough bytes to read the full message?
			if (readBuffer.limit() - readBuffer.position() < bytesToRead)
			{
				// Enlarge buffer if it was full. The buffer grows step by step as data arrives.
				if (readBuffer.limit() == readBuffer.capacity())
				{
					long requiredCapacity = (long) bytesToRead + numberOfHeaderBytes;
					long grownCapacity = Math.max((long) readBuffer.capacity() * 2, readBuffer.capacity() + 1L);
					int newCapacity = (int) Math.min(Math.min(requiredCapacity, grownCapacity), Integer.MAX_VALUE);
					ByteBuffer enlargedBuffer = ByteBuffer.allocate(newCapacity);
					readBuffer.position(0);
					enlargedBuffer.put(readBuffer);
					enlargedBuffer.limit(enlargedBuffer.position());
					readBuffer = enlargedBuffer;
					readBuffers.put(key, readBuffer);
				}
				bytesToRead = -1;
			}
		}

		if (bytesToRead >= 0)
		{
			// Read message and prepare the buffer to allow reading more messages
			resultMessage = new byte[bytesToRead];
			readBuffer.get(resultMessage, 0, bytesToRead);
			int remaining = readBuffer.remaining();
			if (remaining > 0)
			{
				// There are still bytes to read.
				readBuffer.limit(readBuffer.capacity());
				readBuffer.compact();
				readBuffer.position(0);
				readBuffer.limit(remaining);
			}
			else
			{
				// Natural point to free bytebuffer
				if (readBuffer.capacity() > defaultBufferSize)
				{
					readBuffers.remove(key);
				}
				else
				{
					// Still using the same buffer with default size
					readBuffer.position(0);
					readBuffer.limit(0);
				}
			}
		}
		else
		{
			// No message read. Prepare buffer for further input.
			readBuffer.position(readBuffer.limit());
			readBuffer.limit(readBuffer.capacity());
		}
		return resultMessage;
	}

	/**
	 * Send a message to a client
	 * 
	 * @param channelKey Key of the channel where the message has to be sent to
	 * @param message The message (byte) to be sent
	 */
	public void write(SelectionKey channelKey, byte[] message)
	{
		byte[] headerBytes = messageHeaderDescriptor.convertMessageToHeaderBytes(message);
		int bytesToWrite = headerBytes.length + message.length;
		ByteBuffer writeBuffer = ByteBuffer.allocate(bytesToWrite);
		writeBuffer.put(headerBytes);
		writeBuffer.put(message);
		writeBuffer.flip();

		if (state.get() == State.RUNNING)
		{
			try
			{
				SocketChannel channel = (SocketChannel) channelKey.channel();
				synchronized (channel)
				{
					// If thread doesn't already write into channel, we have to write the message into the channel. If
					// only part of the message could be sent, var bytesToWrite does not reach 0
					if (!writeThread.isWritingIntoChannel(channelKey))
					{
						while (bytesToWrite > 0)
						{
							int bytesWritten = channel.write(writeBuffer);
							if (bytesWritten == 0)
							{
								// Could not write any bytes. The write thread has to finish writing the remaining
								// bytes.
								break;
							}
							bytesToWrite -= bytesWritten;
						}
					}
					if (bytesToWrite > 0)
					{
						// There are still bytes to write. They will be written in the WriteThread
						writeThread.write(channelKey, writeBuffer);
					}
				}
			}
			catch (Exception ioe)
			{
				disconnectConnection(channelKey);
				handleDisconnectedConnection(channelKey);
			}
		}
	}

	/**
	 * Method will be invoked on every new message
	 * 
	 * @param key SelectionKey of the current (client)-connection
	 * @param message the message
	 */
	protected abstract void handleReceivedMessage(SelectionKey key, byte[] message);

	/**
	 * The method is called when a new client connects
	 * 
	 * @param key SelectionKey of the (client)-connection
	 */
	protected abstract void handleNewConnection(SelectionKey key);

	/**
	 * The method is called when a client disconnects.
	 * <p>
	 * IMPORTANT: Don't rely on a graceful shutdown, as clients do not need to shutdown correctly.
	 * 
	 * @param key SelectionKey of the current (client)-connection
	 */
	protected abstract void handleDisconnectedConnection(SelectionKey key);

	/**
	 * Server was started. alreadyRunning == true means, startup request was rejected, because server was already running
	 * ATTENTION: this method runs in a different thread!
	 * 
	 * @param alreadyRunning is server running already
	 */
	protected abstract void handleNetworkStart(boolean alreadyRunning);

	/**
	 * Server was shutdown
	 */
	protected abstract void handleNetworkStop();

	/**
	 * <p>
	 * Class used to write the remaining data into a channel after a message could not be sent entirely
	 * </p>
	 * <p>
	 * Note: This Thread tries to send messages as long, as the receiving channel allows writing data again.
	 */
	private class WriteThread implements Runnable
	{

		private final AtomicReference<State> state = new AtomicReference<State>(State.STOPPED);
		private final Map<SelectionKey, List<ByteBuffer>> dataToWrite = new HashMap<SelectionKey, List<ByteBuffer>>();
		private Selector selector = null;

		/**
		 * Method is call, if a connection should no longer be able to receive data.
		 *
		 * @param selectionKey of the connection
		 */
		public void clearConnection(SelectionKey selectionKey)
		{
			synchronized (dataToWrite)
			{
				SelectionKey localKey = selectionKey.channel().keyFor(selector);
				if (localKey != null)
				{
					dataToWrite.remove(localKey);
				}
			}
		}

		/**
		 * <p>
		 * Method is called, if messages could not be sent entirely
		 * </p>
		 * <p>
		 * ATTENTION: It is up to the user to make sure, that the channel has not already been closed.
		 * </p>
		 *
		 * @param selectionKey of the connection
		 * @param message bytebuffer containing the remaining data to send.
		 * @throws java.nio.channels.ClosedChannelException
		 */
		public void write(SelectionKey selectionKey, ByteBuffer message) throws ClosedChannelException
		{
			if (state.get() == State.RUNNING)
			{
				synchronized (dataToWrite)
				{
					// Register the key with the (internal) writeselector, the connection's key attached
					SelectionKey localKey = selectionKey.channel().register(selector, SelectionKey.OP_WRITE, selectionKey);
					List<ByteBuffer> byteBuffers = dataToWrite.get(localKey);
					if (byteBuffers == null)
					{
						byteBuffers = new LinkedList<ByteBuffer>();
						dataToWrite.put(localKey, byteBuffers);
					}
					byteBuffers.add(message);
				}
			}
		}

		/**
		 * Will return true if the write thread writes into the channel at the moment
		 *
		 * @param selectionKey The key to check
		 * @return true if the key is written into, false otherwise
		 */
		public boolean isWritingIntoChannel(SelectionKey selectionKey)
		{
			synchronized (dataToWrite)
			{
				SelectionKey localKey = selectionKey.channel().keyFor(selector);
				return localKey != null && dataToWrite.containsKey(localKey) && !dataToWrite.get(localKey).isEmpty();
			}
		}

		@Override
		public void run()
		{
			try
			{
				// Create selector
				selector = Selector.open();

				state.set(State.RUNNING);
				while (state.get() == State.RUNNING)
				{
					// Wait for an event one of the registered channels
					selector.select(100);

					// Iterate over the set of keys for which events are available
					Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
					while (selectedKeys.hasNext())
					{
						SelectionKey key = selectedKeys.next();
						try
						{

							// Remove the current key (which is being handled currently) from the set of all keys
							selectedKeys.remove();

							// Check what event is available and deal with it
							if (key.isWritable())
							{
								// Take the first pending message of the channel
								ByteBuffer message = null;
								List<ByteBuffer> byteBuffers;
								synchronized (dataToWrite)
								{
									byteBuffers = dataToWrite.get(key);
									if (byteBuffers != null && !byteBuffers.isEmpty())
									{
										message = byteBuffers.get(0);
									}
								}
								if (message == null)
								{
									// The pending data were cleared by a disconnect or by the shutdown
									continue;
								}

								// Write the pending message into the channel
								SocketChannel channel = (SocketChannel) key.channel();
								channel.write(message);

								if (message.remaining() == 0)
								{
									synchronized (dataToWrite)
									{
										byteBuffers.remove(0);
										if (byteBuffers.isEmpty())
										{
											// Only drop the interest: a cancelled key cannot be registered again before the next select
											key.interestOps(0);
											dataToWrite.remove(key);
										}
									}
								}
							}
						}
						catch (CancelledKeyException ignored)
						{
							// The connection was disconnected after its key was selected
						}
						catch (IOException ioe)
						{
							disconnectConnection((SelectionKey) key.attachment());
							handleDisconnectedConnection((SelectionKey) key.attachment());
						}
					}
				}
			}
			catch (Throwable ioe)
			{
				throw new RuntimeException("Server problem: " + ioe.getMessage());
			}
			finally
			{
				try
				{
					selector.close();
				}
				catch (Exception ignored)
				{
				}
				finally
				{
					state.set(State.STOPPED);
				}
			}
		}

		public void shutdown()
		{
			state.set(State.STOP_REQUESTED);
			synchronized (dataToWrite)
			{
				dataToWrite.clear();
			}
		}
	}
}
