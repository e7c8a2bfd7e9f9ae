/*
 * Carries commands to a server over one TCP socket, framing each with a 13-byte ASCII header, and
 * matches replies to requests by package id. execute opens the connection lazily, sends the framed
 * command and then waits on the results map. A daemon receiver thread running run reads framed
 * replies, stores each body in that map under its id and wakes all waiters, so several callers can
 * wait at once and each takes only its own id. A send or receive error drops the connection, and
 * the next execute reconnects.
 */
package com.raltarel.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Core communication class. This class handles the low-level communication with
 * the server.
 * In short:
 * - connects to the socket
 * - send commands over the socket and waits for a return package with server response
 * - sends the package header and data with the right packagevariables
 * - removes header and exposes only the server data to the application
 * 
 */
public class CoreConnection implements Runnable
{
    /**
     * Charset used to decode the package id digits of a received header.
     */
    public static final String QWIN_CHARSET="ISO-8859-1";
    public static final byte HEADER_FILL_BYTE=(byte)'&';	        //Fill byte used in the header structure
    
    /**
     * 13 bytes: two fill bytes, three id digits, one fill byte, five length digits and two fill
     * bytes; headerToBytes and bytesToHeader both rely on this layout.
     */
    public static int HEADER_LENGTH=13;     						//Length of a package header
    /**
     * 99999 is the largest value that fits the five length digits, so send refuses longer
     * commands.
     */
    public static int BODY_MAX_LENGTH=99999;                        //Maximum command length
    /**
     * Total time budget of one execute call, counted from just before the command is sent.
     */
    public static int MAX_RECEIVE_WAIT=30000;                       //Time to wait for server responses (in ms)

    
    /**
     * Decoded header fields: packageId is 1 to 999 from getNextId, and bodyLength is 0 to 99999.
     */
    class HeaderStruct
    {
    	int packageId;
    	int bodyLength;
    }
    
    /**
     * One received package, passed from the receiver thread into the results map.
     */
    class ResultStruct
    {
    	int packageId;
    	byte[] body;
    }
    
    private String hostName;
    private int port;
    /**
     * The socket, streams and receiver thread are created together by connect and cleared together
     * by disconnect.
     */
    private Socket socket=null;
    private InputStream socketIs;
    private OutputStream socketOs;
    private Thread receiverThread=null;
    
    /**
     * Maps Integer package ids to reply bodies that have not been claimed yet. It is also the
     * monitor for the wait and notifyAll calls between the receiver thread and callers of execute.
     */
    private HashMap results=new HashMap();
    /**
     * Last id handed out; it changes only under idCounterLock.
     */
    private int idCounter=1;
    private Object idCounterLock=new Object();       
	 
    /**
     * The core of the connection to the Server 
     * 
     * @param hostName
     * @param port
     */
    public CoreConnection(String hostName, int port)
    {
    	this.hostName=hostName;
    	this.port=port;
    }
    
    private boolean isConnected()
    {
    	// A dead receiver thread counts as disconnected, because run returns on any receive error;
    	// the next execute then reconnects.
    	if (this.socket==null || !this.socket.isConnected() || receiverThread==null || !receiverThread.isAlive())
    	{
    		return false;
    	}
    
    	return true;
    }
    
    private void connect() throws UnknownHostException, IOException
    {   
    	// Tears down any earlier socket and receiver first, so that only one receiver thread reads
    	// the input stream.
    	disconnect();
    	
    	socket=new Socket(this.hostName, this.port);
    	socketIs=socket.getInputStream();
    	socketOs=socket.getOutputStream();    	
    	
    	receiverThread=new Thread(this);   	
    	// Daemon, so the receiver does not keep the JVM alive.
    	receiverThread.setDaemon(true);
    	receiverThread.start();    
    }
    
    public void disconnect()
    {   	
    	// Closing the socket makes a receiver blocked in read throw, so run returns and the join
    	// below can finish.
    	if (socketOs!=null)
    	{
    		try {socketOs.close();  } catch (IOException x) {}
    		socketOs=null;
    	}
    	
    	if (socketIs!=null)
    	{
    		try {socketIs.close();  } catch (IOException x) {}
    		socketIs=null;
    	}
    	
    	if (socket!=null)
    	{
    		try {socket.close();} catch (IOException x) {}
    		socket=null;
    	}
    	
    	if (receiverThread!=null)
    	{
    		// Waits at most 500 ms for the receiver to end; the reference is dropped either way.
    		try {receiverThread.join(500);} catch (InterruptedException x) {}
    		receiverThread=null;
    	}    		
    	
    	synchronized (results)
    	{
        // Wakes every caller waiting in execute, so each sees isConnected false and throws at once
        // instead of waiting out the timeout.
        results.notifyAll();
    	}
    }

	/**
	 * returns the ipaddres of the Server Client is connected to
	 * 
	 * @return IpAddress
	 */
	public String getHostAddress() {
		// Needs a live socket; after disconnect the socket is null.
		InetSocketAddress isa = (InetSocketAddress) socket.getRemoteSocketAddress();
		return isa.getAddress().getHostAddress();
	}
    
    public byte[] execute(byte[] command) throws Exception
    {
    	// Locked on this, so two callers cannot both open a connection.
    	synchronized (this)
    	{
    	 if (!isConnected()) connect();
    	}

    	long startTime=System.currentTimeMillis();
    	// The send happens outside the results lock. A reply that arrives before this caller waits
    	// stays in the map and is found by the first getResult.
    	int packageId=send(command);
    	byte[] result;
    	
    	do
    	{
    	 synchronized (results)
    	 {
    	  // Checked under the lock on every pass, so the notifyAll from disconnect ends the wait.
    	  if (!isConnected()) throw new Exception("Error, connection closed (id: " + packageId + ")");
        
    	  result=getResult(packageId);
    	  if (result!=null) return result;
    	
    	  // Waits only for what is left of the budget; for example, after 12000 ms it waits at
    	  // most 18000 ms. A wakeup for another id loops back and checks again.
    	  results.wait(MAX_RECEIVE_WAIT-(System.currentTimeMillis()-startTime));
    	 }    	    	 
    	}
    	while ((System.currentTimeMillis()-startTime)<MAX_RECEIVE_WAIT);
    	
    	throw new Exception("Error, timeout waiting for response from server (id: " + packageId + ")");    	    	    	
    }    
    
    
    
    
    
    
    private int getNextId()
    {
    	synchronized (idCounterLock)
    	{
    	 // Ids run 2 to 999, then wrap: at 999 the counter resets to 0 and the call returns 1, so
    	 // an id always fits three digits.
    	 if (idCounter>=999) idCounter=0;
    	 return ++idCounter;
    	}
    }
    
    private byte[] headerToBytes(HeaderStruct h)
    {
    	// Digits are written as ASCII; for example, id 42 with length 1234 gives "&&042&01234&&".
    	byte[] header={
    	    HEADER_FILL_BYTE,
    	    HEADER_FILL_BYTE,
    	    (byte)('0' + h.packageId/100),
    	    (byte)('0' + h.packageId/10%10),
    	    (byte)('0' + h.packageId%10),
    	    HEADER_FILL_BYTE,
    	    (byte)('0' + h.bodyLength/10000),
    	    (byte)('0' + h.bodyLength/1000%10),
    	    (byte)('0' + h.bodyLength/100%10),
    	    (byte)('0' + h.bodyLength/10%10),
    	    (byte)('0' + h.bodyLength%10),
    	    HEADER_FILL_BYTE,
    	    HEADER_FILL_BYTE
    	};
    	
    	return header;
    }
    
    private HeaderStruct bytesToHeader(byte[] header) throws Exception
    {
    	// Integer.parseInt throws NumberFormatException on non-digits; receive passes the error
    	// up, and run then ends the receiver.
    	if (header.length!=HEADER_LENGTH) throw new Exception("Error, header has wrong length, expected " + HEADER_LENGTH + " bytes");        
    	HeaderStruct hs=new HeaderStruct();
    	hs.packageId=Integer.parseInt(new String(header, 2, 3, QWIN_CHARSET));
    	hs.bodyLength=Integer.parseInt(new String(header, 6, 5));
    	return hs;   	    	    
    }
    
    private int send(byte[] command) throws Exception
    {
    	// Checked before an id is taken or anything is written.
    	if (command.length>BODY_MAX_LENGTH) throw new Exception("Error, command to long, maximum length is " + BODY_MAX_LENGTH);
    	
    	HeaderStruct hs=new HeaderStruct();
    	hs.packageId=getNextId();
    	hs.bodyLength=command.length;
    	byte[] header=headerToBytes(hs);
    	
    	byte[] pack=new byte[header.length+command.length];
    	System.arraycopy(header, 0, pack, 0, header.length);
    	System.arraycopy(command, 0, pack, header.length, command.length);
    	
    	try
    	{
   	     socketOs.write(pack);
    	}
    	catch (Exception x)
    	{
    		// After a failed write the connection is dropped, which wakes waiting callers; the
    		// next execute reconnects.
    		disconnect();    		    		
    		throw x;
    	}    	
    	
    	return hs.packageId;    	
    }
    
    private ResultStruct receive() throws Exception
    {
    	byte[] header=new byte[HEADER_LENGTH];
    	int read;
    	
    	// read may return fewer bytes than asked, so the loop continues until all 13 header bytes
    	// are in.
    	for (int offset=0; offset<header.length; offset+=read)
    	{
    		try
    		{
    	     read=socketIs.read(header, offset, header.length-offset);
    		}
    		catch (Exception x)
    		{
    			disconnect();
    			throw x;
    		}
    		
    		// -1 means the server closed the stream.
    		if (read==-1)
    		{
    			disconnect();
    			throw new Exception("Error, end of file reached reading header from socket");    		
    		}
    	}
    	    	    	    
    	HeaderStruct hs=bytesToHeader(header);    	
    	ResultStruct rs=new ResultStruct();
    	rs.packageId=hs.packageId;
    	
    	// A zero body length skips the loop and yields an empty array.
    	rs.body=new byte[hs.bodyLength];
    	for (int offset=0; offset<rs.body.length; offset+=read)
    	{
    		try
    		{
    	     read=socketIs.read(rs.body, offset, rs.body.length-offset);
    		}
    		catch (Exception x)
    		{
    			disconnect();
    			throw x;
    		}
    		
    		if (read==-1)
    		{
    			disconnect();
    			throw new Exception("Error, end of file reached reading body from socket");    		
    		}    		    		
    	}    	    	   	
    	    	
    	return rs;    	
    }
    
    private byte[] getResult(int packageId)
    {
    	// Taking a result removes it, so each reply goes to one caller; callers hold the results
    	// lock.
    	byte[] result=(byte[])results.get(new Integer(packageId));
    	if (result!=null) results.remove(new Integer(packageId));
    	return result;    	
    }
    
    private void setResult(int packageId, byte[] result)
    {
    	// If a second reply comes with the same id, it replaces an earlier unclaimed body.
    	results.put(new Integer(packageId), result);
    }
    
    public void run()
    {   	
    	while (true)
    	{
    	 ResultStruct rs;
    	  
    	 try
    	 {
    		rs=receive();    		
    	 }
    	 catch (Exception x)
    	 {
    		// Any receive error ends the thread, and isConnected then reports false.
    		return;
    	 }
    	 
         Thread.yield();
         
         // notifyAll is used because callers waiting for other ids share this monitor.
         synchronized (results)
         {
          setResult(rs.packageId, rs.body);
          results.notifyAll();
         }
    	}    	    	    	    	   	    	    	    	    	    		
    }
    
}
