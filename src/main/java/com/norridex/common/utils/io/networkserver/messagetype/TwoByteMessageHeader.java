package com.norridex.common.utils.io.networkserver.messagetype;

import com.norridex.cumulus.exceptions.InvalidArgumentException;

/**
 * Implementation of the {@link MessageHeaderDescriptor} interface that reads
 * from and writes to message headers that consist of two bytes.
 * <p/>
 * Each message is preceded by its length in the first two bytes. This
 * restricts the message length to 65535.
 */
public final class TwoByteMessageHeader implements MessageHeaderDescriptor {

    /** the number of header bytes */
    private static final int NUMBER_OF_HEADER_BYTES = 2;

    /** the maximum message length */
    private static final int MAX_MESSAGE_LENGTH = 65535;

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

        if (headerBytes.length != NUMBER_OF_HEADER_BYTES) {
            throw new IllegalStateException("Wrong number of bytes, must be "
                    + NUMBER_OF_HEADER_BYTES);
        }

        // Big-endian, high byte first: bytes 0x01 0x2C give 1 * 256 + 44 = 300. Masking keeps
        // bytes of 0x80 and above from reading as negative.
        return ((headerBytes[0] & 0xFF) << 8) + (headerBytes[1] & 0xFF);
    }

    /** {@inheritDoc} */
    public byte[] convertMessageToHeaderBytes(byte[] messageBytes) {

        // does everything fit into the message header?
        final int length = messageBytes.length;

        // Lengths above 65535 would lose their upper bits in a two-byte header, so they are
        // rejected.
        if ((length < 0) || (length > MAX_MESSAGE_LENGTH)) {
            throw new InvalidArgumentException("Invalid message size: "
                    + length + " (0, " + MAX_MESSAGE_LENGTH + ')');
        }

        // put the message size in two bytes
        final byte[] result = new byte[NUMBER_OF_HEADER_BYTES];
        // Writes the high byte first to match readMessageSizeFromHeaderBytes; each cast drops the
        // bits above the low eight.
        result[0] = (byte) (length >> 8);
        result[1] = (byte) length;

        return result;
    }
}
