package com.raltarel.network;

import java.net.DatagramPacket;

/**
 * Interface that defines a QWinEvent
 */
public interface QWinEvent
{
	/**
	 * Get the type value if the QWinEvent 
	 * @return eventtype
	 */
	public int getType();
	/**
	 * Get the unit value from the QWinEvent
	 * @return unit
	 */
	public int getUnit();
	/**
	 * Get the comment in the QWinEvent
	 * @return the comment
	 */
	public String getComment();
	
	/**
	 * Each QWinEvents should be able to provide the packet that 
	 * created the event.
	 * 
	 * @see EventTransporter#getPacket()
	 * 
	 */
	public DatagramPacket getSourcePacket();
}
