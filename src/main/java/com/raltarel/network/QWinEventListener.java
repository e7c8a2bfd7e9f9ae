package com.raltarel.network;

/**
 * This is the interface to implement if you want to receive QWinEvents.
 * Each specific QWinEvent create an subinterface of this.
 * An example :
 *  	CustomEventListener extends QWinEventListener<br>
 *  	CUSEvent extends QWinEvent<br>
 *  	<br>
 *  	GenEv.addQWinEventListener((CustomEventListener)this);<br>
 */
public interface QWinEventListener {
	/**
	 * The implementing classes implement this method to get notified 
	 * of incoming events.
	 * 
	 * @param e the occurred event
	 */
	public void EventOccurred(QWinEvent e);
}
