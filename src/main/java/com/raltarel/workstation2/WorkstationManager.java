/*
 * Runs one script that prints an eleven-field "|" separated record per counter, then parses the
 * output into cached Workstation objects by writing their fields directly. The script is built on
 * the first update and reused. Workstation objects are created by position when first seen and
 * then kept, so every update refreshes the same objects. getWorkstations updates before it returns
 * the cache.
 */
package com.raltarel.workstation2;

import com.raltarel.connection.CommandException;
import com.raltarel.scripting.Script;
import com.raltarel.scripting.ScriptException;
import com.raltarel.scripting.ScriptManager;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WorkstationManager {
	// Produces one "|" separated record of eleven fields per counter
	String scriptSource = "B=1 WHILE(B LE MAX_COUNTERS) BEGIN" + // Loop
																	// through
																	// all
																	// counters
			" COUNTER_NAME(B)" + // Name
			"  \" |\"" +
			"  {}" +
			"\t\tIF(COUNTER_LOGIN_ID(B) NE 0) {}" +
			"\t\t\t BEGIN{}" +
			"\t\t\t\t\" \"LOGIN_NAME(COUNTER_LOGIN_ID(B))" + // Logged in Name
			"\t\" |\" {}" +
			"\t\t\tEND  ELSE BEGIN{}" +
			"\t\t\t\t\" \" " + // Not logged in
			"\t\" |\"{}" +
			"\t\t\tEND" +
			"{}{}" +
			"\t\t IF ( COUNTER_OPEN(B))  BEGIN{}" +
			"\t\t\t\" \"COUNTER_PRIORITY_NAME(B) \" |\"{}" + // Priority
			"\t\t\tIF (COUNTER_CUSTOMER_PRESENT(B)) {}" +
			"\t\t\t\t BEGIN{}" +
			"{}" +
			"\tBUTTON_NAME(COUNTER_CUSTOMER_ITEM(B  ITEM_BUTTON)) \" |\"{}" + // Button
																				// name
			"\tCOUNTER_CUSTOMER_ITEM_STR(B ITEM_NAME)\" |\" {}" + // Customer
																	// name
			"\tCOUNTER_CUSTOMER_ITEM(B ITEM_CUSTINFO_CARDNUM)\" |\" {}" +
			"\tGROUP_LETTER(BUTTON_CUSTOMER_ITEM(COUNTER_CUSTOMER_ITEM(B ITEM_ENTER_BUTTON) ITEM_CATEGORY)){}" +
			"\t\"|\"COUNTER_CUSTOMER_ITEM(B ITEM_NUMBER) LEN(3)\t\"|\"{}" +
			"\tCOUNTER_TRANSACTION_TIME_NOW(B) \" |\" 1{}" +
			"\t\t\t\tEND{}" +
			"\t\t\tELSE{}" +
			"\t\t\t\t BEGIN " + // No customer present
			"\" | | | |0|0|1\"END{}" +
			"\t\t\tEND " +
			"{}" +
			"\t\tELSE {}" +
			"\t\t\tBEGIN  \" | | | | |0|0|0\"END{}" + // Not open
			"\"|\"" +
			"\tCOUNTER_SERVED_TODAY(B)" + // Served today
			"\" |\"" +
			" B=B+1 END";
	/**
	 * Created on the first update, reused afterwards and killed in finalize.
	 */
	Script s;
	ScriptManager sm;
	ArrayList workstations;

	public WorkstationManager(ScriptManager sm) {
		this.sm = sm;
	}

	/**
	 * pos is the field index within the current record, and num is the index of the next
	 * workstation; field 5, the card number, is read but not stored.
	 */
	public void updateWorkstations() throws ScriptException, CommandException {
		if (s == null) {
			s = sm.createScript("", scriptSource);
		}
		String result = s.execute();
		Workstation workstation = getWorkstation(0);
		// StringTokenizer drops empty tokens, so the script pads missing fields with a space; a
		// closed counter prints " | | | | |0|0|0" for fields 2 to 9, which keeps every record at
		// eleven fields.
		StringTokenizer stringTokenizer = new StringTokenizer(result, "|");
		int pos = 0;
		String value;
		int num = 1;
		while (true) {
			value = (String) stringTokenizer.nextElement();
			switch (pos) {
			case 0:
				workstation.counterName = value;
				break;
			case 1:
				workstation.staffMember = value;
				break;
			case 2:
				workstation.priorityName = value;
				break;
			case 3:
				workstation.currentTicket.buttonName = value;
				break;
			case 4:
				workstation.currentTicket.customerName = value;
				break;
			case 6:
				workstation.currentTicket.groupLetter = value;
				break;
			case 7:
				workstation.currentTicket.number = Integer.parseInt(value);
				// the counter's ticket may have changed: fetch the fallback ticket again
				workstation.currentTicket.myCurrentTicket = null;
				break;
			case 8:
				// The script prints a space before the "|", so the value is trimmed before
				// parsing.
				value = value.trim();
				workstation.transactionTime = Integer.parseInt(value);
				break;
			case 9: {
				// Field 9 is 1 when the counter is open, with or without a customer.
				workstation.isOpen = value.equals("1");
				break;
			}
			case 10:
				value = value.trim();
				workstation.servedToday = Integer.parseInt(value);
				// Served today ends each record. With no tokens left the update is done; otherwise
				// pos becomes -1, so the increment below starts the next record at field 0.
				if (!stringTokenizer.hasMoreElements()) {
					return;
				}
				workstation = getWorkstation(num);
				pos = -1;
				num++;
				break;
			}
			pos++;
		}
	}

	/**
	 * Indexes must arrive in order from 0, as updateWorkstations asks for them, because a new
	 * workstation is appended rather than placed at i; index i gets workstation id i + 1.
	 */
	private Workstation getWorkstation(int i) throws ScriptException,
			CommandException {
		if (workstations == null) {
			workstations = new ArrayList();
		}
		Workstation ws;
		if (i < workstations.size()) {
			ws = (Workstation) workstations.get(i);
		} else {
			ws = new Workstation(i + 1, sm.getConnection());
			workstations.add(ws);
		}
		return ws;
	}

	public Workstation[] getWorkstations() throws ScriptException,
			CommandException {
		// Each call runs the script again.
		updateWorkstations();
		return (Workstation[]) workstations.toArray(new Workstation[workstations.size()]);
	}

	@Override
	public void finalize() {
		try {
			sm.killScript(s);
		} catch (CommandException e) {
		}
	}
}
