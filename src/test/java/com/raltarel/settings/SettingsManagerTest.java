/*
 * Tests SettingsManager against a StandIn server: single settings, indexed lists such as
 * NAME1..NAMEn, member tables, a local cache and batched queries. Reads and writes go to the
 * server's settings. Some tests inspect or change those settings directly through
 * StandIn.server.settings to see what was stored.
 */
package com.raltarel.settings;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;

import org.junit.jupiter.api.Test;

class SettingsManagerTest {

	/**
	 * Opens a fresh session on the given version and returns its settings manager.
	 */
	private SettingsManager settings(char version) throws Exception {
		return StandIn.start(version).createSession().getQWinFactory().getSettingsManager();
	}

	@Test
	void readAndWriteSingleSettings() throws Exception {
		SettingsManager sm = settings('S');
		assertEquals("Cashier", sm.getStringSetting("GROUP", "NAME1"));
		assertEquals(850, sm.getNumericSetting("PRINTER", "CODE_PAGE"));
		// A missing numeric setting gives -1.
		assertEquals(-1, sm.getNumericSetting("PRINTER", "MISSING"));
		assertArrayEquals(new String[] {"3", "7"}, sm.getStringSettingAsList("MATTER", "ID", ","));
		assertArrayEquals(new int[] {5, 10}, sm.getNumericSettingAsList("MATTER", "TIME", ","));
		assertEquals("A=1\r\nB=2", sm.getScriptSetting("PRIORITY_1", "PRIORITY_PROGRAM"));

		sm.setStringSetting("PRINTER", "NAME3", "Back office");
		assertEquals("Back office", sm.getStringSetting("PRINTER", "NAME3"));
		sm.setNumericSetting("PRINTER", "CODE_PAGE", 437);
		assertEquals(437, sm.getNumericSetting("PRINTER", "CODE_PAGE"));
		sm.setScriptSetting("PRIORITY_2", "PRIORITY_PROGRAM", "X=1\r\nY=2");
		// Line breaks in a script setting are stored as {} and turned back into \r\n on read.
		assertEquals("X=1{}Y=2", StandIn.server.settings.get("PRIORITY_2", "PRIORITY_PROGRAM"));
		assertEquals("X=1\r\nY=2", sm.getScriptSetting("PRIORITY_2", "PRIORITY_PROGRAM"));
		sm.setScriptSetting("PRIORITY_3", "PRIORITY_PROGRAM", "X=1\nY=2");
		// A lone \n is also read back as \r\n.
		assertEquals("X=1\r\nY=2", sm.getScriptSetting("PRIORITY_3", "PRIORITY_PROGRAM"));
		sm.setStringSetting("MATTER", "ID", "");
		assertEquals("", sm.getStringSetting("MATTER", "ID"));
	}

	@Test
	void indexedListsAndNamespaceCounts() throws Exception {
		SettingsManager sm = settings('R');
		assertArrayEquals(new String[] {"Anna", "Bob", "Carl"}, sm.getStringList("LOGIN", "NAME"));
		// With a range only NAME2 and NAME3 are read. With a namespace and key instead, the count
		// comes from BUTTON MAX, which gives four names.
		assertArrayEquals(new String[] {"Withdraw", "Loan"}, sm.getStringList("BUTTON", "NAME", 2, 3));
		assertArrayEquals(new String[] {"Deposit", "Withdraw", "Loan", "Info"},
			sm.getStringList("BUTTON", "NAME", "BUTTON", "MAX"));
		// An index with no setting gives an empty string, not a shorter array.
		assertArrayEquals(new String[] {"Main", "Side", ""}, sm.getStringList("PRINTER", "NAME", 1, 3));
		sm.setStringSetting("PRINTER", "NAME1", "");
		sm.setStringSetting("PRINTER", "NAME2", "");
		sm.setStringSetting("PRINTER", "NAME3", "z");
		assertArrayEquals(new String[] {"", "", "z"}, sm.getStringList("PRINTER", "NAME", 1, 3));
		assertEquals(2, sm.getNamespaceCount("SCREENS", "NAME"));
		assertEquals(0, sm.getNamespaceCount("NOSUCH", "NAME"));
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 11000; i++)
			big.append('x');
		sm.setStringSetting("REPORT", "NAME1", big.toString());
		// An 11000-character value makes the plain list call return null instead of a list.
		assertNull(sm.getStringList("REPORT", "NAME"));
	}

	@Test
	void settingsGroupTables() throws Exception {
		SettingsManager sm = settings('S');
		assertEquals(2, sm.getSettingsGroups("TERMINAL", "SETTINGS").length);
		assertArrayEquals(new int[] {3, 4}, sm.getSettingsGroup("TERMINAL", "SETTINGS", 2).getMembers());
		// An unknown group number gives a group object numbered -1, while getGroupByMember gives
		// null for a member in no group.
		assertEquals(-1, sm.getSettingsGroup("TERMINAL", "SETTINGS", 9).getGroup());
		assertEquals(1, sm.getGroupByMember("TERMINAL", "SETTINGS", 2).getGroup());
		assertNull(sm.getGroupByMember("TERMINAL", "SETTINGS", 7));
		assertTrue(sm.isMemberOfGroup("TERMINAL", "SETTINGS", 2, 4));

		// With the flag true, member 2 leaves group 1 and joins group 2, which folds 2, 3 and 4
		// into 2-4.
		sm.addMemberToGroup("TERMINAL", "SETTINGS", 2, 2, true);
		assertEquals("1=1,2-4=2", sm.getStringSetting("TERMINAL", "SETTINGS"));
		// With the flag false, member 9 joins group 3 and is appended at the end.
		sm.addMemberToGroup("TERMINAL", "SETTINGS", 3, 9, false);
		assertEquals("1=1,2-4=2,9=3", sm.getStringSetting("TERMINAL", "SETTINGS"));
		sm.setStringSetting("TERMINAL", "SETTINGS", "5=1");
		sm.removeMemberFromGroup("TERMINAL", "SETTINGS", 1, 5);
		// Removing the only member leaves an empty setting.
		assertEquals("", sm.getStringSetting("TERMINAL", "SETTINGS"));
	}

	@Test
	void listFallsBackToAScriptWhenTooLong() throws Exception {
		QWinFactory qf = StandIn.start('S').createSession().getQWinFactory();
		SettingsManager sm = qf.getSettingsManager();
		StringBuilder pad = new StringBuilder();
		for (int i = 0; i < 80; i++)
			pad.append('x');
		// 146 names of over 80 characters each make the list too long, so getStringList returns
		// null, while the ScriptManager overload still returns all 150.
		sm.setNumericSetting("BUTTON", "MAX", 150);
		for (int i = 5; i <= 150; i++)
			sm.setStringSetting("BUTTON", "NAME" + i, "B" + i + pad);
		assertNull(sm.getStringList("BUTTON", "NAME"));
		String[] names = sm.getStringList(qf.getScriptManager(), "BUTTON", "NAME");
		assertEquals(150, names.length);
		assertEquals("Withdraw", names[1]);
		assertEquals("B150" + pad, names[149]);
		sm.setStringSetting("MATTER", "NAME2", "y".repeat(10500));
		// A long later entry does not hide earlier ones, and an emptied NAME1 stays as an empty
		// first element.
		assertEquals("Loan", sm.getStringList(qf.getScriptManager(), "MATTER", "NAME")[0]);
		sm.setStringSetting("MATTER", "NAME1", "");
		assertArrayEquals(new String[] {"", "y".repeat(10500)}, sm.getStringList(qf.getScriptManager(), "MATTER", "NAME"));
	}

	@Test
	void cacheHoldsANamespace() throws Exception {
		QWinFactory qf = StandIn.start('S').createSession().getQWinFactory();
		SettingsManager sm = qf.getSettingsManager();
		sm.loadCache(qf.getScriptManager(), "GROUP");
		// The server value changes after loadCache, so GROUP reads see the cached Cashier until
		// clearCache.
		StandIn.server.settings.put("GROUP", "NAME1", "Changed");
		assertEquals("Cashier", sm.getStringSetting("GROUP", "NAME1"));
		assertArrayEquals(new String[] {"Cashier", "Loans", "Information"}, sm.getStringList("GROUP", "NAME"));
		// LOGIN was not cached, so it is read from the server until cacheIniPart adds it.
		assertEquals("Bob", sm.getStringSetting("LOGIN", "NAME2"));
		sm.cacheIniPart("[LOGIN]\r\nNAME2=Robert\r\n");
		assertEquals("Robert", sm.getStringSetting("LOGIN", "NAME2"));
		sm.clearCache();
		assertEquals("Changed", sm.getStringSetting("GROUP", "NAME1"));
		assertEquals("Bob", sm.getStringSetting("LOGIN", "NAME2"));
	}

	@Test
	void manySettingsInOneQuery() throws Exception {
		QWinFactory qf = StandIn.start('R').createSession().getQWinFactory();
		PreparedQuery q = qf.getSettingsManager().createPreparedQuery(qf.getScriptManager());
		q.add("PRINTER", "NAME1", "none");
		q.add("PRINTER", "CODE_PAGE", "0");
		q.add("JMS", "PORT", "500");
		// A missing setting returns its default as given, even with ; and | in it.
		q.add("JMS", "MISSING", "a;b|c");
		Result r = q.execute();
		assertEquals("a;b|c", r.getString("JMS", "MISSING"));
		// A present setting returns the server value, not the default.
		assertEquals("Main", r.getString("PRINTER", "NAME1"));
		assertEquals(850, r.getInt("PRINTER", "CODE_PAGE"));
		assertEquals(500, r.getInt("JMS", "PORT"));
		// MATTER has two NAME entries, so getMaxSettings gives 2.
		assertEquals(2, qf.getSettingsManager().getMaxSettings(qf.getScriptManager(), "MATTER", "NAME"));
	}
}
