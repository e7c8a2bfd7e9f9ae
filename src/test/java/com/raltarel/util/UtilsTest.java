/*
 * Runs each system-command helper in Utils over the Connection of a session from the 'S'
 * configuration and expects all of them to succeed, except an unknown EXE command. Also checks
 * arrayToString and two Configuration lookups.
 */
package com.raltarel.util;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.Configuration;
import com.raltarel.StandIn;
import com.raltarel.network.Connection;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void systemOperations() throws Exception {
		Connection c = StandIn.start('S').createSession().getConnection();
		assertTrue(Utils.presetButton(c, 1, 100, 50));
		assertTrue(Utils.runLedTest(c, 5));
		assertTrue(Utils.runIdTest(c, 5));
		assertTrue(Utils.uploadFont(c));
		assertTrue(Utils.testNewDay(c));
		assertTrue(Utils.resetSystem(c));
		assertTrue(Utils.restartSystem(c));
		assertTrue(Utils.exitSystem(c));
		assertFalse(Utils.runEXECommand(c, "NOSUCH"));
		assertEquals("2,3,4", Utils.arrayToString(new int[] {2, 3, 4}));
	}

	@Test
	void apiConfiguration() {
		assertEquals("java:comp/env/jdbc/staff", Configuration.getInstance().getProperty("database.jndiPath"));
		// A missing key gives null rather than an exception.
		assertNull(Configuration.getInstance().getProperty("no.such.key"));
	}
}
