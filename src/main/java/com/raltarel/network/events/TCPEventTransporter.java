package com.raltarel.network.events;

import com.raltarel.network.EventTransporter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Handles the connection for the TCPEventTransporter
 */
public class TCPEventTransporter implements EventTransporter {
    
	/** Socket */
    Socket s;
    /** Input stream */
    InputStream s_in;

    /**
     * Handles the connection for the TCPEventTransporter
     * @param IP  ip adress
     * @param port  port number
     * @throws IOException If any IO error occurs.
     */
    public TCPEventTransporter(String IP, int port) throws IOException {
        s = new Socket(IP, port);
        s_in = s.getInputStream();
    }

    /**
     * Gets data from the socket.
     * @return  the event as a string.
     * @throws IOException If any IO error occurs.
     */
    public String getEventData() throws IOException {
        StringBuilder e;
        int len;
        byte[] buf = new byte[1024];
        len = s_in.read(buf);
        if (len == -1)
            throw new EOFException("Event connection closed");
        e = new StringBuilder(new String(buf));
        return e.substring(0, len);
    }

    /** 
     * @see com.raltarel.network.EventTransporter#getPacket()
     */
    public Object getPacket() {
    	
        return null;
    }
}
