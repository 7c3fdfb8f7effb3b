package com.norridex.common.utils.io.networkserver.messagetype;

/**
 * A message header descriptor. It is used to read and write message headers as
 * constraints on the message length, stored numerically in one or more bytes.
 * <p/>
 * Implementations of this interface also define the maximum message size as
 * well as the number of bytes reserved for the message header.
 */
public interface MessageHeaderDescriptor {

    /**
     * Get the number of bytes at the beginning of a message that contain the
     * message size in an encoded format.
     *
     * @return the number of bytes containing the message size
     */
    int getNumberOfHeaderBytes();

    /**
     * Get the maximum message size, given as the number of bytes.
     *
     * @return the maximum message size
     */
    int getMaximumMessageSize();

    /**
     * Given the message header bytes (whose number is given by {@link
     * #getNumberOfHeaderBytes()}, how large is the message exactly?
     *
     * @param headerBytes the exact number of message header bytes
     * @return the exact message length
     */
    int readMessageSizeFromHeaderBytes(byte[] headerBytes);

    /**
     * Given a message of known size, convert the plain message size to the
     * encoded format in the message header.
     * <p/>
     * However, this method is <em>not</em> responsible for putting everything
     * together.
     *
     * @param messageBytes the array of bytes containing the message payload
     * @return a byte array containing only the encoded message size header
     */
    byte[] convertMessageToHeaderBytes(byte[] messageBytes);
}
