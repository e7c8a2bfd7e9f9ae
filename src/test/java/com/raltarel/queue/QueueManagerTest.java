/*
 * Tests QueueManager, Group, Button and Ticket against a StandIn server, issuing tickets with
 * StandIn.ticket and reading back counts, waiting times and ticket fields. Each test calls start
 * first to fill the shared qf and qm fields for the chosen version. Throughout, buttons 1 and 2
 * feed group 1, button 3 feeds group 2 and button 4 feeds group 3.
 */
package com.raltarel.queue;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.button.Button;
import com.raltarel.group.Group;
import com.raltarel.tickets.SimpleTicketImpl;
import com.raltarel.tickets.SimpleTicketManager;
import com.raltarel.tickets.Ticket;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class QueueManagerTest {

	private QWinFactory qf;
	private QueueManager qm;

	/**
	 * Must run before the other helpers, which read qf and qm.
	 */
	private void start(char version) throws Exception {
		qf = StandIn.start(version).createSession().getQWinFactory();
		qm = qf.getQueueManager();
	}

	/**
	 * Returns the ticket number issued on the given button.
	 */
	private int ticket(int button, String name) throws Exception {
		return StandIn.ticket(qf, button, name);
	}

	/**
	 * Fetches only ITEM_NUMBER and ITEM_NAME, which is enough to compare a group's queue order by
	 * name.
	 */
	private List<String> names(int group) throws Exception {
		List<String> names = new ArrayList<>();
		for (Ticket t : qm.getGroup(group).getTickets(new String[] {"ITEM_NUMBER", "ITEM_NAME"}))
			names.add(t.getItemName());
		return names;
	}

	@Test
	void groupsAndTheirFigures() throws Exception {
		start('S');
		int first = ticket(1, "First");
		// Calling and closing one ticket first gives the server a served ticket, so group 1 has a
		// last served number and a serving average.
		qf.getWorkstation(1).callNext();
		qf.getWorkstation(1).close();
		ticket(2, "Ann");
		ticket(1, "Bob");
		ticket(3, "Cid");
		long serving = StandIn.server.queues.averageServing(1);
		assertTrue(serving > 0);

		assertEquals(3, qm.getGroupCount());
		Group[] groups = qm.getGroups();
		assertEquals(3, groups.length);
		assertEquals("Cashier", groups[0].getGroupName());
		assertEquals(2, groups[0].getTicketCount());
		assertEquals(1, groups[1].getTicketCount());
		assertEquals(1, groups[0].getOpenWorkstationCount());
		assertEquals(first, groups[0].getLastServedNumber());
		// Group 1 has two waiting tickets, so both workload and estimated waiting time come to
		// twice the average serving time.
		assertEquals(2 * serving, groups[0].getWorkLoad());
		assertEquals(2 * serving, groups[0].getEstimatedWaitingTime());
		assertTrue(groups[0].getRealWaitingTime() >= 0);
		// Group 3 has no tickets, so its workload is 0.
		assertEquals(0, groups[2].getWorkLoad());

		Group loans = qm.getGroup(2);
		assertEquals("L", loans.getLetter());
		assertEquals("Loans", loans.getGroupName());
		ticket(3, "Eve");
		// updateGroupData refreshes the object, so the ticket issued after getGroup is counted.
		loans.updateGroupData();
		assertEquals(2, loans.getTicketCount());
		assertEquals("I", qm.findGroupLetter(3));
		assertEquals("C", qm.getGroupLetter(groups[0].getTickets()[0], false));
	}

	@Test
	void workloadOnlyOnVersionsRAndS() throws Exception {
		start('Q');
		ticket(1, "Ann");
		// Version Q reports -2 for workload, while the ticket count still works.
		assertEquals(-2, qm.getGroups()[0].getWorkLoad());
		assertEquals(1, qm.getGroups()[0].getTicketCount());
	}

	@Test
	void buttons() throws Exception {
		start('R');
		ticket(1, "Ann");
		ticket(2, "Bob");
		ticket(2, "Cid");
		ticket(4, "Dan");
		assertEquals(4, qm.getButtonCount());
		Button[] buttons = qm.getButtons();
		assertEquals(4, buttons.length);
		assertEquals("B", buttons[1].getButtonLetter());
		assertEquals("Withdraw", buttons[1].getButtonName());
		assertEquals(2, buttons[1].getTicketCount());
		Button b2 = qm.getButton(2);
		assertEquals(2, b2.getTicketCount());
		assertEquals(1, b2.memberOf());
		assertTrue(b2.getRealWaitingTime() >= 0);
		assertEquals(0, b2.getEstematedWaitingTime());
		assertEquals(3, qm.getButtonGroup(4));
		// An unknown button gives group -1.
		assertEquals(-1, qm.getButtonGroup(9));
		assertEquals(2, qm.getButtonFromCategory(1).getButtonNumber());
	}

	@Test
	void waitingTicketsOfGroupsAndButtons() throws Exception {
		start('S');
		ticket(1, "Ann Lee");
		int bob = ticket(2, "Bob");
		ticket(3, "Cid");
		Group g1 = qm.getGroup(1);
		Ticket[] tickets = g1.getTickets();
		assertEquals(2, tickets.length);
		assertEquals(bob, tickets[1].getItemNumber());
		assertEquals(1, tickets[1].getItemCategory());
		assertEquals(2, tickets[1].getItemEnterButton());
		assertTrue(tickets[1].getItemStart().matches("\\d\\d:\\d\\d:\\d\\d"));
		GregorianCalendar start = tickets[1].getDateParameter("ITEM_START");
		assertTrue(Math.abs(start.getTimeInMillis() - System.currentTimeMillis()) < 60000);
		// ITEM_START can be read as a date here, but ITEM_END is rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> tickets[1].getDateParameter("ITEM_END"));
		assertTrue(tickets[0].getWaitingTime() >= 0);
		assertEquals(0, tickets[0].getAverageWaitingTime());
		assertEquals(2, g1.getTicket(bob).getItemButton());
		assertNull(g1.getTicket(99));

		Ticket[] ofButton = qm.getButton(2).getTickets();
		assertEquals(1, ofButton.length);
		assertEquals("Bob", ofButton[0].getItemName());
		assertTrue(ofButton[0].getItemTrack() > 0);

		Ticket custom = g1.getTickets(new String[] {"ITEM_NUMBER", "ITEM_APPOINT"})[0];
		assertEquals(0, custom.getItemAppointment());

		List<String> seen = new ArrayList<>();
		g1.getTickets(new String[] {"ITEM_NUMBER", "ITEM_NAME"}, new TicketDataHandler() {
			public int ticketInfoStart() {
				return CONTINUE;
			}
			public int ticketData(String param, String value) {
				seen.add(value);
				// Returning NEXT_TICKET after ticket number 1 skips the rest of that ticket, so
				// Ann's name never reaches the handler. endOfList still runs once.
				return param.equals("ITEM_NUMBER") && value.equals("1") ? NEXT_TICKET : CONTINUE;
			}
			public int ticketInfoEnd() {
				return CONTINUE;
			}
			public void endOfList() {
				seen.add("end");
			}
		}, 1);
		assertEquals(List.of("1", String.valueOf(bob), "Bob", "end"), seen);
	}

	@Test
	void moveAndRemoveTickets() throws Exception {
		start('S');
		ticket(1, "Ann");
		ticket(1, "Bob");
		ticket(2, "Cid");
		Ticket[] b1 = qm.getButton(1).getTickets();
		Button b2 = qm.getButton(2);
		// Moving Bob to the front of button 2 also puts him first in group 1, since both buttons
		// feed that group.
		b2.putTicketFirst(b1[1]);
		assertEquals(List.of("Bob", "Ann", "Cid"), names(1));
		Ticket bob = qm.getButton(2).getTickets()[0];
		b2.putTicketLast(bob);
		assertEquals(List.of("Ann", "Cid", "Bob"), names(1));
		// putTicketSorted moves Ann onto button 2 without changing the group order, which leaves
		// three tickets on button 2.
		b2.putTicketSorted(b1[0]);
		assertEquals(List.of("Ann", "Cid", "Bob"), names(1));
		assertEquals(3, qm.getButton(2).getTicketCount());

		// Button 3 belongs to group 2, so Bob leaves group 1 for group 2.
		qm.moveTicket(bob, 3, QueueManager.INSERT_FIRST);
		assertEquals(List.of("Ann", "Cid"), names(1));
		assertEquals(List.of("Bob"), names(2));
		qm.getButton(3).removeTicket(qm.getGroup(2).getTickets()[0], 1);
		assertEquals(0, qm.getGroup(2).getTicketCount());
	}

	@Test
	void lightTicketListOfAButton() throws Exception {
		start('R');
		int ann = ticket(2, "Ann");
		ticket(1, "Bob");
		int cid = ticket(2, "Cid");
		// The script returns the button's tickets as text for SimpleTicketManager to parse: Ann
		// and Cid, but not Bob from button 1.
		String text = qm.getScriptForTicketsByButton(2).execute();
		SimpleTicketManager stm = new SimpleTicketManager(text, 2);
		SimpleTicketImpl[] tickets = stm.getTickets();
		assertEquals(2, tickets.length);
		assertTrue(stm.hasMore());
		SimpleTicketImpl first = stm.next();
		assertEquals(ann, first.getItemNumber());
		assertEquals("B", first.getButtonLetter());
		assertEquals("C", first.getGroupLetter());
		assertEquals(1, first.getItemCategory());
		assertEquals(cid, stm.next().getItemNumber());
		assertFalse(stm.hasMore());
		// toFront resets the cursor, so next starts again at the first ticket.
		stm.toFront();
		assertEquals(ann, stm.next().getItemNumber());
	}
}
