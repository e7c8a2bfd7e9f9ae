package com.raltarel.network;

/**
 * Listener for connect/disconnect in the connection
 * 
 */
public interface ConnectionStateListener
{

	/**
	 * Called after the connection to the host is closed.
	 */
	public void ConnectionClosed();

	/**
	 * Called after a connection is opened.
	 */
	public void ConnectionOpened();

}
