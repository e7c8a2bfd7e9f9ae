package com.raltarel.settings;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;

import org.junit.jupiter.api.Test;

class SettingsManagerTest {

	private SettingsManager settings(char version) throws Exception {
		return StandIn.start(version).createSession().getQWinFactory().getSettingsManager();
	}

	@Test
	void readAndWriteSingleSettings() throws Exception {
		SettingsManager sm = settings('S');
		assertEquals("Cashier", sm.getStringSetting("GROUP", "NAME1"));
		assertEquals(850, sm.getNumericSetting("PRINTER", "CODE_PAGE"));
		assertEquals(-1, sm.getNumericSetting("PRINTER", "MISSING"));
		assertArrayEquals(new String[] {"3", "7"}, sm.getStringSettingAsList("MATTER", "ID", ","));
		assertArrayEquals(new int[] {5, 10}, sm.getNumericSettingAsList("MATTER", "TIME", ","));
		assertEquals("A=1\r\nB=2", sm.getScriptSetting("PRIORITY_1", "PRIORITY_PROGRAM"));

		sm.setStringSetting("PRINTER", "NAME3", "Back office");
		assertEquals("Back office", sm.getStringSetting("PRINTER", "NAME3"));
		sm.setNumericSetting("PRINTER", "CODE_PAGE", 437);
		assertEquals(437, sm.getNumericSetting("PRINTER", "CODE_PAGE"));
		sm.setScriptSetting("PRIORITY_2", "PRIORITY_PROGRAM", "X=1\r\nY=2");
		assertEquals("X=1{}Y=2", StandIn.server.settings.get("PRIORITY_2", "PRIORITY_PROGRAM"));
		assertEquals("X=1\r\nY=2", sm.getScriptSetting("PRIORITY_2", "PRIORITY_PROGRAM"));
		sm.setStringSetting("MATTER", "ID", "");
		assertEquals("", sm.getStringSetting("MATTER", "ID"));
	}

	@Test
	void indexedListsAndNamespaceCounts() throws Exception {
		SettingsManager sm = settings('R');
		assertArrayEquals(new String[] {"Anna", "Bob", "Carl"}, sm.getStringList("LOGIN", "NAME"));
		assertArrayEquals(new String[] {"Withdraw", "Loan"}, sm.getStringList("BUTTON", "NAME", 2, 3));
		assertArrayEquals(new String[] {"Deposit", "Withdraw", "Loan", "Info"},
			sm.getStringList("BUTTON", "NAME", "BUTTON", "MAX"));
		assertArrayEquals(new String[] {"Main", "Side", ""}, sm.getStringList("PRINTER", "NAME", 1, 3));
		assertEquals(2, sm.getNamespaceCount("SCREENS", "NAME"));
		assertEquals(0, sm.getNamespaceCount("NOSUCH", "NAME"));
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 11000; i++)
			big.append('x');
		sm.setStringSetting("REPORT", "NAME1", big.toString());
		assertNull(sm.getStringList("REPORT", "NAME"));
	}

	@Test
	void settingsGroupTables() throws Exception {
		SettingsManager sm = settings('S');
		assertEquals(2, sm.getSettingsGroups("TERMINAL", "SETTINGS").length);
		assertArrayEquals(new int[] {3, 4}, sm.getSettingsGroup("TERMINAL", "SETTINGS", 2).getMembers());
		assertEquals(-1, sm.getSettingsGroup("TERMINAL", "SETTINGS", 9).getGroup());
		assertEquals(1, sm.getGroupByMember("TERMINAL", "SETTINGS", 2).getGroup());
		assertNull(sm.getGroupByMember("TERMINAL", "SETTINGS", 7));
		assertTrue(sm.isMemberOfGroup("TERMINAL", "SETTINGS", 2, 4));

		sm.addMemberToGroup("TERMINAL", "SETTINGS", 2, 2, true);
		assertEquals("1=1,2-4=2", sm.getStringSetting("TERMINAL", "SETTINGS"));
		sm.addMemberToGroup("TERMINAL", "SETTINGS", 3, 9, false);
		assertEquals("1=1,2-4=2,9=3", sm.getStringSetting("TERMINAL", "SETTINGS"));
		sm.setStringSetting("TERMINAL", "SETTINGS", "5=1");
		sm.removeMemberFromGroup("TERMINAL", "SETTINGS", 1, 5);
		assertEquals("", sm.getStringSetting("TERMINAL", "SETTINGS"));
	}
}
