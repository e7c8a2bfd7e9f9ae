/*
 * Reads the printer names and the starting ID code from a version R server's settings, and checks
 * that the ID code and code page setters read back.
 */
package com.raltarel.hardware.printer;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;

import org.junit.jupiter.api.Test;

class PrinterManagerTest {

	@Test
	void printerSettings() throws Exception {
		PrinterManager pm = new PrinterManager(StandIn.start('R').createSession().getQWinFactory().getSettingsManager());
		assertArrayEquals(new String[] {"Main", "Side"}, pm.getPrinters());
		assertEquals(100, pm.getStartingIdCode());
		pm.setStartingIdCode(200);
		assertEquals(200, pm.getStartingIdCode());
		pm.setCodePage(1252);
		assertEquals(1252, pm.getCodePage());
	}
}
