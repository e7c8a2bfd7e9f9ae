package com.raltarel.network;

import com.raltarel.connection.CommandException;

/**
 * Connection that sends commands through a CoreConnection, passing them through a
 * CommandFilter, and resends a command as long as the server answers that it is busy.
 */
public class Connection implements com.raltarel.connection.Connection
{	
	private CommandFilter filter;
	private CoreConnection core;
	
	/**
	 * Compared with the first 11 bytes of a 12-byte answer; the last byte is not checked.
	 */
	private static String SERVER_BUSY="Server busy";	
	
	public Connection(CoreConnection core, CommandFilter filter)
	{
		this.core=core;
		this.filter=filter;
	}
	
	
	/* (non-Javadoc)
	 * @see com.raltarel.connection.Connection#getCommandAnswer(byte[])
	 */
	public byte[] getCommandAnswer(byte[] command) throws CommandException
	{
		
		try
		{
		 byte[] answer=null;
		 // The same command is sent again, through both filters, until the answer is not the busy
		 // reply.
		 do
		 {
		  answer=filter.postfilter(core.execute(filter.prefilter(command)));
		 }
		 while (isBusy(answer));
		 
		 return answer;
		}
		catch (Exception e)
		{
			// Any failure, including a timeout or a closed connection, becomes code 1, and only
			// the message is kept.
			throw new CommandException(e.getMessage(),1);
		}
				
	}
	
	
	private boolean isBusy(byte[] data)
	{
		boolean isbusy=false;
		
		// A busy reply is exactly 12 bytes: the 11 characters of SERVER_BUSY plus one more byte.
		if (data.length==12)
		{
		 isbusy=new String(data,0,11).equals(SERVER_BUSY);
		}
		
		if (isbusy)
		{
			try
			{
			 // Pauses 200 ms before the caller resends. An interrupt just ends the pause early.
			 Thread.sleep(200);
			}
			catch (InterruptedException ie)
			{
				
			}
		}
		
		return isbusy;
	}

	public String getVersion() throws CommandException
	{
		return getStringCommandAnswer("GV");
	}
	
	/**
	 * @param cmd
	 * @throws CommandException
	 */
	public String getStringCommandAnswer(byte[] cmd) throws CommandException
	{
		byte[] answer=getCommandAnswer(cmd);
		
		// Drops the last byte, so a 12-byte answer gives an 11-character string. An empty answer
		// throws StringIndexOutOfBoundsException.
		return new String(answer, 0, answer.length-1);		
	}
	
	/**
	 * @param cmd
	 * @throws CommandException
	 */
	public String getStringCommandAnswer(String cmd) throws CommandException
	{
		byte[] answer=getCommandAnswer(cmd);
		
		return new String(answer, 0, answer.length-1);		
	}

	/* (non-Javadoc)
	 * @see com.raltarel.connection.Connection#getCommandAnswer(byte[], long)
	 */
	public byte[] getCommandAnswer(byte[] cmd, long timout) throws CommandException
	{
		// The timeout argument is not used; CoreConnection's MAX_RECEIVE_WAIT applies instead.
		return getCommandAnswer(cmd);
	}

	/* (non-Javadoc)
	 * @see com.raltarel.connection.Connection#getCommandAnswer(java.lang.String)
	 */
	public byte[] getCommandAnswer(String cmd) throws CommandException
	{
		// Encoded with the platform default charset.
		return getCommandAnswer(cmd.getBytes());
	}
}
