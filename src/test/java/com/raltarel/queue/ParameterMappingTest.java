/*
 * Checks that P1 to P30 each map to a long name and back again, and that names outside that table
 * give null.
 */
package com.raltarel.queue;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParameterMappingTest {

	@Test
	void shortAndLongNamesMapBothWays() {
		for (int i = 1; i <= 30; i++) {
			String longName = ParameterMapping.getLongName("P" + i);
			assertNotNull(longName, "P" + i);
			assertEquals("P" + i, ParameterMapping.getShortName(longName));
		}
		assertEquals("ITEM_NUMBER", ParameterMapping.getLongName("P14"));
		assertNull(ParameterMapping.getLongName("P31"));
		assertNull(ParameterMapping.getShortName("ITEM_UNKNOWN"));
	}
}
