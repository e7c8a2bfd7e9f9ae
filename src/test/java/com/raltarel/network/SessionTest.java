/*
 * Exercises the network layer against a server launched by StandIn, whose char argument ('Q', 'R'
 * or 'S') picks which version the server reports and how sessions behave. Most tests get a
 * SessionFactory from StandIn.start, open sessions through it, and check session fields, user
 * rights or raw command answers. One test runs SessionFactory.main against a StandInServer on port
 * 500. The last test drives an STAConnection directly with a state listener attached.
 */
package com.raltarel.network;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;
import com.raltarel.connection.CommandException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class SessionTest {

	@Test
	void openSessionOnVersionS() throws Exception {
		SessionFactory sf = StandIn.start('S');
		Session s = sf.createSession();
		// On version S the session ID is six digits, and a session opened with no slot takes slot
		// 3.
		assertTrue(s.getSessionID().matches("\\d{6}"));
		assertEquals(3, s.getSlot());
		// Slot bits are zero-based, so slot 3 sets index 2 and slot 5 sets index 4.
		assertTrue(s.getSlotBits()[2]);
		assertFalse(s.getSlotBits()[4]);
		Session s5 = sf.createSession(5);
		assertTrue(s5.getSlotBits()[4]);
		assertNotNull(s5.getQWinFactory());
		assertEquals("Y 55.01s stand-in", s5.getConnection().getVersion());
		sf.close();
	}

	@Test
	void openSessionOnVersionR() throws Exception {
		SessionFactory sf = StandIn.start('R');
		Session s = sf.createSession(4);
		// Version R gives IDs starting with SS and keeps the requested slot, but has neither slot
		// bits nor a login policy.
		assertTrue(s.getSessionID().startsWith("SS"));
		assertEquals(4, s.getSlot());
		assertNull(s.getSlotBits());
		assertNull(sf.getLoginPolicy());
		assertEquals("Y 55.01r stand-in", s.getConnection().getVersion());
	}

	@Test
	void loginGivesTheUsersRights() throws Exception {
		SessionFactory sf = StandIn.start('S');
		Session admin = sf.createSession("admin", "secret");
		assertEquals("admin", admin.getUser().getUsername());
		assertTrue(admin.getUser().hasPolicy("ADMIN"));
		Session clerk = sf.createSession("clerk", "clerk", 2);
		assertFalse(clerk.getUser().hasPolicy("ADMIN"));
		assertTrue(clerk.getUser().getPolicy("QUEUE").isEnabled());
		assertEquals(3, clerk.getUser().getPolycies().size());
		// A wrong password and an unknown user both throw LoginException, but with different error
		// codes.
		LoginException wrong = assertThrows(LoginException.class, () -> sf.createSession("admin", "nope"));
		assertEquals(LoginException.PSW_ERR_INV_PASSWORD, wrong.getErrorCode());
		LoginException unknown = assertThrows(LoginException.class, () -> sf.createSession("nobody", "x"));
		assertEquals(LoginException.PSW_ERR_INV_USER, unknown.getErrorCode());
	}

	@Test
	void loginThroughAnAuthenticator() throws Exception {
		SessionFactory sf = StandIn.start('S');
		// The lambda is called to supply the Login, and slot 6 sets slot bit index 5.
		Session s = sf.createSession(() -> new Login("clerk", "clerk"), 6);
		assertEquals("clerk", s.getUser().getUsername());
		assertTrue(s.getSlotBits()[5]);
		assertThrows(LoginException.class, () -> sf.createSession(() -> new Login("clerk", "bad")));
		// On version R an authenticated session still keeps the requested slot, 9.
		assertEquals(9, StandIn.start('R').createSession(() -> new Login("clerk", "clerk"), 9).getSlot());
	}

	@Test
	void loginPolicy() throws Exception {
		LoginPolicy p = StandIn.start('S').getLoginPolicy();
		assertTrue(p.isUsernameRequired());
		assertTrue(p.isPasswordRequired());
		assertFalse(p.isUsernameListingAllowed());
	}

	@Test
	void hijackAnExistingSession() throws Exception {
		SessionFactory sf = StandIn.start('S');
		Session s = sf.createSession("admin", "secret");
		// Hijacking by session ID gives a session with the original user's rights that can still
		// run commands.
		Session h = sf.hijackSession(s.getSessionID());
		assertTrue(h.getUser().hasPolicy("STAFF"));
		assertEquals("Y", h.getConnection().getStringCommandAnswer("SESSION UPDATE 60"));
	}

	@Test
	void closedSessionsAreGoneFromTheServer() throws Exception {
		SessionFactory sf = StandIn.start('S');
		Session a = sf.createSession("admin", "secret");
		Session b = sf.createSession();
		// Closing by Session and closing by ID both end the session on the server, which then
		// answers N Invalid session.
		sf.closeSession(a);
		assertNull(sf.getSession(a.getSessionID()));
		assertEquals("N Invalid session", a.getConnection().getStringCommandAnswer("SETG LOGIN MAX 50000"));
		sf.closeSession(b.getSessionID());
		assertEquals("N Invalid session", b.getConnection().getStringCommandAnswer("SETG LOGIN MAX 50000"));
		Session c = sf.createSession();
		// Closing the factory also ends session c, so a new factory on the same port that hijacks
		// its ID gets the same refusal.
		sf.close();
		Session again = StandIn.configure('S', StandIn.port).hijackSession(c.getSessionID());
		assertEquals("N Invalid session", again.getConnection().getStringCommandAnswer("SETG LOGIN MAX 50000"));
	}

	@Test
	void rawCommandsAndServerVersion() throws Exception {
		SessionFactory sf = StandIn.start('R');
		Connection c = sf.createSession().getConnection();
		// getStringCommandAnswer drops the trailing NUL that getCommandAnswer keeps in the raw
		// bytes.
		assertEquals("3", c.getStringCommandAnswer("SETG LOGIN MAX 50000"));
		byte[] raw = c.getCommandAnswer("SETG GROUP NAME1 50000");
		assertEquals("Cashier\0", new String(raw));
		assertEquals("127.0.0.1", sf.getHostAddress());
		assertThrows(CommandException.class, () -> {
			// The wait is cut to 300 so that connecting to port 1 fails quickly. It is restored in
			// finally because the field is static and would otherwise affect later tests.
			CoreConnection.MAX_RECEIVE_WAIT = 300;
			try {
				new Connection(new CoreConnection("localhost", 1), new DefaultCommandFilter()).getVersion();
			} finally {
				CoreConnection.MAX_RECEIVE_WAIT = 30000;
			}
		});
	}

	@Test
	void mainTalksToTheServerOnPort500() throws Exception {
		Properties conf = new Properties();
		conf.setProperty("port", "500");
		conf.setProperty("tcpevents", "0");
		StandInServer server = new StandInServer(conf);
		server.start();
		// clear runs before and after main, so main builds its own factory for port 500 and leaves
		// none behind.
		SessionFactory.clear();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// main prints the server version to System.out, which is captured here and restored in
		// finally.
		System.setOut(new PrintStream(buf));
		try {
			SessionFactory.main(new String[0]);
		} finally {
			System.setOut(out);
			server.stop();
			SessionFactory.clear();
		}
		assertEquals("Y 55.01s stand-in", buf.toString().trim());
	}

	@Test
	void plainDirectConnectionWithListeners() throws Exception {
		StandIn.start('Q');
		STAConnection c = new STAConnection();
		StringBuilder events = new StringBuilder();
		c.addConnectionStateListener(new ConnectionStateListener() {
			public void ConnectionClosed() {
				events.append("closed ");
			}
			public void ConnectionOpened() {
				events.append("opened ");
			}
		});
		c.connect("localhost", StandIn.port);
		assertEquals("Anna\0", new String(c.getCommandAnswer("SETG LOGIN NAME1 50000".getBytes())));
		// A direct STAConnection takes the command as bytes and returns the raw answer, with |
		// between list entries and a closing NUL.
		assertEquals("Bob|Carl|\0", new String(c.getCommandAnswer("SET GETLKEY LOGIN NAME 2 3 10000".getBytes())));
		c.close();
		// The listener sees opened on connect and closed on close, in that order.
		assertEquals("opened closed ", events.toString());
	}
}
