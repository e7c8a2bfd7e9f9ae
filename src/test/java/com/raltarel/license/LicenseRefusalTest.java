/*
 * Builds a LicenseHandler over a new server's connection and checks, job by job, that refusals
 * surface as LicenseException, empty strings, false or an empty array. The last test puts two keys
 * into a keeper before the handler is made and expects the key file to be empty afterwards.
 */
package com.raltarel.license;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;
import com.raltarel.connection.Connection;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The stand-in's licence service refuses everything; each job ends in the library's refusal. */
class LicenseRefusalTest {

	/**
	 * Kept in a field so stop() can shut down whichever handler the test made.
	 */
	private LicenseHandler handler;

	private LicenseHandler handler(char version) throws Exception {
		Connection c = StandIn.start(version).createSession().getConnection();
		handler = new LicenseHandler(new LicenseDataTransporter(c), new LicKeeperAdapter());
		return handler;
	}

	@AfterEach
	void stop() {
		handler.stop();
		// Deleting the key file keeps keys from one test out of the next.
		new File("licKeys").delete();
	}

	@Test
	void applicationAccountsAreRefused() throws Exception {
		LicenseHandler h = handler('S');
		assertThrows(LicenseException.class, () -> h.openApplicationAccount(1));
		assertThrows(LicenseException.class, () -> h.getUsersByAccount("ACC1"));
		assertThrows(LicenseException.class, () -> h.getUsedUsersByAccount("ACC1"));
		assertThrows(LicenseException.class, () -> h.getOptionsByAccount("ACC1"));
		assertThrows(LicenseException.class, () -> h.getAvailabeSlotsByApp(1));
		// Closing an account is expected not to throw, though opening one fails.
		h.closeApplicationAccount("ACC1");
	}

	@Test
	void versionRServerHasNoFreeSlots() throws Exception {
		// A version R server gives an empty slot array rather than a LicenseException.
		assertEquals(0, handler('R').getAvailabeSlotsByApp(1).length);
	}

	@Test
	void clientAccountsAreRefused() throws Exception {
		LicenseHandler h = handler('S');
		assertThrows(LicenseException.class, () -> h.openClientAccount());
		ClientLicense lic = new ClientLicense();
		lic.setAccount("ACC2");
		assertThrows(LicenseException.class, () -> h.getClientOptions(lic));
		assertThrows(LicenseException.class, () -> h.closeClientAccount(lic));
		assertFalse(h.isValid(lic));
	}

	@Test
	void identityNumbersAreNotGiven() throws Exception {
		LicenseHandler h = handler('S');
		assertEquals("", h.getInterfaceNumber());
		assertEquals("", h.getSerialNumber());
		assertEquals("", h.getPID());
		// The version comes back in lower case for a server of version S.
		assertEquals('s', h.getQWinVersion());
	}

	@Test
	void keysLeftByACrashAreReadBackAndClosed() throws Exception {
		LicKeeperAdapter keeper = new LicKeeperAdapter();
		keeper.putLicenseKey("ACC7".getBytes());
		keeper.putLicenseKey("ACC8".getBytes());
		Connection c = StandIn.start('S').createSession().getConnection();
		handler = new LicenseHandler(new LicenseDataTransporter(c), keeper);
		assertEquals(0, new File("licKeys").length());
	}
}
