package com.raltarel.tickets;

import com.raltarel.connection.CommandException;
import com.raltarel.scripting.ScriptException;

import java.util.GregorianCalendar;

/**
 * Full ticket view. Values are looked up by the ITEM_* keys below, and the comment above each key
 * names the type its value holds.
 */
public interface Ticket extends SimpleTicket {
	
	// Item constants for retrieving parameters
	// Integer
	public static final String CUST_INFO_APPOINT = "ITEM_APPOINT"; 

	// Integer
	public static final String CUST_INFO_APPT_ID = "ITEM_APPT_ID"; 

	// Integer
	public static final String CUST_INFO_BUTTON = "ITEM_BUTTON"; 

	// Integer
	public static final String CUST_INFO_CATEGORY = "ITEM_CATEGORY"; 

	// Integer
	public static final String CUST_INFO_CONFIRM = "ITEM_CONFIRM"; 
 
	// Integer
	public static final String CUST_INFO_CUSTINFO_NO = "ITEM_CUSTINFO_NO"; 

	// Integer
	public static final String CUST_INFO_END = "ITEM_END"; 

	// Integer
	public static final String CUST_INFO_ENTER = "ITEM_ENTER"; 

	// Integer
	public static final String CUST_INFO_ENTER_BUTTON = "ITEM_ENTER_BUTTON"; 

	// Integer
	public static final String CUST_INFO_KD_LOCATION = "ITEM_KD_LOCATION"; 

	// Integer
	public static final String CUST_INFO_LOGIN_ID = "ITEM_LOGIN_ID"; 

	// Integer
	public static final String CUST_INFO_NEXT = "ITEM_NEXT"; 

	// Integer
	public static final String CUST_INFO_NOTE_NO = "ITEM_NOTE_NO"; 

	// Integer
	public static final String CUST_INFO_NUMBER = "ITEM_NUMBER";

	// Integer
	public static final String CUST_INFO_PRINTER = "ITEM_PRINTER"; 

	// Integer
	public static final String CUST_INFO_SCHEDULE = "ITEM_SCHEDULE"; 

	// Integer
	public static final String CUST_INFO_STAFFINFO_NO = "ITEM_STAFFINFO_NO"; 

	// String
	public static final String CUST_INFO_START = "ITEM_START"; 

	// Integer
	public static final String CUST_INFO_TRACK = "ITEM_TRACK"; 

	// Integer
	public static final String CUST_INFO_VALUE = "ITEM_VALUE"; 

	// Integer
	public static final String CUST_INFO_WORKSTATION = "ITEM_WORKSTATION"; 

	// Integer
	public static final String CUST_INFO_VIP = "ITEM_VIP"; 

	// String
	public static final String CUST_INFO_NAME = "ITEM_NAME"; 

	// String
	public static final String CUST_INFO_NINO = "ITEM_NINO"; 

	// String
	public static final String CUST_INFO_CARD1 = "ITEM_CARD1"; 

	// String
	public static final String CUST_INFO_CARD2 = "ITEM_CARD2"; 

	// String
	public static final String CUST_INFO_CARD3 = "ITEM_CARD3"; 

	// String
	public static final String CUST_INFO_CARD_VERIFIED = "ITEM_CARD_VERIFIED"; 

	// String
	public static final String CUST_INFO_ID = "ITEM_ID"; 

	// String
	public static final String CUST_INFO_NOTES = "ITEM_NOTES"; 
			
	
	/**
	 * Raw lookup by one of the CUST_INFO_* keys.
	 */
	public String getParameter(String key);
	
	/**
	 * Used for keys marked String; DefaultTicket reads the name and start items through it.
	 */
	public String getStringParameter(String key);
	
	/**
	 * The only lookup here that declares ScriptException and CommandException, so callers must
	 * handle both.
	 */
	public GregorianCalendar getDateParameter(String key) throws ScriptException, CommandException;
	
	
	
				/**
				 * Each getter maps to one CUST_INFO_* key. getItemNumber, getItemTrack,
				 * getItemButton and getItemCategory come from SimpleTicket.
				 */
				public int getItemAppointment();
				public int getItemAppointmentId();
			      /**
			       * The spelling "Comfirm" is part of the method name and reads CUST_INFO_CONFIRM.
			       * Renaming it breaks every implementer and caller.
			       */
			      public int getItemComfirm();
				public int getItemCustinfoNo();
				public int getItemEnd();
				public int getItemEnter();
				public int getItemEnterButton();
				public int getItemKdLocation();
				public int getItemLoginId();
				public int getItemNext();
				public int getItemNoteNo();
				public int getItemPrinter();
				public int getItemSchedule();
				public int getItemStaffInfoNo();
				public int getItemValue();
				public int getItemWorkstation();
                                public int getItemVip();
				public String getItemName();
				public String getItemNino();
				public String getItemCard1();		
				public String getItemCard2();		
				public String getItemCard3();		
				public String getItemCardVerified();
				public String getItemId();
				public String getItemNotes();
				/**
				 * Returns String because ITEM_START is a String item, unlike the int-typed END and
				 * ENTER items.
				 */
				public String getItemStart();

    /**
     * Returns the estimated waiting time for this ticket. This value is only available in tickets retrieved from
     * a queue lookup using the {@link com.raltarel.queue.QueueManager}.
     *
     * @return An integer with an estimated waiting time for this ticket.
     * @throws UnsupportedOperationException if the value was requested from a ticket not initiatlized by the
     * {@link com.raltarel.queue.QueueManager}.
     */
    public int getWaitingTime();

    /**
     * Returns the avereage waiting time for this ticket. This value is only available in tickets retrieved from
     * a queue lookup using the {@link com.raltarel.queue.QueueManager}.
     *
     * @return An integer with the average waiting time for this ticket.
     * @throws UnsupportedOperationException if the value was requested from a ticket not initiatlized by the
     * {@link com.raltarel.queue.QueueManager}.
     */
    public int getAverageWaitingTime();

}
