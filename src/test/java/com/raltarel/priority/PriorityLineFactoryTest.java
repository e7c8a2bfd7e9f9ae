/*
 * Checks that PriorityLineFactory turns an ini string into the matching Line subclass and that
 * getIniString writes the line back; an unknown type is kept as an UnsupportedLine.
 */
package com.raltarel.priority;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PriorityLineFactoryTest {

	private final PriorityLineFactory factory = PriorityLineFactory.getInstance();

	@Test
	void createsEachLineTypeAndWritesItBack() {
		Type10Line l10 = (Type10Line)factory.createLine(1, "10,0,0,2,3,4");
		assertEquals(2, l10.getCategory());
		assertEquals(3, l10.getFirstButton());
		assertEquals(4, l10.getLastButton());
		assertEquals("10,0,0,2,3,4", l10.getIniString());

		// The leading 2 does not change the type: 213 still yields a Type13Line, and 114 below
		// reports type 14.
		Type13Line l13 = (Type13Line)factory.createLine(2, "213,0,3,2,2,2,5,1,4");
		assertEquals(Type13Line.ESTIMATED_WAITING_TIME, l13.getBasedOn());
		ButtonMapping[] maps = l13.getButtonMappings();
		assertEquals(2, maps.length);
		assertEquals(1, maps[0].getLevel());
		assertEquals(4, maps[0].getButton());
		// The level/button pairs (2,5) and (1,4) are written back sorted by level.
		assertEquals("213,0,3,2,2,1,4,2,5", l13.getIniString());

		Line l14 = factory.createLine(3, "114,0,0,1,1,1,2");
		assertTrue(l14 instanceof Type14Line);
		assertEquals(14, l14.getType());
		assertEquals("114,0,0,1,1,1,2", l14.getIniString());

		Line l18 = factory.createLine(4, "18,0,0,0,0");
		assertTrue(l18 instanceof Type18Line);
		assertEquals(4, l18.getLineNumber());

		Line other = factory.createLine(5, "7,1,2");
		assertTrue(other instanceof UnsupportedLine);
		assertEquals(7, ((UnsupportedLine)other).getOrginType());
		assertEquals("7,1,2", other.getIniString());
	}

	@Test
	void shortType10LineIsPaddedToSixFields() {
		// Missing fields are filled with zeros up to six.
		assertEquals("10,0,0,0,0,0", factory.createLine(1, "10,0").getIniString());
	}
}
