package com.raltarel.tickets;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Parses a ';'-separated list of '|'-separated records and walks them with a cursor.
 */
public class SimpleTicketManager {
	private ArrayList ticketList = new ArrayList();

	/**
	 * -1 means before the first ticket, because next() increments before reading.
	 */
	private int pointer = -1;
	
	/**
	 * Each record needs number|track|category|buttonLetter|groupLetter, e.g. "12|1|0|A|B". Fewer
	 * fields throw NoSuchElementException, and non-numeric first fields throw
	 * NumberFormatException. Empty fields are skipped by StringTokenizer and shift the rest. Empty
	 * text gives an empty list. Every ticket gets unit as its button.
	 */
	public SimpleTicketManager(String text, int unit) {	
		SimpleTicketImpl ticket = null;
		StringTokenizer token = new StringTokenizer(text, ";");
		while (token.hasMoreElements()) {
			String st = (String) token.nextElement();
			StringTokenizer stToken = new StringTokenizer(st, "|");
			ticket = new SimpleTicketImpl(Integer.parseInt((String) stToken.nextElement()), Integer.parseInt((String) stToken.nextElement()),
									  Integer.parseInt((String) stToken.nextElement()), unit, (String) stToken.nextElement(), (String) stToken.nextElement());
			ticketList.add(ticket);
		}
	}
	
	/*
	 * Set the internal pointer to the start of the list.
	 */
	public void toFront() {
		this.pointer = -1; 
	}
	
	/*
	 * Signals if there are more tickets in the list.
	 */
	public boolean hasMore() {
		if(this.pointer < this.ticketList.size()-1 && !this.ticketList.isEmpty()){
			return true;
		}
		else{
			return false;
		}
		
	}
	
	/*
	 * Returns the next ticket in the list.
	 */
	public SimpleTicketImpl next() {
		// Check hasMore first; stepping past the end throws IndexOutOfBoundsException.
		this.pointer++;
		return (SimpleTicketImpl)this.ticketList.get(this.pointer);
	}
	
	/**
	 * Returns an array of all tickets in the simple ticket manager.
	 * 
	 * @return an array of <code>SimpleTicketImpl</code> that contain
	 *         all available tickets.
	 */
	public SimpleTicketImpl[] getTickets() {
		SimpleTicketImpl[] tickets = new SimpleTicketImpl[ticketList.size()];
		ticketList.toArray(tickets);
		return tickets;
	}
}
