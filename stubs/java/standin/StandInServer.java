package standin;

import com.raltarel.license.LicenseDataTransporter;
import com.raltarel.network.r.ConnectionFilter;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

/**
 * STAND-IN for the queue-management server, which can't be had: a small working replacement
 * written from what the library sends and parses. It is not the real server.
 *
 * Settings (arguments key=value, or system properties standin.key): port (500), version (S, Q
 * or R), data (stubs/data), files (data/files, served as drive C:), dbname (standin), sqlport (the port that serves the database as
 * jdbc:h2:tcp://localhost:sqlport/mem:dbname; not served when missing), udpevents (host:port
 * that event datagrams go to, localhost:501), tcpevents (port of the TCP event clients, 502).
 */
public class StandInServer {

	/** Answer to every LOCK command: the licence service always refuses. */
	private static final byte[] LOCK_REFUSAL;
	static {
		byte[] p = new byte[16];
		p[4] = 'N';
		byte[] enc = LicenseDataTransporter.host_crypto_encrypt(p);
		LOCK_REFUSAL = new byte[enc.length + 1];
		System.arraycopy(enc, 0, LOCK_REFUSAL, 1, enc.length);
	}

	final Properties conf;
	final char version;
	final File data;
	public final Ini settings;
	final Ini users;
	final Map<String, Session> sessions = new HashMap<>();
	/** The functions scripts call, by name. */
	final Map<String, Function<List<Object>, Object>> functions = new HashMap<>();
	/** The server's global script array (ARRAY, SETARRAY). */
	final Map<Long, Object> array = new HashMap<>();
	public final Queues queues;
	public final Database database;
	final Files files;
	public final Events events;
	final ScriptEngine scripts = new ScriptEngine(new ScriptEngine.Functions() {
		public Object call(String name, List<Object> args) {
			Function<List<Object>, Object> f = functions.get(name);
			if (f == null)
				throw new IllegalArgumentException("unknown function " + name);
			return f.apply(args);
		}

		public boolean has(String name) {
			return functions.containsKey(name);
		}
	});
	private final Random random = new Random();
	private final Set<String> learning = new HashSet<>();
	private final Map<String, String> transmitters = new HashMap<>();
	private ServerSocket serverSocket;

	/** What one request is sent on: its socket, and its session id under version S. */
	static class Client {
		String sid = "";
		/** The FNEXT cursor of each session on this connection. */
		final Map<String, Deque<File>> cursors = new HashMap<>();
	}

	static class Session {
		int slot;
		String user;
	}

	public StandInServer(Properties conf) throws IOException {
		this.conf = conf;
		this.version = conf.getProperty("version", "S").toUpperCase().charAt(0);
		this.data = new File(conf.getProperty("data", "stubs/data"));
		this.settings = Ini.load(new File(data, "settings.ini"));
		this.users = Ini.load(new File(data, "users.ini"));
		settingsFunctions();
		queues = new Queues(this);
		events = new Events(conf.getProperty("udpevents", "localhost:501"),
			Integer.parseInt(conf.getProperty("tcpevents", "502")));
		files = new Files(new File(conf.getProperty("files", new File(data, "files").getPath())));
		try {
			database = new Database(conf.getProperty("dbname", "standin"));
			if (conf.getProperty("sqlport") != null)
				database.serve(Integer.parseInt(conf.getProperty("sqlport")));
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** Binds the port (0 = any free one), serves in the background and returns the port. */
	public int start() throws IOException {
		serverSocket = new ServerSocket(Integer.parseInt(conf.getProperty("port", "500")));
		Thread t = new Thread("stand-in accept") {
			public void run() {
				try {
					while (true) {
						final Socket s = serverSocket.accept();
						new Thread("stand-in client") {
							public void run() {
								serve(s);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException, SQLException {
		serverSocket.close();
		database.stop();
		events.stop();
	}

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		for (String key : new String[] {"port", "version", "data", "files", "dbname", "sqlport", "udpevents",
			"tcpevents"}) {
			String v = System.getProperty("standin." + key);
			if (v != null)
				p.setProperty(key, v);
		}
		for (String a : args) {
			int eq = a.indexOf('=');
			p.setProperty(a.substring(0, eq), a.substring(eq + 1));
		}
		StandInServer server = new StandInServer(p);
		int port = server.start();
		System.out.println("Stand-in server (version " + server.version + ") listening on port " + port);
		Thread.currentThread().join();
	}

	/** Reads frames ("&&" id "&" length "&&" body) and answers each under its package id. */
	void serve(Socket s) {
		Client client = new Client();
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] header = new byte[13];
			while (true) {
				in.readFully(header);
				String h = new String(header, StandardCharsets.ISO_8859_1);
				String id = h.substring(2, 5);
				byte[] body = new byte[Integer.parseInt(h.substring(6, 11))];
				in.readFully(body);
				byte[] answer = handle(client, body);
				byte[] frame = new byte[13 + answer.length];
				System.arraycopy(("&&" + id + "&" + String.format("%05d", answer.length) + "&&")
					.getBytes(StandardCharsets.ISO_8859_1), 0, frame, 0, 13);
				System.arraycopy(answer, 0, frame, 13, answer.length);
				out.write(frame);
				out.flush();
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Under version S the body is a session id and the encrypted command after one space. */
	byte[] handle(Client client, byte[] body) {
		if (version != 'S')
			return dispatch(client, body);
		client.sid = new String(body, 0, 6, StandardCharsets.ISO_8859_1);
		byte[] plain = ConnectionFilter.getInstance().decrypt(Arrays.copyOfRange(body, 6, body.length));
		byte[] answer = dispatch(client, Arrays.copyOfRange(plain, 1, plain.length));
		return ConnectionFilter.getInstance().crypt(answer);
	}

	/** Text answer: the text and one zero byte. */
	static byte[] text(String s) {
		return text(s, StandardCharsets.ISO_8859_1);
	}

	static byte[] text(String s, Charset charset) {
		byte[] t = s.getBytes(charset);
		return Arrays.copyOf(t, t.length + 1);
	}

	byte[] dispatch(Client client, byte[] cmd) {
		String line = new String(cmd, StandardCharsets.ISO_8859_1);
		String word = line.split(" ", 2)[0];
		if (word.equals("LIC"))
			return new byte[] {0, 'N', ' '};
		if (word.equals("LOCK"))
			return LOCK_REFUSAL.clone();
		synchronized (this) {
			if (version == 'S' && !word.equals("SESSION") && !word.equals("GV")
				&& !sessions.containsKey(client.sid))
				return text("N Invalid session");
			try {
				return command(client, word, line, cmd);
			} catch (RuntimeException e) {
				return text("N " + e);
			}
		}
	}

	byte[] command(Client client, String word, String line, byte[] cmd) {
		String[] w = line.split(" ");
		if (word.equals("SESSION"))
			return text(session(client, w, line));
		if (word.equals("GV"))
			return text("Y 55.01" + Character.toLowerCase(version) + " stand-in");
		if (word.equals("SETG"))
			return text(settings.get(w[1], w[2]));
		if (word.equals("SETS")) {
			int key = line.indexOf(' ', 5);
			int value = line.indexOf(' ', key + 1);
			settings.put(w[1], w[2], value < 0 ? "" : line.substring(value + 1));
			return text("Y");
		}
		if (word.equals("SET")) {
			if (w[1].equals("GETVALUE"))
				return text(settings.get(w[2], w[3]));
			if (w[1].equals("GETLKEY") || w[1].equals("GETLISTKEY"))
				return text(list(w[2], w[3], Integer.parseInt(w[4]), Integer.parseInt(w[5]),
					Integer.parseInt(w[6])));
		}
		if (word.equals("MAKE"))
			return text(scripts.make(line.length() > 5 ? line.substring(5) : ""));
		if (word.equals("RUN"))
			return text(w.length > 1 && w[1].matches("\\d+") ? scripts.run(Integer.parseInt(w[1])) : "Error");
		if (word.equals("KILL"))
			return text(w.length > 1 && w[1].matches("\\d+") && scripts.kill(Integer.parseInt(w[1])) ? "Y" : "N");
		if (word.equals("EXE"))
			return text(exe(w));
		if (word.equals("WORK"))
			return text(queues.work(w, line));
		if (word.equals("FILE")) {
			try {
				return files.command(client.cursors.computeIfAbsent(client.sid, k -> new ArrayDeque<>()), line, cmd);
			} catch (IOException e) {
				return text("N " + e.getMessage());
			}
		}
		if (word.equals("SQL")) // the library writes and reads SQL text in the platform's charset
			return text(database.execute(new String(cmd, Charset.defaultCharset()).split(" ", 5)[4]),
				Charset.defaultCharset());
		if (word.equals("APPOINT"))
			return text(appoint(w));
		if (word.equals("TICKET")) {
			String[] t = line.split(" ", 3);
			return text(queues.issue(Long.parseLong(t[1]), t.length > 2 ? t[2] : ""));
		}
		if (word.equals("WLT"))
			return text(wireless(w[1], w[2]));
		if (word.equals("FONT") && w[1].equals("UPLOAD"))
			return text("Y");
		return text("N Unknown command");
	}

	static String s(List<Object> args, int i) {
		return ScriptEngine.str(args.get(i));
	}

	static long n(List<Object> args, int i) {
		return ScriptEngine.num(args.get(i));
	}

	void fn(String name, Function<List<Object>, Object> f) {
		functions.put(name, f);
	}

	/** A function that reads key+n of a namespace, e.g. BUTTON_NAME(2) is BUTTON NAME2. */
	void listed(String name, String ns, String key) {
		fn(name, a -> settings.get(ns, key + n(a, 0)));
	}

	long count(String ns) {
		return ScriptEngine.num(settings.get(ns, "MAX"));
	}

	/** The script functions over the settings, the array and the clock. */
	void settingsFunctions() {
		fn("GS", a -> settings.get(s(a, 0), s(a, 1)).isEmpty() ? s(a, 2) : settings.get(s(a, 0), s(a, 1)));
		fn("INI_GET_SECTION", a -> {
			StringBuilder b = new StringBuilder("[" + s(a, 0) + "]\r\n");
			for (Map.Entry<String, String> e : settings.section(s(a, 0)).entrySet())
				b.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
			return b.toString();
		});
		fn("INI_GET_MAX_SETTINGS", a -> {
			long max = 0;
			String key = s(a, 1).toUpperCase();
			for (Map.Entry<String, String> e : settings.section(s(a, 0)).entrySet())
				if (e.getKey().matches(key + "\\d+") && !e.getValue().isEmpty())
					max = Math.max(max, Long.parseLong(e.getKey().substring(key.length())));
			return max;
		});
		fn("MAX_GROUPS", a -> count("GROUP"));
		fn("MAX_BUTTONS", a -> count("BUTTON"));
		fn("MAX_COUNTERS", a -> count("COUNTER"));
		listed("BUTTON_NAME", "BUTTON", "NAME");
		listed("BUTTON_LETTER", "BUTTON", "LETTER");
		listed("GROUP_NAME", "GROUP", "NAME");
		listed("GROUP_LETTER", "GROUP", "LETTER");
		listed("LOGIN_NAME", "LOGIN", "NAME");
		listed("PRINTER_NAME", "PRINTER", "NAME");
		listed("REPORT_NAME", "REPORT", "NAME");
		fn("PRIORITY_NAME", a -> settings.get("PRIORITY_" + n(a, 0), "NAME"));
		fn("MATTER_NAME", a -> {
			String[] ids = settings.get("MATTER", "ID").split(",");
			for (int i = 0; i < ids.length; i++)
				if (ids[i].trim().equals(String.valueOf(n(a, 0))))
					return settings.get("MATTER", "NAME" + (i + 1));
			return "";
		});
		fn("ARRAY", a -> array.getOrDefault(n(a, 0), ""));
		fn("SETARRAY", a -> {
			array.put(n(a, 0), a.get(1));
			return "";
		});
		fn("TIME_NO", a -> (long)(LocalTime.now().toSecondOfDay() / 2));
		fn("PRINT_TIME_SEC", a -> {
			long t = n(a, 0) * 2;
			return String.format("%02d:%02d:%02d", t / 3600 % 24, t / 60 % 60, t % 60);
		});
		fn("LEN", a -> "");
		fn("SKIP", a -> "");
	}

	/**
	 * APPOINT ... MAKE books an appointment, APPOINT ... DEL cancels one; either sends an
	 * appointment event (type 11, unit 1): status (2 created, 3 deleted), id at token 3, staff
	 * at 7, customer at 9, days since 1988-12-31 at 10, time of day in 2-second units at 11 and
	 * length in minutes at 12.
	 */
	String appoint(String[] w) {
		String[] d = w[1].split("/");
		LocalDate day = LocalDate.of(2000 + Integer.parseInt(d[2]), Integer.parseInt(d[1]), Integer.parseInt(d[0]));
		String[] t = w[4].split(":");
		LocalTime time = LocalTime.of(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
		try {
			int[] done = database.appoint(w, day, time);
			if (done == null)
				return "N No such appointment";
			long days = ChronoUnit.DAYS.between(LocalDate.of(1988, 12, 31), day);
			int ticks = time.toSecondOfDay() / 2;
			events.send(11, 1, (w[2].equals("MAKE") ? 2 : 3) + " 0 0 " + done[0] + " 0 0 0 " + w[3] + " 0 "
				+ done[1] + " " + days + " " + ticks + " " + w[5] + " 0 0 0");
			return "Y";
		} catch (SQLException e) {
			return "N " + e.getMessage();
		}
	}

	/** Values of key<start>..key<end>, joined with '|'. */
	String list(String ns, String key, int start, int end, int size) {
		StringBuilder b = new StringBuilder();
		for (int i = start; i <= end; i++)
			b.append(settings.get(ns, key + i)).append('|');
		return b.length() > size ? "N buffer too small" : b.toString();
	}

	/**
	 * The wireless receivers: WLT ON port starts learning (no code yet: "N"); WLT SIGN port gives
	 * the code of the transmitter in range of that port (setting WIRELESS TRANSMITTERS), made up
	 * once per transmitter, or "N" while none has signed.
	 */
	String wireless(String op, String port) {
		if (op.equals("ON")) {
			learning.add(port);
			return "N Learning";
		}
		boolean inRange = Arrays.asList(settings.get("WIRELESS", "TRANSMITTERS").split(",")).contains(port);
		if (op.equals("SIGN") && learning.contains(port) && inRange) {
			learning.remove(port);
			return "Y " + port + " " + transmitters.computeIfAbsent(port,
				p -> String.format("%06X", random.nextInt(0x1000000)));
		}
		return "N";
	}

	/** The devices: tests and resets answer as done; nothing is restarting. */
	String exe(String[] w) {
		if (w[1].equals("IN_RESTART"))
			return "N";
		if (w[1].equals("SET_GROUP"))
			queues.presetNumbers(Long.parseLong(w[2]), Long.parseLong(w[3]), Long.parseLong(w[4]));
		if (w[1].equals("RESET") || w[1].equals("NEWDAY"))
			queues.reset(w[1].equals("NEWDAY"));
		if (w[1].equals("SET_GROUP") || w[1].equals("DISPTEST") || w[1].equals("IDTEST")
			|| w[1].equals("QUIT") || w[1].equals("RESTART") || w[1].equals("RESET")
			|| w[1].equals("NEWDAY"))
			return "Y";
		return "N Unknown command";
	}

	String session(Client client, String[] w, String line) {
		Session s = sessions.get(client.sid);
		String sub = w[1];
		if (sub.equals("GET")) {
			String sid;
			do {
				sid = String.format("%06d", random.nextInt(1000000));
			} while (sid.equals("000000") || sessions.containsKey(sid));
			Session n = new Session();
			n.slot = Integer.parseInt(w[2]);
			sessions.put(sid, n);
			char[] flags = new char[128];
			Arrays.fill(flags, '0');
			for (Session o : sessions.values()) {
				int slot = o.slot;
				if (slot >= 1 && slot <= 128)
					flags[slot - 1] = '1';
			}
			String f = new String(flags);
			return "Y " + sid + " " + f.substring(0, 96) + " " + f.substring(96);
		}
		if (s == null)
			return "N Invalid session";
		if (sub.equals("GET_LOGON_POLICY"))
			return "Y " + users.get("POLICY", "LOGON");
		if (sub.equals("LOGON2")) {
			String[] up = line.substring("SESSION LOGON2 ".length()).split("\u0003", 2);
			if (!users.has("USER_" + up[0]))
				return "N Invalid user";
			if (up.length < 2 || !users.get("USER_" + up[0], "PASSWORD").equals(up[1]))
				return "N Invalid password";
			s.user = up[0];
			return "Y Ok";
		}
		if (sub.equals("GET_USER_POLICY"))
			return "Y " + (s.user == null ? "" : users.get("USER_" + s.user, "POLICY"));
		if (sub.equals("LOGOFF"))
			s.user = null;
		else if (sub.equals("CLOSE"))
			sessions.remove(client.sid);
		else if (!sub.equals("UPDATE"))
			return "N Unknown command";
		return "Y";
	}
}
