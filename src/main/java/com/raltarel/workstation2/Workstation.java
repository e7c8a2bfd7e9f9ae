package com.raltarel.workstation2;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.scripting.ScriptException;
import com.raltarel.tickets.CurrentTicket;

import java.util.GregorianCalendar;

/**
 * 
 * This class contains information for updating gui for a workstation, such as
 * the counter name, the staff member, the current ticket, the transaction
 * time and the number of tickets served today.
 * 
 */
public class Workstation extends com.raltarel.workstation.Workstation {

	/**
	 * These fields are written in place by WorkstationManager.updateWorkstations and hold the
	 * values of the last update.
	 */
	protected int servedToday;

	/** Transaction time of the ticket currently in service. */
	protected int transactionTime;

	/** Flag indicating if the workstation is in service or not. */
	protected boolean isOpen;

	/** UI name of the workstation */
	protected String counterName;

	/** Name of the staff member (name of a person) */
	protected String staffMember;

	/** The priority level of the workstation */
	protected String priorityName;

	/** Info object for the currently processed ticket */
	protected BasicInfoTicket currentTicket = new BasicInfoTicket();

	/**
	 * Creates a new instance of the Workstation class
	 * 
	 * @param ws
	 *            workstation id
	 */
	public Workstation(int ws, Connection conn) throws CommandException,
			ScriptException {
		super(ws, conn);
	}

	/**
	 * return the number of tickets the person at the workstation has resolved
	 * today
	 * 
	 * @return number of served tickets today
	 */
	public int getServedToday() {
		return servedToday;
	}

	/**
	 * Get the transaction time of the ticket currently in service, doubled
	 * 
	 * @return transaction time
	 */
	public int getTransactionTime() {
		// Callers get twice the parsed value; 45 parsed from the script gives 90.
		return transactionTime * 2;
	}

	/**
	 * return whether the workstation is in service by this moment
	 * 
	 * @return true if the workstation is in service
	 */
	@Override
	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * return the name of the workstation
	 * 
	 * @return name of the workstation
	 */
	public String getCounterName() {
		return counterName;
	}

	/**
	 * get the name of the of the staff memember that's currently logged in
	 * 
	 * @return the name of the if the staff member
	 */
	public String getStaffMember() {
		return staffMember;
	}

	/**
	 * get a String representation of the priority given to the workstation.
	 * (Used to prioritize workstation when assigning tickets)
	 * 
	 * @return String describing the priority
	 */
	public String getPriorityName() {
		return priorityName;
	}

	/**
	 * get an object that can be used to get information about the ticket that
	 * is currently being processed by this workstation
	 * 
	 * @return The CurrentTicket object for this workstation
	 */
	@Override
	public CurrentTicket getCurrentTicket() {
		// Always the same object; each update overwrites its fields in place.
		return currentTicket;
	}

	// The inner class below is an extractor of information about the
	// ticket that is _currently_ in service on a workstation

	/**
	 * Makes an objects that represents a ticket being processed by a
	 * workstation.
	 */
	public class BasicInfoTicket implements CurrentTicket {
		/**
		 * Items requested when the fallback ticket is fetched from the base workstation.
		 */
		private String[] default_params = { "ITEM_TRACK", "ITEM_BUTTON",
				"ITEM_START" };
		CurrentTicket myCurrentTicket;
		String buttonName;
		String customerName;
		String groupLetter;
		int number;

		/**
		 * The fallback ticket is fetched on first use and kept until an update forgets it.
		 */
		private CurrentTicket getDefault() {
			if (myCurrentTicket == null) {
				myCurrentTicket = Workstation.this.getCurrentTicket(default_params);
			}
			return myCurrentTicket;
		}

		public void setProperty(String property, String value)
				throws CommandException, ScriptException {
			getDefault().setProperty(property, value);
		}

		public String getParameter(String parameterName) {
			return getDefault().getParameter(parameterName);
		}

		public String getStringParameter(String parameterName) {
			return getDefault().getStringParameter(parameterName);
		}

		public GregorianCalendar getDateParameter(String parmeterName)
				throws ScriptException, CommandException {
			return getDefault().getDateParameter(parmeterName);
		}

		public int getItemAppointment() {
			return getDefault().getItemAppointment();
		}

		public int getItemAppointmentId() {
			return getDefault().getItemAppointmentId();
		}

		public int getItemButton() {
			return getDefault().getItemButton();
		}

		public int getItemCategory() {
			return getDefault().getItemCategory();
		}

		public int getItemComfirm() {
			return getDefault().getItemComfirm();
		}

		public int getItemCustinfoNo() {
			return getDefault().getItemCustinfoNo();
		}

		public int getItemEnd() {
			return getDefault().getItemEnd();
		}

		public int getItemEnter() {
			return getDefault().getItemEnter();
		}

		public int getItemEnterButton() {
			return getDefault().getItemEnterButton();
		}

		public int getItemKdLocation() {
			return getDefault().getItemKdLocation();
		}

		public int getItemLoginId() {
			return getDefault().getItemLoginId();
		}

		public int getItemNext() {
			return getDefault().getItemNext();
		}

		public int getItemNoteNo() {
			return getDefault().getItemNoteNo();
		}

		/**
		 * Number, customer name, group letter and button name come from the script fields, not
		 * from the fallback ticket.
		 */
		public int getItemNumber() {
			return number;
		}

		public int getItemPrinter() {
			return getDefault().getItemPrinter();
		}

		public int getItemSchedule() {
			return getDefault().getItemSchedule();
		}

		public int getItemStaffInfoNo() {
			return getDefault().getItemStaffInfoNo();
		}

		public int getItemTrack() {
			return getDefault().getItemTrack();
		}

		public int getItemValue() {
			return getDefault().getItemValue();
		}

		public int getItemWorkstation() {
			return getDefault().getItemWorkstation();
		}

		public int getItemVip() {
			return getDefault().getItemVip();
		}

		public String getItemName() {
			return customerName;
		}

		public String getItemNino() {
			return getDefault().getItemNino();
		}

		public String getItemCard1() {
			return getDefault().getItemCard1();
		}

		public String getItemCard2() {
			return getDefault().getItemCard2();
		}

		public String getItemCard3() {
			return getDefault().getItemCard3();
		}

		public String getItemCardVerified() {
			return getDefault().getItemCardVerified();
		}

		public String getItemId() {
			return getDefault().getItemId();
		}

		public String getItemNotes() {
			return getDefault().getItemNotes();
		}

		public String getItemStart() {
			return getDefault().getItemStart();
		}

		/**
		 * Both waiting times return -1 because the script record carries no waiting times.
		 */
		public int getWaitingTime() {
			return -1;
		}

		public int getAverageWaitingTime() {
			return -1;
		}

		public String getGroupLetter() {
			return groupLetter;
		}

		public String getButtonName() {
			return buttonName;
		}
	}

}
