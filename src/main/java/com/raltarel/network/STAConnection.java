/*
 * Sends one command at a time over a blocking socket and reads the reply on the calling thread.
 * getCommandAnswer writes a 13-byte header from OutgoingPacket followed by the command. If writing
 * fails and forceReconnect allows it, the method reconnects and retries until the timeout, then
 * reads exactly one framed packet. connect and close keep isConnected and forceReconnect in step
 * and notify ConnectionStateListeners. Both socket streams are wrapped so that traffic is copied
 * to a log file when DEBUG is set.
 */
package com.raltarel.network;

import com.raltarel.connection.CommandException;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class that implements communication to the QWin kernel.
 * Handles connecting, disconnecting, homes the communication and
 * stores the state when the connection is made.
 * The class can emit state change events.
 * 
 */
public class STAConnection implements com.raltarel.connection.Connection
{
    // The states of the reader
    private final int READ_NO_DATA = 0; //nothing to read (YET!)
    /**
     * Status values stored in readStatus by receiverEventOccurred.
     */
    private final int READ_DATA_AVAILABLE = 1; //Event has occurred
    private final int READ_EXCEPTION = 2; //This thread has exited due to exception
    
    private final long WAIT_UNTIL_RECONNECT = 500; //Wait this long until try to reconnect (in ms)
        
    // A socket for communication to the host
    private Socket socket;
    private String host;
    private int port;
    /**
     * Set by connect and cleared by close. When it is false and the connection is down,
     * getCommandAnswer refuses to send; when it is true, a failed send triggers a reconnect.
     */
    private boolean forceReconnect;
    // Used for reading and writing to the socket
    protected InputStream input; //Reading from the socket
    private OutputStream output; //Writes to the socket
    // The connected state of this class
    private boolean isConnected = false;
    // Vector for storing registered listeners
    private Vector listeners = new Vector();
    
    // The management of timout time of a command sent
    private long timeout = 3 * 1000;
    /**
     * Monitor on which receiverEventOccurred calls notify.
     */
    private Object sync = new Object();
    private int readStatus = READ_NO_DATA;
    public static boolean USE_LOG=false;    
    
    
    public static boolean DEBUG=false;
    private boolean dataAvailable=false;
    /**
     * Header buffer reused for every send; putHeader overwrites all 13 bytes each time.
     */
    private byte[] header=new byte[13];
    /**
     * putHeader counts with a static packid, so package ids are shared by all instances.
     */
    private final OutgoingPacket outp = new OutgoingPacket();
    public long stressTestStart;
    /**
     * Logs received bytes as direction IN (dbgMode 1), and logs nothing unless DEBUG is set.
     */
    class DebugInputStream extends InputStream
    {
        private InputStream in;
        private int b;
        
        public DebugInputStream(InputStream in)
        { this.in=in; }
        
        public int read() throws IOException
        {
            dbgMode=1;
            writeLog(b=in.read());
            return b;
        }
        
        public int read(byte[] buffer, int off, int len) throws IOException
        {
            int res = in.read(buffer, off, len);
            dbgMode=1;
            writeLog(buffer);       
            return res;
        }
    }
    
    /**
     * Logs sent data as direction OUT (dbgMode 0). Only write(int) and write(byte[]) are
     * overridden, and the header and command are both sent through write(byte[]).
     */
    class DebugOutputStream extends OutputStream
    {
        private OutputStream out;
        
        public DebugOutputStream(OutputStream out)
        { this.out=out; }        
        
        public void write(int data) throws IOException
        { 
            dbgMode=0;
            out.write(data);      
            writeLog(data);
        }
        
        public void write(byte[] cmd) throws IOException
        {            
            dbgMode=0;
            out.write(cmd);
            writeLog(cmd);
        }
    }    
    
    protected int dbgMode=0;
    protected int lastDbgMode=0;
    protected DataOutputStream dbgDataOutputStream;
    
    public void writeLog(int b) throws IOException
    {
        if (DEBUG)
        {
            if (dbgDataOutputStream==null)
            {
                // The log file is opened lazily, once, in append mode.
                dbgDataOutputStream=new DataOutputStream(new FileOutputStream("QWinJavaRemoteAPIDbg_.txt", true));
            }

            // A separator line with direction and date is written only when the direction changes,
            // so a run of bytes in one direction shares one separator.
            if (dbgMode!=lastDbgMode)
            {                
                dbgDataOutputStream.write(("\r\n-----------"+(dbgMode==1?"IN":"OUT")+":"+new Date()+"-----------\r\n").getBytes());
            }
            
            lastDbgMode=dbgMode;
            dbgDataOutputStream.write(b);
        }
    }
    
    public void writeLog(byte[] cmd) throws IOException
    {
        if (DEBUG)
        {
            if (dbgDataOutputStream==null)
            {
                dbgDataOutputStream=new DataOutputStream(new FileOutputStream("QWinJavaRemoteAPIDbg_.txt", true));
            }

            if (dbgMode!=lastDbgMode)
            {                
                dbgDataOutputStream.write(("\r\n-----------"+(dbgMode==1?"IN":"OUT")+":"+new Date()+"-----------\r\n").getBytes());
            }
            
            lastDbgMode=dbgMode;
            dbgDataOutputStream.write(cmd);
        }
    }    
    
    /**
     * 
     * Connects to host on port, which means that the communication
     * is initialized.
     * Fires a ConnectionOpened event to all registered listeners.
     * 
     * @param host
     * @param port
     * @throws IOException
     * @throws UnknownHostException
     */
    public void connect(String host, int port) throws IOException, UnknownHostException
    {
        connect(host, port, true);
    }
    
    /**
     * Closes the connection to the host.
     * Fires a ConnectionClosed event.
     * 
     * @throws IOException
     */
    public void close() throws IOException
    {
        close(true);
    }
    
    /**
     * Sets the timeout on getCommandAnswer (in milliseconds)
     * 
     * @param timeout
     */
    public void setTimeout(long timeout)
    {        
        this.timeout = timeout;
    }
    
    /**
     * Gets the current timeout
     * 
     * @return  timeout value in milliseconds.
     */
    public long getTimeout()
    {
        return timeout;
    }
    
    /**
     * Used internally to print stack trace 
     * on any exceptions.
     * 
     * @param e
     */
    protected void printError(Exception e)
    {
       if (DEBUG) e.printStackTrace();
    }
    
    public final byte[] getCommandAnswer(byte[] cmd) throws CommandException
    {
        return getCommandAnswer(cmd, timeout);
    }
    
    /**
     * synchronized, so only one command per instance is in flight; the reply is read on this same
     * thread.
     */
    public final synchronized byte[] getCommandAnswer(byte[] cmd, long userTimeout) throws CommandException
    {
        long now = System.currentTimeMillis();
        
        // A dropped connection is still allowed while forceReconnect is true, for example after a
        // failed send, so the loop below can reconnect.
        if (!isConnected() && !forceReconnect)
        {
            throw new CommandException("Unable to send data, connection is disconnected and no reconnection should be establised.("+isConnected()+")", CommandException.SEND_EXCEPTION);
        }
        
        long startmillis=System.currentTimeMillis();
        boolean dataSent=false;
        boolean isTimeout=false;                        
        
        do
        {            
         try
         {                       
            // Each attempt gets a fresh package id from putHeader.
            outp.putHeader(header, cmd.length);          
            output.write(header);
            output.write(cmd);
            output.flush();
            dataSent=true;                                         
         }
         catch (Exception e)
         {              
            e.printStackTrace();
       
         try
         {
            // The CommandException thrown here is caught by the catch just below, so the loop
            // keeps retrying until userTimeout passes.
            if (!forceReconnect)
            {
              throw new CommandException("Unable to send data and no reconnect should be done.", CommandException.SEND_EXCEPTION);             
            }
                
            // close(false) clears forceReconnect, and connect then sets it true again; passing
            // false keeps listeners from seeing these internal reconnects.
            close(false);
            connect(host, port, false);            
         }
         catch (Exception ee)
         {
                             
         }
         }
            
         // Retries run back to back with no pause; with the default 3000 ms, attempts stop once
         // more than 3000 ms have passed since the first.
         isTimeout=(System.currentTimeMillis()-startmillis)>userTimeout;
        }
        while (!dataSent && !isTimeout);
                
        if (!dataSent)
        { 
            try
            {                
             close();
            }
            catch (IOException e) {e.printStackTrace(); printError(e);}
            // Must come after close(), because close() resets forceReconnect to false.
            forceReconnect=true; //Next command should reinitialize the connection                        
            throw new CommandException("Error while sending data to server", CommandException.SEND_EXCEPTION);            
        }
                               
        try
        {
         byte[] answer=null;         
         // userTimeout bounds only the sending; a read blocks until the 60000 ms socket timeout
         // set in connect, which surfaces as an IOException here.
         answer=readPacket();
         
         return answer;         
        }
        catch (IOException e)
        {
         throw new CommandException("Unable to read data.", CommandException.RECEIVE_EXCEPTION);            
        }   
    }    
      
         
    protected final void receiverEventOccurred(int readStatus)
    {               
            // Saves the status, raises dataAvailable and wakes one thread waiting on sync.
            this.readStatus = readStatus;
            dataAvailable=true;
            synchronized(sync)
            {
                sync.notify();
            }
    }
    
    private final void close(boolean fire) throws IOException
    {
            // The input, output and socket are closed in that order; an IOException from any of
            // them stops before the flags are reset.
            input.close();
            output.close();
            socket.close();
            isConnected = false;
            forceReconnect=false;
            
            if (fire) fireConnectionClosedEvent();
    }
    
    private final void connect(String host, int port, boolean fire) throws IOException, UnknownHostException
    {
        // Set before opening the socket, so reconnecting stays allowed even if the connection
        // attempt below fails.
        forceReconnect=true;
        
        // Stored for reconnect and for the retry loop in getCommandAnswer.
        this.host=host;
        this.port=port;
        
        if (isConnected())
        {            
         // The public close() fires ConnectionClosed even when fire is false, and resets
         // forceReconnect; so after replacing a live connection, forceReconnect stays false.
         close();
        }
        
        socket = new Socket(host, port);
        // Reads time out after 60000 ms with a SocketTimeoutException.
        socket.setSoTimeout(60000);
        
        input = new DebugInputStream(socket.getInputStream());
        output = new DebugOutputStream(socket.getOutputStream());

        isConnected = true;
        
        if (fire) fireConnectionOpenedEvent();
    }

    /**
     * Reuses the host and port from the last connect, and fires the open event.
     */
    public final void reconnect() throws IOException, UnknownHostException
    {
        connect(host, port);
    }
    
    private final boolean isConnected()
    {
        return isConnected;
    }
    
    private final void fireConnectionClosedEvent()
    {
        // Listeners are called on the thread that opens or closes the connection.
        Enumeration enu = listeners.elements();
        while(enu.hasMoreElements())
            ((ConnectionStateListener)enu.nextElement()).ConnectionClosed();
    }
    
    private final void fireConnectionOpenedEvent()
    {
        Enumeration enu = listeners.elements();
        while(enu.hasMoreElements())
            ((ConnectionStateListener)enu.nextElement()).ConnectionOpened();               
    }
    
    public void addConnectionStateListener(ConnectionStateListener csl)
    {
        listeners.add(csl);
    }
    
    public void removeConnectionStateListener(ConnectionStateListener csl)
    {
        listeners.remove(csl);
    }

    private final byte[] readPacket() throws IOException
    {
        // A local header buffer, separate from the send header field.
        byte[] header=new byte[13];
        // Returned as is if a header digit field cannot be parsed.
        byte[] body={'N', ' ', ' ', 0};

        int read=0;
        int count;
        int incount=0;

        
        // read may return fewer bytes than asked, so the loop continues until all 13 header bytes
        // arrive; -1 means the peer closed the stream.
        while (read<header.length)
        {
        	count=this.input.read(header, read, header.length-read);
        	
        	if (count==-1)
        	{
        		throw new IOException("Unable to get data, connection broken");
        	}
        	
        	read+=count;        	
        }
        
            int out=-1;
            try
            {
             // Id digits are at offsets 2 to 4 and length digits at 6 to 10; for example,
             // "&&042&00005&&" gives a 5-byte body.
             out=Integer.parseInt(new String(header,2,3));
             int length=Integer.parseInt(new String(header,6,5));            
              
             body=new byte[length];            
                          
             // Loops until exactly length bytes have been read; a length of 0 returns an empty
             // array.
             while (incount<length)
             {             
              count=this.input.read(body, incount, length-incount);
              if (count==-1)
              {
               throw new IOException("Unable to get data, connection broken");
              }
              incount+=count;   
             }
            }
            catch (NumberFormatException e)
            {
                // A NumberFormatException in either field is only printed, and the default body
                // above is returned.
                e.printStackTrace(); 
            }
                                               
            return body;            
    }     
}
