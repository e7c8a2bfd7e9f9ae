/*
 * Exercises StaffDAO against a StandInServer that is started before each test and stopped after
 * it. Each test saves members, staff groups and user groups through the DAO and reads them back
 * through it. In places the test checks the same data through the QWinFactory session built on
 * that server, in both directions, so the DAO and the session must see one store. The @BeforeEach
 * step must finish before any DAO call, because the DAO reaches the server's database.
 */
package com.raltarel.staff.direct2;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.staff.StaffException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * StaffDAO as a web application uses it: its DataSource comes from JNDI (simple-jndi standing in
 * for the servlet container), on the stand-in server's database served over TCP.
 */
class StaffDAOTest {

	private StandInServer server;
	private QWinFactory qf;
	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so each test gets
	 * its own StaffDAO, which needs no further setup here.
	 */
	private final StaffDAO dao = new StaffDAO();

	@BeforeEach
	void start() throws Exception {
		Properties conf = new Properties();
		// Port 0 asks the operating system for any free port, while sqlport is a fixed number.
		conf.setProperty("port", "0");
		conf.setProperty("sqlport", "9092");
		conf.setProperty("tcpevents", "0");
		server = new StandInServer(conf);
		qf = StandIn.configure('S', server.start()).createSession().getQWinFactory();
	}

	/**
	 * Stopping the server after each test frees its ports, including the fixed sqlport, before the
	 * next test starts another server.
	 */
	@AfterEach
	void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sets only the name and logon name. The tests rely on save filling in the id, and a
	 * StaffException thrown by save propagates out of this helper, which the duplicate-logon
	 * checks use.
	 */
	private Member member(String name, String logon) throws Exception {
		Member m = new Member();
		m.setName(name);
		m.setLogonName(logon);
		dao.save(m);
		return m;
	}

	@Test
	void membersAndTheirLogins() throws Exception {
		Member eva = member("Eva", "eva");
		Member finn = member("Finn", "finn");
		// A positive id shows that save assigned one to the object passed in.
		assertTrue(eva.getId() > 0);
		assertEquals("Finn", dao.getMember(finn.getId()).getName());
		assertEquals(eva.getId(), dao.getMember("eva").getId());
		assertEquals(2, dao.getMembers().size());
		// Both lookups must find exactly one member: "Fi" fits only the second name, and "eva"
		// only the first logon.
		assertEquals(1, dao.getMembers("NAME", "Fi", true).size());
		assertEquals(1, dao.getMembers("LOGONNAME", "eva", false).size());
		int code = dao.createUniqueLoginCode();
		// The code must lie in 1..9999 and differ from the first member's id; it is not compared
		// with existing login codes.
		assertTrue(code >= 1 && code <= 9999 && code != eva.getId());
		// A logon name already taken must be refused, also when it is padded with spaces, so the
		// check must ignore surrounding blanks.
		assertThrows(StaffException.class, () -> member("Other", "eva"));
		assertThrows(StaffException.class, () -> member("Other", " eva "));

		// Polls every 50 ms for up to 10 s until LOGIN MAX reaches 5, because the value is not
		// there at once; the assertion after the loop fails if it never arrives.
		long deadline = System.currentTimeMillis() + 10000;
		while (qf.getSettingsManager().getNumericSetting("LOGIN", "MAX") < 5 && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		assertEquals(5, qf.getSettingsManager().getNumericSetting("LOGIN", "MAX"));
		// member() never sets a login code, so the code is read back from the saved record before
		// workstation 1 logs on with it.
		int evaCode = dao.getMember(eva.getId()).getLoginCode();
		assertTrue(qf.getWorkstation(1).logon(evaCode, false));
		assertEquals(evaCode, qf.getWorkstation(1).getLoginCode());

		eva.setTown("Malmö");
		// The local object never received the code read back above, so it is set here before the
		// object is saved again.
		eva.setLoginCode(evaCode);
		dao.save(eva);
		assertEquals("Malmö", dao.getMember("eva").getTown());
		// The session's staff member manager must see the DAO's change for the same id; trim()
		// allows for padding in that answer.
		assertEquals("Malmö", qf.getStaffMemberManager().getStaffMember(eva.getId()).getTown().trim());
		// Adds a staff member through the session; the DAO must then find it by name prefix.
		StandIn.staff(qf, "Jörg");
		assertEquals("Jörg", ((Member)dao.getMembers("NAME", "J", true).get(0)).getName());
		dao.removeMember(finn);
		// After removal, a lookup by logon name gives null rather than throwing.
		assertNull(dao.getMember("finn"));

		// Forty createNewId calls for one table, spread over eight threads, must give forty
		// distinct ids, so two concurrent callers must never receive the same value.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Integer>> ids = new ArrayList<>();
		for (int i = 0; i < 40; i++)
			ids.add(pool.submit(() -> dao.createNewId("CUSTINFO")));
		Set<Integer> distinct = new HashSet<>();
		for (Future<Integer> id : ids)
			distinct.add(id.get());
		// Every future has already been read, so shutting the pool down here leaves no task
		// behind.
		pool.shutdown();
		assertEquals(40, distinct.size());
	}

	@Test
	void staffGroupsWithMembersAndAcl() throws Exception {
		Member gus = member("Gus", "gus");
		UserGroup clerks = new UserGroup();
		clerks.setName("Clerks");
		// Saved before the ACL entry refers to it, so the entry points at a stored group.
		dao.save(clerks);

		StaffGroup front = new StaffGroup();
		front.setName("Front");
		front.setAvailableForAppointments(true);
		// The first save gives the group the id that the ACL entry needs; the second save stores
		// the added member and the ACL.
		dao.save(front);
		assertTrue(front.getId() > 0);
		front.addMember(gus);
		ACL acl = new ACL();
		ACLEntry entry = new ACLEntry();
		entry.setUserGroup(clerks);
		entry.setStaffGroupId(front.getId());
		entry.setStaffFlag(ACL.STAFF_WRITE);
		acl.addEntry(entry);
		front.setAcl(acl);
		dao.save(front);

		// The group read back must carry its appointments flag, its one member and the ACL entry
		// with STAFF_WRITE; an id that was never saved (999) gives null.
		StaffGroup back = dao.getStaffGroup(front.getId());
		assertNull(dao.getStaffGroup(999));
		assertEquals("Front", back.getName());
		assertTrue(back.isAvailableForAppointments());
		assertEquals(1, back.getMembers().size());
		assertTrue(back.isAccessableFrom(clerks));
		assertEquals(ACL.STAFF_WRITE, ((ACLEntry)back.getAcl().getEntries().get(0)).getStaffFlag());
		StaffGroup other = new StaffGroup();
		other.setName("Office");
		dao.save(other);
		assertEquals(2, dao.getStaffGroups().size());
		assertEquals(1, dao.getStaffGroups("NAME", "Fr", true).size());
		// The object removed is the copy read back, not front, and removing it must still delete
		// the stored group.
		dao.remove(back);
		assertEquals(1, dao.getStaffGroups().size());
	}

	@Test
	void userGroupsWithMembersAclAndPolicy() throws Exception {
		Member hal = member("Hal", "hal");
		// Registers a policy tree: STAFF at the top (parent "0") as a GROUP, with STAFF_EDIT under
		// it as a CHECK; the policy read with a user group later shows this tree.
		dao.addPolicyItem("STAFF", StaffDAO.POLICY_TYPE_USER_GROUP, "0", "GROUP", "Staff admin");
		dao.addPolicyItem("STAFF_EDIT", StaffDAO.POLICY_TYPE_USER_GROUP, "STAFF", "CHECK", "Edit staff");

		UserGroup admins = new UserGroup();
		admins.setName("Admins");
		dao.save(admins);
		UserGroup desk = new UserGroup();
		desk.setName("Desk");
		desk.addMember(hal);
		desk.addACL(admins.getId());
		// desk is saved once, with hal as its member and the admins id in its ACL.
		dao.save(desk);

		UserGroup back = dao.getUserGroup(desk.getId());
		assertNull(dao.getUserGroup(999));
		assertEquals("Desk", back.getName());
		assertEquals(1, back.getMembers().size());
		assertTrue(back.getUserGroupACL().contains(admins.getId()));
		assertTrue(dao.getUserGroupACL(desk.getId()).contains(admins.getId()));
		// Although desk's ACL lists admins, hal reaches no group yet. Only after the admins ACL
		// lists desk, a group hal belongs to, does admins become reachable.
		assertTrue(dao.getAccessableUserGroupIds(hal).isEmpty());
		List mine = dao.getUserGroups(hal);
		assertEquals(1, mine.size());
		assertEquals("Desk", ((UserGroup)mine.get(0)).getName());
		assertEquals(2, dao.getUserGroups().size());
		assertEquals(1, dao.getUserGroups("NAME", "Adm", true).size());
		assertEquals(2, dao.getUserGroupIds().size());

		UserGroupACL acl = dao.getUserGroupACL(admins.getId());
		acl.addUserGroup(desk.getId());
		dao.saveACL(acl);
		assertEquals(List.of(admins.getId()), dao.getAccessableUserGroupIds(hal));

		// STAFF comes first and enabled, and STAFF_EDIT is its first child.
		Policy policy = back.getPolicy();
		PolicyItem staff = (PolicyItem)policy.getPolicyGroups().get(0);
		assertEquals("STAFF", staff.getName());
		assertTrue(staff.isEnabled());
		PolicyItem edit = (PolicyItem)staff.getChildren().get(0);
		edit.setEnabled(false);
		// The disabled child must persist: reading the USERGRP policy for desk's id again shows it
		// disabled.
		dao.savePolicy(policy);
		assertFalse(((PolicyItem)((PolicyItem)dao.getPolicy("USERGRP", String.valueOf(desk.getId()))
			.getPolicyGroups().get(0)).getChildren().get(0)).isEnabled());
		// A policy value of "0" for STAFF on admins must make that group's STAFF item read as
		// disabled.
		dao.addPolicy(String.valueOf(admins.getId()), "USERGRP", "STAFF", "0");
		assertFalse(((PolicyItem)dao.getUserGroup(admins.getId()).getPolicy().getPolicyGroups().get(0)).isEnabled());

		// Removing admins leaves only desk among the user group ids.
		dao.remove(admins);
		assertEquals(1, dao.getUserGroupIds().size());
	}
}
