/*
 * Exchanges length-prefixed byte messages over a TCP socket, each framed as a 4-byte big-endian
 * length followed by that many payload bytes. Constructors open or adopt a socket and cache its
 * input and output streams, which every read and write shares. Outgoing JPack data is framed by
 * sendCoreMessage, and incoming frames are read by readMessageSizeHeader then readCoreMessage and
 * wrapped in a new JPack. call pairs one send with one blocking read, taking the next frame on the
 * stream as the reply.
 */
package com.norridex.common.utils.io;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SocketCommunicator
{

    private static final Logger log = Logging.getLogger(com.norridex.common.utils.io.SocketCommunicator.class);

    protected Socket socket;
    protected OutputStream out;
    protected InputStream in;

    /**
     * create a new communicator, after connecting to the given host via socket.
     */
    public SocketCommunicator(InetAddress host, int port)
        throws IOException
    {
        this.socket = new Socket(host, port);
        // Streams are fetched once here, so later sends and receives all use the same pair.
        initializeStreams();
    }

    public SocketCommunicator(String host, int port)
        throws IOException
    {
        this.socket = new Socket(host, port);
        initializeStreams();
    }

    /**
     * Takes over an already connected socket, and close will close that socket too.
     */
    public SocketCommunicator(Socket socket) throws IOException
    {
        this.socket = socket;
        initializeStreams();
    }

    private void initializeStreams() throws IOException
    {
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    private byte[] readCoreMessage()
        throws IOException
    {
        int messageSize = readMessageSizeHeader();
        if (messageSize < 0)
        {
            throw new IOException("Invalid message size " + messageSize);
        }

        // the buffer grows only as message data actually arrives
        int chunkSize = Math.min(messageSize, 8192);
        ByteArrayOutputStream message = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = messageSize;
        while (remaining > 0)
        {
            // read may return fewer bytes than asked, so the loop continues until remaining
            // reaches zero; limiting each request to remaining keeps it from consuming bytes of
            // the next frame.
            int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read == -1)
            {
                throw new EOFException("Connection closed while reading message");
            }
            message.write(chunk, 0, read);
            remaining -= read;
        }
        return message.toByteArray();
    }

    protected int readMessageSizeHeader()
        throws IOException
    {
        byte[] messageSizeHeader = new byte[4];
        int read = 0;
        // Loops because a single read may deliver only part of the four header bytes.
        while (read < messageSizeHeader.length)
        {
            int count = in.read(messageSizeHeader, read, messageSizeHeader.length - read);
            if (count == -1)
            {
                throw new EOFException("Connection closed while reading message size");
            }
            read += count;
        }

        // big-endian 32-bit size
        int messageSize = 0;
        for (int i = 0; i < 4; i++)
            messageSize |= (messageSizeHeader[i] & 255) << (3 - i) * 8;

        return messageSize;
    }

    /**
     * send a command and wait for the response
     */
    public JPack call(JPack command)
        throws IOException
    {
        byte[] buf = command.getData();
        sendCoreMessage(buf);
        return new JPack(readCoreMessage());
    }

    /**
     * send a command; no response is expected
     */
    public void send(JPack jpack) throws IOException
    {
        byte[] buf = jpack.getData();
        sendCoreMessage(buf);
    }

    public JPack receive()
        throws IOException
    {
        return new JPack(readCoreMessage());
    }

    private void sendCoreMessage(byte[] message)
        throws IOException
    {
        int num = message.length;
        byte[] messageSize = createMessageSizeHeader(num);
        out.write(messageSize);
        out.write(message);
        // Flushing pushes the header and payload out before call begins waiting for the reply.
        out.flush();
    }

    protected byte[] createMessageSizeHeader(int messageSize)
    {
        byte[] buf = new byte[4];
        // Mirrors readMessageSizeHeader, so 258 becomes the bytes 00 00 01 02.
        buf[0] = (byte)(messageSize >> 24);
        buf[1] = (byte)(messageSize >> 16);
        buf[2] = (byte)(messageSize >> 8);
        buf[3] = (byte)messageSize;
        return buf;
    }

    public void close()
    {
        try
        {
            // Each stream is closed in its own try so a failure on one still lets the other and
            // the socket be closed; only a failure closing the socket is logged.
            try
            {
                out.close();
            }
            catch (IOException ex1)
            {
            }
            try
            {
                in.close();
            }
            catch (IOException ex2)
            {
            }
            socket.close();
        }
        catch (IOException ioe)
        {
            log.warn(ioe.getMessage(), ioe);
        }
    }

    static Class class$(String className)
    {
        try
        {
            // A missing class is reported as NoClassDefFoundError, an unchecked error.
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
