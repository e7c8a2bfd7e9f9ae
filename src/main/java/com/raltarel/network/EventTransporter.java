package com.raltarel.network;

import java.io.IOException;

/**
 * This is the underlying transport for the Eventmanager.
 * The standard version uses UDP, But you can create any
 * transport layers desired. 
 * 
 * 
 * @see com.raltarel.network.events.UDPEventTransporter
 * 
 */
public interface EventTransporter
{
	/**
	 * This method should be block/wait as long as there is 
	 * no data available. When data was or becomes available it
	 * shall return the string representation of the event.
	 * 
	 * @return the string representation of the event that will be parsed
	 * 		  	to an QWinEvent
	 * @throws IOException
	 */
	public String getEventData() throws IOException;
	
	/**
	 * Returns the last incoming packet. It is used to set the
	 * source in the QWinEvent.
	 * 
	 * @see EventManager#fireUDPEvent(int, int, String, Object)
	 * @return the last incoming packet. Can be an DatagramPacket (UDP)
	 * or null, or depend on the specific transported used.
	 */
	public Object getPacket();

}
