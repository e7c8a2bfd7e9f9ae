package com.raltarel.connection;

/**
 * Connection interface defines how commands should handled.
 */
public interface Connection {

    /**
     * Sends a command packet and waits for answer
     * @param packetData
     * @return the recived command packet
     */
    public byte[] getCommandAnswer(byte[] packetData) throws CommandException;
}
