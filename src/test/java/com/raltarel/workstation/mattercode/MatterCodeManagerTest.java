/*
 * Checks the listing, creation, saving and removal of matter codes by MatterCodeManager under the
 * 'S' configuration, and the same operations in their ScriptManager forms under 'R'.
 */
package com.raltarel.workstation.mattercode;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.scripting.ScriptManager;

import org.junit.jupiter.api.Test;

class MatterCodeManagerTest {

	@Test
	void listCreateSaveAndRemove() throws Exception {
		MatterCodeManager mm = StandIn.start('S').createSession().getQWinFactory().getMatterCodeManager();
		Matter[] codes = mm.getMatterCodes();
		assertEquals(2, codes.length);
		assertEquals("Deposit", codes[1].getName());
		assertEquals(7, codes[1].getId());
		assertEquals(10, codes[1].getTime());

		// createMatter adds the record at once: it gets id 8 and is already listed third under a
		// default name before any save.
		Matter m = mm.createMatter();
		assertEquals(8, m.getId());
		assertEquals("Matter 3", mm.getMatterCodes()[2].getName());
		m.setName("Pension");
		m.setTime(15);
		mm.save(m, false);
		assertEquals("Pension", mm.getMatterCodes()[2].getName());
		assertEquals(15, mm.getMatterCodes()[2].getTime());

		Matter dup = mm.createMatter();
		dup.setId(3);
		// An id that is already taken makes save throw MattercodeIdAlreadyExistsException.
		assertThrows(MattercodeIdAlreadyExistsException.class, () -> mm.save(dup, false));

		// The int form takes a list index: removing index 0 leaves Deposit first; the object form
		// then removes the third entry.
		mm.removeMatter(0);
		codes = mm.getMatterCodes();
		assertEquals(3, codes.length);
		assertEquals("Deposit", codes[0].getName());
		mm.removeMatter(codes[2]);
		assertEquals(2, mm.getMatterCodes().length);
	}

	@Test
	void scriptManagerForms() throws Exception {
		QWinFactory qf = StandIn.start('R').createSession().getQWinFactory();
		MatterCodeManager mm = qf.getMatterCodeManager();
		ScriptManager sm = qf.getScriptManager();
		assertEquals("Loan", mm.getMatterCodes(sm)[0].getName());
		Matter m = mm.createMatter(sm);
		m.setName("Tax");
		mm.save(sm, m, false);
		assertEquals("Tax", mm.getMatterCodes(sm)[2].getName());
		// Removes the first entry by object, then the new first entry by index, which leaves only
		// the Tax entry.
		mm.removeMatter(sm, mm.getMatterCodes(sm)[0]);
		mm.removeMatter(sm, 0);
		Matter[] left = mm.getMatterCodes(sm);
		assertEquals(1, left.length);
		assertEquals("Tax", left[0].getName());
	}
}
