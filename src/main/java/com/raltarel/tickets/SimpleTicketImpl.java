/*
 * Holds a ticket's number, track, category, button and two letters. Every value is set once in the
 * constructor and returned unchanged, because the class has no setters.
 */
package com.raltarel.tickets;

/**
 * Contains only the button, letter, category and ticket number.
 *
 * 
 * 
 */
public class SimpleTicketImpl implements SimpleTicket {
	private int ticketNumber = 0;
	private int trackNumber = 0;
	private int buttonNumber = 0;
	private int category = 0;
	private String buttonLetter;
	private String groupLetter;
	
	/**
	 * The category parameter comes before button, which differs from the field order. Passing them
	 * the other way round silently swaps the two values.
	 */
	public SimpleTicketImpl(int ticketNumber, int trackNumber, int category, int button, String buttonLetter, String groupLetter) {
		this.ticketNumber = ticketNumber;
		this.trackNumber = trackNumber;
		this.category = category;
		this.buttonNumber = button;
		this.buttonLetter = buttonLetter;
		this.groupLetter = groupLetter;
	}
	
	public int getItemNumber() {
		return this.ticketNumber;
	}

	public int getItemTrack() {
		return this.trackNumber;
	}

	public int getItemButton() {
		return this.buttonNumber;
	}

	public int getItemCategory() {
		return this.category;
	}
	
	public String getButtonLetter(){
		return this.buttonLetter;
	}
	
	public String getGroupLetter(){
		return this.groupLetter;
	}
}
