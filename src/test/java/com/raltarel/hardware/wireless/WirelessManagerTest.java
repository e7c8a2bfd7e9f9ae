/*
 * learn(2, 5000) yields six upper-case hex digits and the same code on a second call, while
 * learn(3, 300) gives null only after at least 300 ms.
 */
package com.raltarel.hardware.wireless;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;
import com.raltarel.network.Connection;

import org.junit.jupiter.api.Test;

class WirelessManagerTest {

	@Test
	void learnATransmitterCode() throws Exception {
		WirelessManager wm = new WirelessManager((Connection)StandIn.start('S').createSession().getConnection());
		String code = wm.learn(2, 5000);
		assertTrue(code.matches("[0-9A-F]{6}"), code);
		assertEquals(code, wm.learn(2, 5000));
		long start = System.currentTimeMillis();
		assertNull(wm.learn(3, 300));
		assertTrue(System.currentTimeMillis() - start >= 300);
	}
}
