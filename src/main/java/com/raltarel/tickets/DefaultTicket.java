/*
 * Abstract ticket base that answers every item getter by looking up a fixed key constant through
 * one of three lookups: the abstract getIntParameter, or getStringParameter or getParameter, which
 * are not implemented here. Subclasses supply only those lookups, and this class maps each getter
 * to its key. getNumber parses the raw ITEM_NUMBER text itself instead of using the integer
 * lookup. Both waiting-time methods always throw UnsupportedOperationException. The static todayAt
 * helper turns a server time string into a calendar for the current date.
 */
package com.raltarel.tickets;

import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public abstract class DefaultTicket implements Ticket{
	/**
	 * Today at a time of day the server printed as "HH:MM:SS", e.g. "09:05:30".
	 */
	protected static GregorianCalendar todayAt(String time) {
		// Splitting on ':' turns "09:05:30" into hour 9, minute 5 and second 30. Fewer than three
		// parts throws NoSuchElementException, a non-numeric part throws NumberFormatException,
		// and any parts after the third are ignored.
		StringTokenizer dToken = new StringTokenizer(time, ":");
		int hour = Integer.parseInt(dToken.nextToken());
		int minute = Integer.parseInt(dToken.nextToken());
		int sec = Integer.parseInt(dToken.nextToken());
		// Year, month and day come from the current clock, so the result depends on the day the
		// call is made.
		GregorianCalendar gc = new GregorianCalendar();
		return new GregorianCalendar(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH), gc.get(GregorianCalendar.DAY_OF_MONTH), hour, minute, sec);
	}

	/**
	 * Every int getter below goes through this one lookup, so it decides how a missing or
	 * non-numeric value is handled.
	 */
	public abstract int getIntParameter(String key);
	
	public int getItemAppointment() {
		return this.getIntParameter(CUST_INFO_APPOINT);
	}
	public int getItemAppointmentId() {
		return this.getIntParameter(CUST_INFO_APPT_ID);
	}
	public int getItemButton() {
		return this.getIntParameter(CUST_INFO_BUTTON);
	}
	public int getItemCategory() {
		return this.getIntParameter(CUST_INFO_CATEGORY);
	}
	public int getItemComfirm() {
		return this.getIntParameter(CUST_INFO_CONFIRM);
	}
	public int getItemCustinfoNo() {
		return this.getIntParameter(CUST_INFO_CUSTINFO_NO);
	}
	public int getItemEnd() {
		return this.getIntParameter(CUST_INFO_END);
	}
	public int getItemEnter() {
		return this.getIntParameter(CUST_INFO_ENTER);
	}
	public int getItemEnterButton() {
		return this.getIntParameter(CUST_INFO_ENTER_BUTTON);
	}
	public int getItemKdLocation() {
		return this.getIntParameter(CUST_INFO_KD_LOCATION);
	}
	public int getItemLoginId() {
		return this.getIntParameter(CUST_INFO_LOGIN_ID);
	}
	public int getItemNext() {
		return this.getIntParameter(CUST_INFO_NEXT);
	}
	public int getItemNoteNo() {
		return this.getIntParameter(CUST_INFO_NOTE_NO);
	}
	public int getItemNumber() {
		return this.getIntParameter(CUST_INFO_NUMBER);
	}
	public int getItemPrinter() {
		return this.getIntParameter(CUST_INFO_PRINTER);
	}
	public int getItemSchedule() {
		return this.getIntParameter(CUST_INFO_SCHEDULE);
	}
	public int getItemStaffInfoNo() {
		return this.getIntParameter(CUST_INFO_STAFFINFO_NO);
	}
	/**
	 * Unlike its neighbours, the start value is returned as text through getStringParameter.
	 */
	public String getItemStart() {
		return this.getStringParameter(CUST_INFO_START);
	}
	public int getItemTrack() {
		return this.getIntParameter(CUST_INFO_TRACK);
	}
	public int getItemValue() {
		return this.getIntParameter(CUST_INFO_VALUE);
	}
	public int getItemWorkstation() {
		return this.getIntParameter(CUST_INFO_WORKSTATION);
	}
	public int getItemVip() {
		return this.getIntParameter(CUST_INFO_VIP);
	}
	public String getItemName() {
		return this.getStringParameter(CUST_INFO_NAME);
	}
	/**
	 * These getters use getParameter rather than getStringParameter; any difference between the
	 * two is left to the implementing class.
	 */
	public String getItemNino() {
		return this.getParameter(CUST_INFO_NINO);
	}
	public String getItemCard1() {
		return this.getParameter(CUST_INFO_CARD1);
	}
	public String getItemCard2() {
		return this.getParameter(CUST_INFO_CARD2);
	}
	public String getItemCard3() {
		return this.getParameter(CUST_INFO_CARD3);
	}
	public String getItemCardVerified() {
		return this.getParameter(CUST_INFO_CARD_VERIFIED);
	}
	public String getItemId() {
		return this.getParameter(CUST_INFO_ID);
	}
	public String getItemNotes() {
		return this.getParameter(CUST_INFO_NOTES);
	}
	/**
	 * The raw text is parsed here, so a null or non-numeric value throws NumberFormatException,
	 * while getItemNumber uses getIntParameter for the same key.
	 */
	public int getNumber() {
		return Integer.parseInt(this.getParameter(CUST_INFO_NUMBER));
	}
    /**
     * This always throws, so a subclass must override it to give a value.
     */
    public int getWaitingTime(){
        throw new UnsupportedOperationException("getWaitingTime() is only availble from com.raltarel.queue.QueueManager.");
    }

    public int getAverageWaitingTime(){
        throw new UnsupportedOperationException("getAverageWaitingTime() is only availble from com.raltarel.queue.QueueManager.");
    }
}
