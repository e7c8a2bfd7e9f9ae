package com.raltarel.network;

import com.raltarel.network.events.UDPEventTransporter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for receiving events fired from the Qwin Service Website,
 * over UDP. The class listens for UDP packages and translate it to 
 * QWinEvents and send it out to all the registered listeners.
 * 
 */
public class EventManager extends Thread
{
	// The singleton instance of EventManager
	protected static EventManager eventManager;
	// The list of listeners
	protected Vector listeners = new Vector();
	// The EventTransporter that the EventManager get the incoming 
	// events from.
	private EventTransporter eventTransporter;
	
	/**
	 * Get the EventTransprtor.
	 * @return the EventTransporter
	 */
	public EventTransporter getEventTransporter() {
		return eventTransporter;
	}

	/**
	 * Replace the EventTransporter.
	 * @param eventTransporter the new event transporter
	 * @see #EventManager(com.raltarel.network.EventTransporter)
	 */
	public void setEventTransporter(EventTransporter eventTransporter) {
		this.eventTransporter = eventTransporter;
	}

	/**
	 * Creates the EventManager without an EventTransporter and without
	 * starting it.
	 */
	public EventManager() {
		super();
	}

	/**
	 * Creates the Eventmanager and sets the EventTransporter to read from. 
	 * @param eventTransporter the eventtransporter to read events from.
	 * @throws SocketException
	 */
	public EventManager(EventTransporter eventTransporter) throws SocketException 
	{
		this();
		this.eventTransporter = eventTransporter;
		// The transporter is set before start because run reads from it straight away.
		start();
	}

	/**
	 * Creates the EventManager listening to UDP on the given port.
	 * @throws SocketException
	 */
	public EventManager(int port) throws SocketException 
	{
		this();
		eventTransporter = new UDPEventTransporter(port);
		start();
	}

	/**
	 * Add an QWinEventListener to receive notifications of events.
	 * @param listener the listener to be added
	 */
	public void addQWinEventListener(QWinEventListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Remove an QWinEventListener from the EventManager, which stops listeners
	 * from getting notification of incoming events
	 * @param listener
	 */
	public void removeQWinEventListener(QWinEventListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Get the instance of the EventManager, which starts listening to 
	 * UDP events on port 501.
	 * @return the singleton eventmanager
	 * @throws SocketException
	 */
	public static EventManager getInstance() throws SocketException
	{
		// Created and started on the first call; later calls return the same instance.
		if (eventManager == null)
		{
			eventManager = new EventManager(501);
		}
		return eventManager;
	}
	
	/**
	 * Listens to the incoming events on the EventTransporter, parses them and 
	 * send them to the listeners as QWinEvents.
	 */
	public void run()
	{
		// Event text is "<type> <unit>" or "<type> <unit> <comment>". For example "12 3 hello"
		// gives type 12, unit 3 and comment "hello".
		boolean read = true;
		int eType,eUnit;
		String eData;
		int space,space2;
		String cText = null;
		eType = eUnit = 0;
		space = space2 = 0;
		while(read)
		{
			try
			{
				// Blocks until the transporter has event text. An IOException here ends the loop
				// and this thread.
				eData = eventTransporter.getEventData();
				cText = null;
				// Text without a space throws StringIndexOutOfBoundsException, and non-numbers
				// throw NumberFormatException. Neither is caught here, so either one ends this
				// thread.
				space=eData.indexOf(" ");
				eType = Integer.parseInt(eData.substring(0,space));
				space2 = eData.indexOf(" ",space+1);
				// The comment stays null when there is no second space.
				if (space2 != -1)
					cText = eData.substring(space2+1);

				int start = space;
				int stop = eData.indexOf(" ",space+1);
				// Without a comment, the unit runs to the end of the text.
				if (stop == -1)
					stop = eData.length();
				eUnit = Integer.parseInt(eData.substring(start+1,stop));

				// getPacket is read right after getEventData, so it gives the packet for this
				// event.
				fireUDPEvent(eType, eUnit, cText, eventTransporter.getPacket());
			}
			catch (IOException e)
			{
				// Close
				read = false;
			}

		}
		
	}
	
	/**
	 * Notifies all the listeners of an incoming QWinEvent.
	 * @param type type of the QWinEvent
	 * @param unit unit of the Qwinevent
	 * @param comment comment of the QWinEvent
	 * @param source the source packet
	 */
	protected void fireUDPEvent(int type,int unit,String comment,Object source)
	{
		// Listeners are called on this thread, in the order they were added.
		Enumeration enu = listeners.elements();
		// The cast lets null through. Any source other than a DatagramPacket throws
		// ClassCastException.
		QWinEvent e = new QWinEventImpl(type,unit,comment,(DatagramPacket)source);

		while(enu.hasMoreElements())
		{
			((QWinEventListener)enu.nextElement()).EventOccurred(e);
		}
	}
	
	/**
	 * Just a simple datastructure to hold an incoming event.
	 */
	class QWinEventImpl implements QWinEvent
	{
		private int type;
		private int unit;
		private String comment;
		private DatagramPacket source;
		
		public QWinEventImpl(int type, int unit, String comment, DatagramPacket source)
		{
			this.type=type;
			this.unit=unit;
			this.comment=comment;
			this.source=source;
		}
		public int getType()
		{
			return this.type;
		}
		public int getUnit()
		{
			return this.unit;
		}
		public String getComment()
		{
			return this.comment;
		}
		
		public DatagramPacket getSourcePacket()
		{
			return this.source;
		}
	
	}

	
}
