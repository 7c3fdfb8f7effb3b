package com.norridex.common.utils.io.networkserver.messagetype;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

/**
 * Implementation of the {@link MessageHeaderDescriptor} interface
 * that reads from and writes to message headers that consist of four bytes.
 * <p/>
 * Each message is preceded by its length in the first four bytes. This
 * restricts the message length to {@link Integer#MAX_VALUE}.
 */
public final class FourByteMessageHeader implements MessageHeaderDescriptor {

    /** the number of header bytes */
    private static final int NUMBER_OF_HEADER_BYTES = 4;

    /** the maximum message length */
    private static final int MAX_MESSAGE_LENGTH = Integer.MAX_VALUE;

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

        // Only an array of exactly four bytes is accepted; any other length fails before decoding.
        if (headerBytes.length != NUMBER_OF_HEADER_BYTES) {
            throw new IllegalStateException("Wrong number of bytes, must be "
                    + NUMBER_OF_HEADER_BYTES);
        }

        // assemble the four bytes of the message header:
        // first byte is MSB, last (4th) byte is LSB.
        return
            ((headerBytes[0] & 0xFF) << 24)
          | ((headerBytes[1] & 0xFF) << 16)
          | ((headerBytes[2] & 0xFF) << 8)
          | (headerBytes[3] & 0xFF);
    }

    /** {@inheritDoc} */
    public byte[] convertMessageToHeaderBytes(byte[] messageBytes) {

        // does everything fit into the message header?
        final int length = messageBytes.length;

        // The limit is Integer.MAX_VALUE, the largest possible array length, so every message
        // length fits the four header bytes.
        if ((length < 0) || (length > MAX_MESSAGE_LENGTH)) {
            throw new InvalidArgumentException("Invalid message size: "
                    + length + " (0, " + MAX_MESSAGE_LENGTH + ')');
        }

        // put the message size in four bytes
        final byte[] result = new byte[NUMBER_OF_HEADER_BYTES];

        // Big-endian: each cast keeps the low eight bits of the shift, so a length of 300 (0x12C)
        // becomes 00 00 01 2C, the order readMessageSizeFromHeaderBytes expects.
        result[0] = (byte) (length >> 24);
        result[1] = (byte) (length >> 16);
        result[2] = (byte) (length >> 8);
        result[3] = (byte) length;

        return result;
    }
}
