package com.raltarel.network.events;

import com.raltarel.network.EventTransporter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Handles the connection for the UDP-protocol. Gets the data from the socket.
 */
public class UDPEventTransporter implements EventTransporter {

	/** DatagramSocket */
    private DatagramSocket socket;
    
    /** DatagramPacket */
    private DatagramPacket packet;

    /**
     * Constructor for the UDP protocol
     * @param port The port number.
     * @throws SocketException If the socket cannot be opened
     */
    public UDPEventTransporter(int port) throws SocketException{
        socket = new DatagramSocket(port);
    }

    /**
     * Gets data from the socket.
     * @return the event as a string.
     * @throws IOException If any IO error occurs.
     */
    public String getEventData() throws IOException{
        String e;
        byte[] buf = new byte[1024];
        packet = new DatagramPacket(buf,buf.length);
        socket.receive(packet);
        e = new String(buf,19,Integer.parseInt(new String(buf,7,4))-20);
        return e;
    }

    /** 
     * @see com.raltarel.network.EventTransporter#getPacket()
     */
    public Object getPacket(){
        return packet;
    }
}
