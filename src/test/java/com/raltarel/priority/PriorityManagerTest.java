/*
 * Reads the three priority levels from an S-version server, then edits the first level's program
 * and line list through Priority.
 */
package com.raltarel.priority;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;

import java.util.List;

import org.junit.jupiter.api.Test;

class PriorityManagerTest {

	@Test
	void priorityLevelsAndTheirLines() throws Exception {
		Priority[] ps = StandIn.start('S').createSession().getQWinFactory().getPriorityManager().getPriorities();
		assertEquals(3, ps.length);
		assertEquals("VIP", ps[1].getPriorityName());
		assertEquals(2, ps[1].getPriorityId());
		assertEquals("Priority 3", ps[2].getPriorityName());

		Priority p = ps[0];
		assertEquals("A=1\r\nB=2", p.getPriorityProgram());
		p.setPriorityProgram("A=3\r\nB=4");
		assertEquals("A=3\r\nB=4", p.getPriorityProgram());

		List lines = p.getLines();
		assertEquals(3, lines.size());
		Type13Line l1 = (Type13Line)lines.get(0);
		assertEquals(2, l1.getButtonMappings().length);
		Type10Line l2 = (Type10Line)lines.get(1);
		l2.setCategory(3);
		// storeLine writes the changed line back, so a fresh getLines shows category 3.
		p.storeLine(l2);
		assertEquals(3, ((Type10Line)p.getLines().get(1)).getCategory());

		// A new line takes the next number, 4, and is type 13 until convertLine replaces it in the
		// list with a Type18Line.
		Line created = p.createLine();
		assertEquals(4, created.getLineNumber());
		assertEquals(13, ((Line)p.getLines().get(3)).getType());
		Line converted = p.convertLine(created, 18);
		assertTrue(p.getLines().get(3) instanceof Type18Line);
		assertEquals(18, converted.getType());

		p.removeLine(1);
		lines = p.getLines();
		assertEquals(3, lines.size());
		assertTrue(lines.get(0) instanceof Type10Line);
		p.removeLine((Line)lines.get(2));
		assertEquals(2, p.getLines().size());
		assertTrue(p.getLines().get(1) instanceof Type18Line);
	}
}
