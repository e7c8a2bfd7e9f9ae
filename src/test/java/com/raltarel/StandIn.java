package com.raltarel;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.customer.Customer;
import com.raltarel.customer.CustomerManager;
import com.raltarel.staff.StaffMember;
import com.raltarel.staff.StaffMemberManager;
import com.raltarel.network.Connection;
import com.raltarel.network.SessionFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Starts a fresh stand-in server (stubs/) on a free port and points SessionFactory at it, as a
 * caller configures it.
 */
public class StandIn {

	public static StandInServer server;
	public static int port;
	private static int instances;

	/** Settings of the stand-in may be given as "key=value". */
	public static SessionFactory start(char version, String... settings) throws Exception {
		Properties conf = new Properties();
		conf.setProperty("port", "0");
		conf.setProperty("version", String.valueOf(version));
		conf.setProperty("dbname", "test" + ++instances);
		conf.setProperty("files", copyOfFiles().toString());
		conf.setProperty("tcpevents", "0");
		for (String s : settings)
			conf.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		server = new StandInServer(conf);
		port = server.start();
		return configure(version, port);
	}

	public static SessionFactory configure(char version, int port) throws Exception {
		SessionFactory.clear();
		Properties p = new Properties();
		p.setProperty("host", "localhost");
		p.setProperty("port", String.valueOf(port));
		p.setProperty("version", String.valueOf(version));
		p.setProperty("encryption", String.valueOf(version == 'S'));
		SessionFactory.setProperties(p);
		return SessionFactory.getInstance();
	}

	/** The stand-in's files (stubs/data/files) copied to a new folder, so tests may change them. */
	static Path copyOfFiles() throws IOException {
		Path from = Paths.get("stubs/data/files");
		Path to = Files.createTempDirectory("standin-files");
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>)all::iterator)
				if (!p.equals(from))
					Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
		return to;
	}

	/** Takes a ticket at a button of the stand-in's simulated dispenser; gives its number. */
	public static int ticket(QWinFactory qf, int button, String name) throws Exception {
		String answer = ((Connection)qf.getConnection()).getStringCommandAnswer("TICKET " + button + " " + name);
		return Integer.parseInt(answer.split(" ")[1]);
	}

	/** A staff member saved through the library. */
	public static StaffMember staff(QWinFactory qf, String name) throws Exception {
		StaffMemberManager sm = qf.getStaffMemberManager();
		StaffMember m = sm.createStaffMember();
		m.setName(name);
		sm.saveStaffMember(m);
		return m;
	}

	/** A customer saved through the library. */
	public static Customer customer(QWinFactory qf, String name) throws Exception {
		CustomerManager cm = qf.getCustomerManager();
		Customer c = cm.createCustomer();
		c.setName(name);
		cm.saveCustomer(c);
		return c;
	}
}
