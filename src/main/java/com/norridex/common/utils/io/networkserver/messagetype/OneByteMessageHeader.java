package com.norridex.common.utils.io.networkserver.messagetype;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

/**
 * Implementation of the {@link MessageHeaderDescriptor} interface that reads
 * from and writes to message headers that consist of one byte.
 * <p/>
 * Each message is preceded by its length in the first byte. This restricts
 * the message length to 255.
 */
public final class OneByteMessageHeader implements MessageHeaderDescriptor {

    /** the number of header bytes */
    private static final int NUMBER_OF_HEADER_BYTES = 1;

    /** the maximum message length */
    private static final int MAX_MESSAGE_LENGTH = 255;

    /** {@inheritDoc} */
    public int getNumberOfHeaderBytes() {
        return NUMBER_OF_HEADER_BYTES;
    }

    /** {@inheritDoc} */
    public int getMaximumMessageSize() {
        return MAX_MESSAGE_LENGTH;
    }

    /** {@inheritDoc} */
    public int readMessageSizeFromHeaderBytes(byte[] headerBytes) {

        // Only a single-byte array is accepted; any other length fails before decoding.
        if (headerBytes.length != NUMBER_OF_HEADER_BYTES) {
            throw new IllegalStateException("Wrong number of bytes, must be "
                    + NUMBER_OF_HEADER_BYTES);
        }

        // Masking stops sign extension, so a header byte of 0xFF reads as 255 rather than -1.
        return headerBytes[0] & 0xFF;
    }

    /** {@inheritDoc} */
    public byte[] convertMessageToHeaderBytes(byte[] messageBytes) {

        // does everything fit into the message header?
        final int length = messageBytes.length;

        // Messages over 255 bytes cannot be described by one byte, so they are rejected rather
        // than having their length truncated.
        if ((length < 0) || (length > MAX_MESSAGE_LENGTH)) {
            throw new InvalidArgumentException("Invalid message size: "
                    + length + " (0, " + MAX_MESSAGE_LENGTH + ')');
        }

        // put the message size in one byte
        final byte[] result = new byte[NUMBER_OF_HEADER_BYTES];
        result[0] = (byte) (length & 0xFF);

        return result;
    }
}
