/*
 * Tests StaffMemberManager on a StandIn server: saving, reading, updating and deleting staff
 * members, and building staff groups whose ids come from the PARAMS table.
 */
package com.raltarel.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.connection.CommandException;
import com.raltarel.network.SessionFactory;

import org.junit.jupiter.api.Test;

class StaffMemberManagerTest {

	/**
	 * Creates a staff member with a fixed work start and salary, saves it, and returns the saved
	 * object.
	 */
	private StaffMember member(StaffMemberManager sm, String name, String logon) throws Exception {
		StaffMember m = sm.createStaffMember();
		m.setName(name);
		m.setLogonName(logon);
		m.setWorkStart("08:00");
		m.setSalary(1500.5f);
		sm.saveStaffMember(m);
		return m;
	}

	@Test
	void staffMembers() throws Exception {
		StaffMemberManager sm = StandIn.start('S').createSession().getQWinFactory().getStaffMemberManager();
		StaffMember anna = member(sm, "Anna O'Hara", "anna");
		StaffMember bob = member(sm, "Bob", "bob");
		// Members get ids in save order, 1 then 2, and getSave reads 1 after saving.
		assertEquals(1, anna.getStaffInfoNo());
		assertEquals(2, bob.getStaffInfoNo());
		assertEquals(1, anna.getSave());

		StaffMember back = sm.getStaffMember(1);
		assertEquals("Anna O'Hara", back.getName());
		assertEquals("anna", back.getLogonName());
		// The work start saved as 08:00 is read back with seconds.
		assertEquals("08:00:00", back.getWorkStart());
		assertEquals(1500.5f, back.getSalary());
		// Lookup by name returns a list, while an unknown id returns null.
		assertEquals(1, sm.getStaffMember("Bob").size());
		assertEquals(2, sm.getAllStaffMembers().size());
		assertNull(sm.getStaffMember(9));

		back.setComments("moved");
		back.setTown("Lund");
		sm.updateStaff(back);
		assertEquals("Lund", sm.getStaffMember(1).getTown());
		assertEquals("moved", sm.getStaffMember(1).getComments());

		sm.deleteStaffMember(bob);
		assertEquals(1, sm.getAllStaffMembers().size());
		// Stopped before the factory disconnects, so a delayed login sync (StaffDAO.save) can't reconnect.
		StandIn.server.stop();
		SessionFactory.getInstance().close();
		// With the server and factory gone, the manager's next read fails with CommandException.
		assertThrows(CommandException.class, sm::getAllStaffMembers);
	}

	@Test
	void staffGroups() throws Exception {
		QWinFactory qf = StandIn.start('R').createSession().getQWinFactory();
		StaffMemberManager sm = qf.getStaffMemberManager();
		// Setting LastID to 200 makes the next group ids 201, 202 and 203.
		qf.getSQLConnection().execute("UPDATE PARAMS SET LastID=200 WHERE TableName='STAFGRP'");
		StaffMember anna = member(sm, "Anna", "anna");
		StaffMember bob = member(sm, "Bob", "bob");
		StaffMember cid = member(sm, "Cid", "cid");

		StaffMemberGroup front = sm.createGroup();
		assertEquals(201, front.getGroupID());
		front.setName("Front desk");
		front.setAvailbleForAppointments(true);
		front.addMember(anna);
		front.addMember(bob);
		StaffMemberGroup back = sm.createGroup();
		back.setName("Back office");
		back.addMember(cid);
		StaffMemberGroup empty = sm.createGroup();
		empty.setName("Empty");

		assertEquals("Front desk", sm.getGroup(201).getName());
		assertTrue(sm.getGroup(201).isAvailbleForAppointments());
		assertFalse(back.isAvailbleForAppointments());
		assertEquals(2, sm.getGroup(201).getMembers().size());
		assertEquals(3, sm.getGroups().size());

		StaffMemberGroup byName = sm.getGroup("Back office");
		assertEquals(202, byName.getGroupID());
		assertEquals(1, byName.getMembers().size());
		assertEquals(203, sm.getGroup("Empty").getGroupID());
		// An unknown group name throws StaffGroupException, unlike an unknown member id.
		assertThrows(StaffGroupException.class, () -> sm.getGroup("Nowhere"));

		assertEquals(1, sm.getStaffMember(2).getGroups().length);
		assertTrue(bob.memberOf(front));
		// moveTo takes bob out of front and into back, so his only group becomes 202 and back has
		// two members.
		GroupContext.getGroupContext().moveTo(front, back, bob);
		assertEquals(202, sm.getStaffMember(2).getGroups()[0].getGroupID());
		assertEquals(2, sm.getGroup("Back office").getMembers().size());
		front.remove(anna);
		back.setName("Office");
		assertEquals("Office", sm.getGroup(202).getName());

		sm.deleteGroup(empty, false);
		assertThrows(StaffGroupException.class, () -> sm.getGroup("Empty"));
		// With true the members are deleted too: back holds bob and cid, so only anna is left.
		sm.deleteGroup(sm.getGroup(202), true);
		assertEquals(1, sm.getAllStaffMembers().size());
	}
}
