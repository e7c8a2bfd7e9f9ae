package com.raltarel.network;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.connection.CommandException;

/**
 * A login session with the session manager. The session id and slot are assigned when login
 * succeeds.
 */
public interface Session {

	/**
	 * Login to the sessionmanager
	 * @param username the name of the user logging in
	 * @param password the password of the user
	 * @throws LoginException if the login fails
	 * @throws CommandException if the command fails for another reason than the password is wrong
	 */
	void login(String username, String password) throws LoginException, CommandException;	
	
	/**
	 * Used to create instances of the data classes handled by QWinParser.
	 */
	public QWinFactory getQWinFactory();
	
	public User getUser();
	
	/**
	 * Returns the sessionid assigned when the user
	 * successfully authenticates at the SessionManager
	 */
	public String getSessionID();	
	
	/**
	 * This is com.raltarel.network.Connection, not the com.raltarel.connection interface.
	 */
	public Connection getConnection();
	
	public boolean[] getSlotBits();
	

	/**
	 * Returns the slot nbr assigned by the SessionManager
	 */	
	public int getSlot();		
	
}
