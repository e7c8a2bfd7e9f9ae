/*
 * Drives Workstation objects from a QWinFactory session built from the 'S' or 'R' configuration.
 * The tests issue tickets through StandIn.ticket, then call, recall, move and recycle them, log
 * staff on and off, and read counter state. Each test first calls start(), which sets the shared
 * qf field that the ticket() and waiting() helpers read, so start must come before both. Expected
 * values such as counter names, login codes and forced settings come from the chosen
 * configuration.
 */
package com.raltarel.workstation;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.group.Group;
import com.raltarel.tickets.CurrentTicket;
import com.raltarel.tickets.Ticket;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class WorkstationTest {

	private QWinFactory qf;

	private void start(char version) throws Exception {
		qf = StandIn.start(version).createSession().getQWinFactory();
	}

	/**
	 * Returns the number of the issued ticket, which the tests compare with what later calls
	 * report.
	 */
	private int ticket(int button, String name) throws Exception {
		return StandIn.ticket(qf, button, name);
	}

	/**
	 * The tests read index 0 as the ticket next in line in that group.
	 */
	private Ticket[] waiting(int group) throws Exception {
		return qf.getQueueManager().getGroup(group).getTickets();
	}

	@Test
	void callAtACounter() throws Exception {
		start('S');
		Workstation ws = qf.getWorkstation(1);
		// With no ticket issued, callNext throws an ErrorStateException carrying STATE_NO_WAITING.
		ErrorStateException none = assertThrows(ErrorStateException.class, ws::callNext);
		assertEquals(ErrorStateException.STATE_NO_WAITING, none.getErrorState());
		int ann = ticket(1, "Ann");
		int bob = ticket(3, "Bob");
		int cid = ticket(1, "Cid");
		// Tickets were issued as ann (button 1), bob (button 3) and cid (button 1), and the first
		// call must return ann.
		CurrentTicket t = ws.callNext();
		assertEquals(1, t.getItemButton());
		assertEquals(ann, t.getItemNumber());
		ws.recall();
		ws.sendAlarm();
		ws.close();
		// close() ends the current customer.
		assertFalse(ws.hasCurrentCustomer());
		t = ws.callByNumber(cid);
		assertEquals(cid, t.getItemNumber());
		assertEquals("Cid", t.getItemName());
		// Calling bob with priority 2 must also set the workstation's priority to 2.
		t = ws.callByNumber(bob, 2, true);
		assertEquals(3, t.getItemButton());
		assertEquals(2, ws.getPriority());
		// Number 77 was never issued, so the call fails with STATE_NO_WAITING.
		ErrorStateException missing = assertThrows(ErrorStateException.class, () -> ws.callByNumber(77, false));
		assertEquals(ErrorStateException.STATE_NO_WAITING, missing.getErrorState());
		// Workstation 9 has no current ticket, so its item number reads -1.
		assertEquals(-1, qf.getWorkstation(9).getCurrentTicket().getItemNumber());

		// Workstation 3 asks for a login before calling and for a matter code before closing, so
		// the steps run in this order: call refused, log on, call, close refused, set the matter
		// code, close.
		Workstation strict = qf.getWorkstation(3);
		ticket(2, "Dan");
		ErrorStateException login = assertThrows(ErrorStateException.class, strict::callNext);
		assertEquals(ErrorStateException.STATE_ASKS_FOR_LOGIN, login.getErrorState());
		assertTrue(strict.logon(5555, false));
		strict.callNext();
		ErrorStateException matter = assertThrows(ErrorStateException.class, strict::close);
		assertEquals(ErrorStateException.STATE_ASKS_FOR_MATTER, matter.getErrorState());
		strict.setMatterCode(3);
		strict.close();
	}

	@Test
	void theCurrentTicket() throws Exception {
		start('R');
		Workstation ws = qf.getWorkstation(2);
		int ann = ticket(2, "Ann");
		int bob = ticket(1, "Bob");
		ws.callNext();
		// Fetches only the listed fields. ann was issued at button 2 and is called at workstation
		// 2.
		CurrentTicket t = ws.getCurrentTicket(new String[] {"ITEM_NUMBER", "ITEM_NAME", "ITEM_START", "ITEM_ENTER_BUTTON", "ITEM_ENTER"});
		assertEquals(ann, t.getItemNumber());
		assertEquals("Ann", t.getItemName());
		assertEquals(2, t.getItemEnterButton());
		assertEquals(2, t.getItemWorkstation());
		GregorianCalendar start = t.getDateParameter("ITEM_START");
		// Both times must lie within a minute of now.
		assertTrue(Math.abs(start.getTimeInMillis() - System.currentTimeMillis()) < 60000);
		assertTrue(Math.abs(t.getDateParameter("ITEM_ENTER").getTimeInMillis() - System.currentTimeMillis()) < 60000);
		// A property set on the fetched ticket must reach the server, so a fresh fetch returns it.
		t.setProperty("ITEM_NOTES", "vip");
		assertEquals("vip", ws.getCurrentTicket(new String[] {"ITEM_NOTES"}).getItemNotes());

		// Moving ends the call and queues ann again with button 3.
		ws.moveCurrentTicket(3);
		assertFalse(ws.hasCurrentCustomer());
		Ticket moved = waiting(2)[0];
		assertEquals(ann, moved.getItemNumber());
		assertEquals(3, moved.getItemButton());

		ws.callByNumber(bob);
		ws.moveCurrentTicket(4, 1);
		assertEquals(bob, waiting(3)[0].getItemNumber());

		int cid = ticket(1, "Cid");
		int dan = ticket(1, "Dan");
		ws.callByNumber(cid);
		// The recycled ticket must end up behind dan, who was already waiting.
		ws.recycle(2, 1, 0);
		assertFalse(ws.hasCurrentCustomer());
		Ticket[] cashier = waiting(1);
		assertEquals(dan, cashier[0].getItemNumber());
		assertEquals(cid, cashier[1].getItemNumber());
	}

	@Test
	void counterState() throws Exception {
		start('S');
		Workstation ws = qf.getWorkstation(2);
		assertFalse(ws.isOpen());
		// Workstation 2 forces neither a login nor a matter code, while workstation 4 forces both.
		assertEquals(0, ws.getForcedLogin());
		assertEquals(0, ws.getForcedMatterCode());
		assertEquals(1, qf.getWorkstation(4).getForcedLogin());
		assertEquals(1, qf.getWorkstation(4).getForcedMatterCode());
		assertEquals(1, ws.getPriority());
		ws.setPriority(3);
		assertEquals(3, ws.getPriority());

		ticket(1, "Ann");
		// A matter code preset before callNext counts for that call at once. After close() and a
		// new call without a preset, hasMatterCodes stays false until setMatterCode.
		ws.presetMatterCode(7);
		ws.callNext();
		assertTrue(ws.isOpen());
		assertTrue(ws.hasCurrentCustomer());
		assertTrue(ws.hasMatterCodes());
		ws.close();
		assertFalse(ws.hasMatterCodes());
		int bob = ticket(1, "Bob");
		ws.callNext();
		assertFalse(ws.hasMatterCodes());
		ws.setMatterCode(3);
		assertTrue(ws.hasMatterCodes());
		// The keypad display shows bob's ticket number, both as an int and as its decimal string.
		assertEquals(bob, ws.getKTDisplayText());
		assertEquals(String.valueOf(bob), ws.getKTDisplayTextStr());
	}

	@Test
	void logOnAndOff() throws Exception {
		start('S');
		Workstation one = qf.getWorkstation(1);
		Workstation two = qf.getWorkstation(2);
		assertTrue(one.logon(1234, false));
		// Code 1234 belongs to login id 2.
		assertEquals(2, one.getLoginId());
		assertEquals(1234, one.getLoginCode());
		assertTrue(one.isOpen());
		// A code already logged on elsewhere is refused unless the flag is true, and so is a code
		// that matches no user (4321). With the flag set, the login moves and workstation 1 is
		// left with id 0.
		assertFalse(two.logon(1234, false));
		assertFalse(two.logon(4321, false));
		assertTrue(two.logon(1234, true));
		assertEquals(0, one.getLoginId());
		assertEquals(1234, two.getLoginCode());
		// logoff clears the login id and closes the workstation.
		two.logoff();
		assertEquals(0, two.getLoginId());
		assertFalse(two.isOpen());
	}

	@Test
	void keypadKeys() throws Exception {
		start('S');
		Workstation ws = qf.getWorkstation(1);
		// Each key returns the entry so far: 5, 5 and 2 build "552", key 10 adds a 0, key 12 gives
		// an empty entry, and 21 is rejected with IllegalArgumentException.
		assertEquals("5", ws.simulateKT2143Key(5));
		assertEquals("55", ws.simulateKT2143Key(5));
		assertEquals("552", ws.simulateKT2143Key(2));
		assertEquals("5520", ws.simulateKT2143Key(10));
		assertEquals("", ws.simulateKT2143Key(12));
		assertThrows(IllegalArgumentException.class, () -> ws.simulateKT2143Key(21));
	}

	@Test
	void counterOverviews() throws Exception {
		start('R');
		// No workstation is open at the start; logging on at 1 and 3 opens two.
		assertEquals(0, qf.getWorkStationManager().getOpenWorkstationCount());
		qf.getWorkstation(1).logon(1111, false);
		qf.getWorkstation(3).logon(1234, false);
		int ann = ticket(1, "Ann");
		qf.getWorkstation(1).callNext();
		assertEquals(2, qf.getWorkStationManager().getOpenWorkstationCount());

		// The same array is checked again after updateWorkstations(), so that call must update
		// these objects in place.
		com.raltarel.workstation2.Workstation[] all = qf.getWorkstationManager2().getWorkstations();
		assertEquals(4, all.length);
		assertEquals("Counter 1", all[0].getCounterName().trim());
		assertEquals("Anna", all[0].getStaffMember().trim());
		assertEquals("Normal", all[0].getPriorityName().trim());
		assertTrue(all[0].isOpen());
		assertEquals(ann, all[0].getCurrentTicket().getItemNumber());
		assertEquals("Ann", all[0].getCurrentTicket().getItemName().trim());
		assertEquals(1, all[0].getCurrentTicket().getItemButton());
		assertEquals("Bob", all[2].getStaffMember().trim());
		assertTrue(all[2].isOpen());
		// Nobody is logged on at the second counter, so its staff field is blank after trimming.
		assertEquals("", all[1].getStaffMember().trim());

		qf.getWorkstation(1).close();
		qf.getWorkstationManager2().updateWorkstations();
		// After closing, served-today reads 1 and the counter still counts as open, while the
		// fourth counter is not open.
		assertEquals(1, all[0].getServedToday());
		assertTrue(all[0].isOpen());
		assertFalse(all[3].isOpen());
		ticket(2, "Bob");
		qf.getWorkstation(1).callNext();
		qf.getWorkstationManager2().updateWorkstations();
		assertEquals(2, all[0].getCurrentTicket().getItemButton());
	}
}
