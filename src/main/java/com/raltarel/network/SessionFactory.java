/*
 * A process-wide singleton that reads the host, port, encryption flag and server version, opens
 * one CoreConnection, and hands out sessions kept in a map by session id. setProperties must run
 * before the first getInstance, or the constructor loads /connection.properties from the classpath
 * instead; clear and close reset the static state so a new set of properties can take effect. For
 * version S, each session gets its id from a SESSION GET sent over the factory's own connection.
 * It then gets its own Connection whose SessionCommandFilter prefixes that id, and a SessionImpl
 * that may log in, load user policies and run a keep-alive thread. For Q and R, a SimpleSession
 * wraps a DefaultCommandFilter connection under a local "SS" id.
 */
package com.raltarel.network;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.connection.CommandException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Factory for session objects. When implementing integration towards
 * the server let the the application use the factory to create
 * a session object.
 * 
 * To initialize the SessionFactory the application has to input the
 * following properties.<br/><br/>
 * <ul>
 * <li>host - The server host name</li>
 * <li>port - The server port</li>
 * <li>version - For Q version use Q, for R version use R an for S version use S.</li>
 * <li>encryption - true or false</li> 
 * </ul>
 *  
 */
public class SessionFactory {
	/**
	 * Non-null once setProperties has accepted a set; while it is non-null, later setProperties
	 * calls do nothing, so the first accepted set stays in force until clear or close.
	 */
	private static Properties properties;
	private Connection conn;
	private CoreConnection core;
	/**
	 * Created lazily by getInstance and set back to null by clear and close.
	 */
	private static SessionFactory factory;
	/**
	 * Maps session id to Session; createSession and hijackSession add entries and closeSession
	 * removes them.
	 */
	private HashMap sessions = new HashMap();
	private static String host;
	private static int port;
	private static boolean encrypt;
	private static char version;
	/**
	 * Counter for Q and R session ids; it is incremented before use, so the first id is "SS101".
	 */
	private static int simpleSid = 100;
	public static char VERSION_Q = 'Q';
	public static char VERSION_R = 'R';
	public static char VERSION_S = 'S';
	/**
	 * Byte placed between the username and the password in the logon command.
	 */
	public static byte ETX  = 3;

	public String toString() {
		StringBuffer buf = new StringBuffer("SessionFactory: ");
		buf.append("host=").append(host).append(",")
		.append("port=").append(port).append(",")
		.append("version=").append(version).append(",")
		.append("encrypt=").append(encrypt);
		return buf.toString();
	}

	public char getVersion() {
		return version;
	}

	/**
	 * Resets only the static properties and instance; unlike close it neither closes sessions nor
	 * disconnects, and host, port and version keep their values until setProperties runs again.
	 */
	public static void clear() {
		properties= null;
		factory = null;
	}

	/**
	 * Closes all sessions, disconnects and clears the properties object
	 * and the factory instance. When creating the factory again you can
	 * use a new set of properties.
	 */
	public void close() {
		// Iterates over a copy because closeSession removes entries from the map; iterating the
		// map's own view while it changes would throw ConcurrentModificationException.
		Iterator i = new ArrayList(sessions.values()).iterator();
		while (i.hasNext()) {
			Session s = (Session) i.next();
			try {
				// A failure on one session is printed, and the loop goes on to close the rest.
				closeSession(s);
			} catch (CommandException e) {
				e.printStackTrace();
			}
		}
		core.disconnect();
		properties = null;
		factory = null;
	}

	public Session getSession(String sessionId) {
		return (Session) sessions.get(sessionId);
	}

	public String getHostAddress() {
		return core.getHostAddress();
	}

	/**
	 * Checks host, port, encryption and version in that order and throws on the first one that is
	 * missing or malformed; fields assigned before the failure keep their new values, but
	 * properties stays null, so a corrected set can be applied later.
	 */
	public static void setProperties(Properties properties) throws Exception {
		if (SessionFactory.properties == null) {
			if (properties == null) {
				throw new NullPointerException("Properties is null");
			}
			host = properties.getProperty("host");
			if (host == null) {
				throw new Exception("host property is null");
			}
			String p = properties.getProperty("port");
			if (p != null) {
				try {
					port = Integer.parseInt(p);
				} catch (NumberFormatException e) {
					throw new NumberFormatException("port property is not an integer.");
				}
			} else {
				throw new NullPointerException("port property is null!");
			}

			String e = properties.getProperty("encryption");
			if (e == null) {
				throw new NullPointerException("encrypt property is null");
			}
			// Only "true", in any letter case, gives true; any other text, such as "yes", gives
			// false without an error.
			encrypt = Boolean.valueOf(e).booleanValue();

			String v = properties.getProperty("version");
			if (v == null) {
				throw new NullPointerException("version property is null");
			}
			// Only a one-character value can pass: "S" gives 'S', but "SS" gives 0 and a lowercase
			// "s" also fails the check below.
			char vc = v.length() == 1 ? v.charAt(0) : 0;
			if ((vc == VERSION_Q || vc == VERSION_R || vc == VERSION_S)) {
				version = vc;
			} else {
				throw new Exception("property version must be Q, R or S");
			}
			SessionFactory.properties = properties;
		}
	}

	/**
	 * For S this opens a short-lived session on slot 3 only to read the logon policy, then closes
	 * it; substring(2) drops the status letter and the character after it before parsing.
	 */
	public LoginPolicy getLoginPolicy() throws Exception {
		if (getVersion() != VERSION_S) {
			return null; // No policies on Q or R
		}
		String sid = getNewSessionId();
		Connection conn = new Connection(core, new SessionCommandFilter(sid));
		String policy = conn.getStringCommandAnswer("SESSION GET_LOGON_POLICY");
		conn.getStringCommandAnswer("SESSION CLOSE");
		return LoginPolicy.createLoginPolicy(policy.substring(2));
	}

	/**
	 * The classpath file is read only when no properties were set beforehand; if the file is
	 * absent, host and port keep their static defaults (null and 0) when CoreConnection is built.
	 */
	private SessionFactory() throws Exception {
		if (properties == null) {
			InputStream in = getClass().getResourceAsStream("/connection.properties");
			if (in != null) {
				Properties properties = new Properties();
				try {
					properties.load(in);
					setProperties(properties);
				} catch (Exception e) {
					throw new Exception(e);
				}
			}
		}
		core = new CoreConnection(host, port);
		CommandFilter filter;
		// The factory's own connection issues SESSION GET; for S it is filtered with session id
		// "000000".
		if (version == VERSION_S) {
			filter = new SessionCommandFilter("000000");
		} else {
			filter = new DefaultCommandFilter();
		}
		conn = new Connection(core, filter);
	}

	/**
	 * Any failure in the constructor reaches callers as an IllegalStateException with the original
	 * as its cause.
	 */
	public static SessionFactory getInstance() {
		if (factory == null) {
			try {
				factory = new SessionFactory();
			} catch (Exception e) {
				throw new IllegalStateException("Unable to create the session factory", e);
			}
		}
		return factory;
	}

	/**
	 * Version S session; it is also a Thread that keeps the server session alive.
	 */
	class SessionImpl extends Thread implements Session {
		private Connection conn;
		private String sessionID;
		private User user;
		private Object lock = new Object();
		private boolean isValid = true;
		protected boolean isHijacked = false;
		private QWinFactory factory;
		private boolean[] bits;
		private int Slot;
		
		public void setSlotBits(boolean[] bits){
			this.bits = bits;
		}
		public boolean[] getSlotBits(){
			return bits;
		}
		
		public int getSlot(){
			return Slot;
		}

		/**
		 * Waits up to 30 seconds or until invalidate notifies, exits if the session was
		 * invalidated, and otherwise sends "SESSION UPDATE 60"; an interrupt only restarts the
		 * wait, and a CommandException ends the thread.
		 */
		public void run() {
			while (true) {
				try {
					synchronized (lock) {
						lock.wait(30000);
					}
					if (!isValid) {
						break;
					}
					conn.getStringCommandAnswer("SESSION UPDATE 60");
				} catch (InterruptedException e) {
					continue;
				} catch (CommandException e) {
					break;
				}
			}
		}

		/**
		 * The flag is cleared before the notify, so the woken thread sees false and stops instead
		 * of sending one more update.
		 */
		protected void invalidate() {
			isValid = false;
			synchronized (lock) {
				lock.notify();
			}
		}

		/**
		 * After the first two characters, the answer is a "|"-separated list of name=value pairs;
		 * for "Y A=1|B=0" it adds A as on and B as off. Pairs without '=' are skipped, and any
		 * value other than "1" counts as off.
		 */
		private void initPolicy() throws CommandException {
			String userPolicy = conn.getStringCommandAnswer("SESSION GET_USER_POLICY");
			StringTokenizer pToken = new StringTokenizer(userPolicy.substring(2), "|");
			// parse userpolicy String and add it to user.policies.
			while (pToken.hasMoreTokens()) {
				String cp = pToken.nextToken();
				int eqp = cp.indexOf("=");
				if (eqp != -1) {
					String rule = cp.substring(0, eqp);
					String isOn = cp.substring(eqp+1);
					user.addPolicyItem(rule, isOn.equals("1"));
				}
			}
		}

		public boolean isHijacked() {
			return isHijacked;
		}
		
		/**
		 * With isHijacked true, no logon is sent: a User without a username is created and its
		 * policies are loaded, and no keep-alive thread starts. With false, no User is created and
		 * the thread is started.
		 */
		public SessionImpl(Connection conn, String sessionId, int slot, boolean isHijacked) throws CommandException {
			this.conn = conn;
			this.sessionID = sessionId;
			this.isHijacked = isHijacked;
			this.Slot = slot;
			if (isHijacked) {
				user = new User();
				initPolicy();
			}
			factory = new QWinFactory(conn);
			if (!isHijacked) {
				start();
			}
		}
		
		/**
		 * login runs first, so a failed logon throws before the keep-alive thread starts.
		 */
		public SessionImpl(Connection conn, String sessionID, int slot, String username, String password) throws Exception {
			this.conn = conn;
			this.sessionID = sessionID;
			this.Slot = slot;
			login(username, password);
			factory = new QWinFactory(conn);
			start();
		}

		public SessionImpl(Connection conn, String sessionId, int slot) throws CommandException {
			this(conn, sessionId, slot, true);
		}

		/**
		 * Logon is tried only when the policy answer starts with 'Y'.
		 */
		public void login(String username, String password) throws LoginException, CommandException {
			String policy = conn.getStringCommandAnswer("SESSION GET_LOGON_POLICY");
			if (policy.charAt(0) == 'Y') { // possible to login
				String cmdString = "SESSION LOGON2 " + username + "|";
				// The position is counted in bytes, so it stays correct when the username has
				// multibyte characters; for "bob", "SESSION LOGON2 bob|" is 19 bytes and pos is
				// 18, the "|" that ETX replaces.
				int pos = cmdString.getBytes().length-1;
				cmdString = cmdString + password;
				byte[] cmd = cmdString.getBytes();
				cmd[pos] = ETX;
				String loginStatus = conn.getStringCommandAnswer(cmd);
				// "Y Ok, Expiring" is reported as a LoginException even though the server accepted
				// the logon; "Y Ok" and any answer not matched here go on to create the User.
				if (loginStatus.equals("Y Ok, Expiring")) {
					throw new LoginException(LoginException.PSW_RES_OK_EXPERING);
				}else if (loginStatus.equals("N Invalid context")) {
					throw new LoginException(LoginException.PSW_ERR_INV_CONTEXT);
				}else if (loginStatus.equals("N Invalid user")) {
					throw new LoginException(LoginException.PSW_ERR_INV_USER);
				}else if (loginStatus.equals("N Invalid password")) {
					throw new LoginException(LoginException.PSW_ERR_INV_PASSWORD);
				}else if (loginStatus.equals("N Expired")) {
					throw new LoginException(LoginException.PSE_ERR_EXPIRED);
				}else if (loginStatus.equals("N Blocked")) {
					throw new LoginException(LoginException.PSW_ERR_BLOCKED);
				}else if (loginStatus.equals("N Already logged on")) {
					throw new LoginException(LoginException.PSW_ERR_LOGGED_ON);
				}else if (loginStatus.equals("N Invalid Q-Win ver")) {
					throw new LoginException(LoginException.PSW_ERR_INV_VERSION);
				}else if (loginStatus.equals("N Other")) {
					throw new LoginException(LoginException.PSW_ERR_ERROR);
				}else if (loginStatus.equals("Y Ok")) {
					// login ok
				}

				user = new User();
				user.setUsername(username);
				initPolicy();
			} else { // logon not possible
				throw new LoginException(LoginException.GENERAL_ERROR);
			}
		}

		public User getUser() {
			return user;
		}

		public String getSessionID() {
			return sessionID;
		}

		public QWinFactory getQWinFactory() {
			return factory;
		}

		public Connection getConnection() {
			return conn;
		}
	}

	/**
	 * The id is the six bytes after the status letter and the character after it, decoded with the
	 * default charset.
	 */
	private String parseSessionId(byte[] data){
		return new String(data, 2, 6);
	}
	
	/**
	 * Returns the raw answer so that the caller can read both the id and the slot bits from it.
	 */
	private byte[] getNewSessionIdArray(int slot) throws Exception {
		byte[] nsessionId = conn.getCommandAnswer(("SESSION GET "+slot+" ").getBytes());
		if (nsessionId[0] == 'Y') {
			return nsessionId;
		} else {
			throw new Exception("Unable to open session: " + new String(nsessionId));
		}
	}
	
	/**
	 * Copies positions 9 to 104 (96 flags) and 106 to 137 (32 flags) into 128 booleans, skipping
	 * byte 105; a byte counts as set when it is greater than '0'. The answer must be at least 138
	 * bytes long.
	 */
	private static boolean[] getBits(byte[] data){
		boolean[] bits = new boolean[128];
		int index = 0;
		for (int i = 9; i < 105; i++) {
			bits[index++] = data[i] > '0';
		}
		for (int i = 106; i < 138; i++) {
			bits[index++] = data[i] > '0';
		}
		return bits;

	}
	
	/**
	 * The no-argument variant fixes the slot at 3.
	 */
	private String getNewSessionId(int slot) throws Exception {
		byte[] nsessionId = conn.getCommandAnswer(("SESSION GET "+slot+" ").getBytes());
		if (nsessionId[0] == 'Y') {
			return new String(nsessionId, 2, 6);
		} else {
			throw new Exception("Unable to open session: " + new String(nsessionId));
		}
	}

	private String getNewSessionId() throws Exception {
		return getNewSessionId(3);
	}
	
		
	/**
	 * Used for Q and R: it has no logon, no User, no slot bits and no keep-alive thread.
	 */
	class SimpleSession implements Session {
		private Connection conn;
		private String sessionId;
		private QWinFactory factory;
		private int Slot;
		
		   public void login(String username,String password){
		   	   
		   }
		
		public SimpleSession(Connection conn, String sessionId, int slot) {
			this.conn = conn;
			this.sessionId = sessionId;
			this.Slot = slot;
			factory = new QWinFactory(conn);
		}
		
	
		public User getUser() {
			return null;
		}

		public String getSessionID() {
			return sessionId;
		}

		public QWinFactory getQWinFactory() {
			return factory;
		}

		public Connection getConnection() {
			return conn;
		}
		
		public boolean[] getSlotBits(){ return null;}
		
		public int getSlot(){return Slot;}
				
	}
	
	
	
	
	public void closeSession(Session session) throws CommandException {
		closeSession(session.getSessionID());
	}

	/**
	 * For S this stops the keep-alive first, then, unless the session is hijacked, sends LOGOFF
	 * and CLOSE over the session's own connection; the map entry is removed only after both
	 * succeed, so a CommandException leaves it registered. An unknown id is ignored.
	 */
	public void closeSession(String sessionId) throws CommandException {
		Session s = (Session)sessions.get(sessionId);
		if (version == VERSION_S) {
			if (s != null) {
				((SessionImpl)s).invalidate();
				if (!((SessionImpl)s).isHijacked()) {
					s.getConnection().getStringCommandAnswer("SESSION LOGOFF");
					s.getConnection().getStringCommandAnswer("SESSION CLOSE");
				}
				sessions.remove(sessionId);
			}
		} else {
			sessions.remove(sessionId);
		}
	}

	/**
	 * Attaches to an existing server session without SESSION GET or logon; the slot is fixed at 3,
	 * and closing it later sends neither LOGOFF nor CLOSE.
	 */
	public Session hijackSession(String sessionId) throws CommandException {
		Session session = new SessionImpl(new Connection(core, new SessionCommandFilter(sessionId)),
				sessionId, 3);
		sessions.put(session.getSessionID(), session);
		return session;
	}

	public Session createSession() throws Exception {
		return createSession(3);
	}
	
	/**
	 * If building the session fails after an id was obtained, SESSION CLOSE is sent on the new
	 * connection before the error is rethrown, so the server session does not stay open; a session
	 * created here has no User.
	 */
	public Session createSession(int slot) throws Exception {
		Session session=null;
		if (version == VERSION_S) {
			byte[] nsessionid = getNewSessionIdArray(slot);
			String sid = parseSessionId(nsessionid);
			Connection c = new Connection(core,new SessionCommandFilter(sid));
			try {
				session = new SessionImpl(c, sid, slot, false);
				((SessionImpl)session).setSlotBits(getBits(nsessionid));
			} catch(Exception e) {
				if (sid != null) {
					c.getStringCommandAnswer("SESSION CLOSE");
				}
				throw e;
			}
		} else {
			// The counter is static and is not reset by clear or close; after two sessions, the
			// next id is "SS103".
			simpleSid++;
			session = new SimpleSession(new Connection(core, new DefaultCommandFilter()), "SS"+simpleSid, slot);
		}
		sessions.put(session.getSessionID(), session);
		return session;

	}

	public Session createSession(Authenticator authenticator) throws Exception {
		return createSession(authenticator, 3);
	}
	
	/**
	 * The authenticator is consulted only for S; Q and R ignore it.
	 */
	public Session createSession(Authenticator authenticator, int slot) throws Exception {
		if (version == VERSION_S) {
			Login login = authenticator.getLogin();
			return createSession(login.getUsername(), login.getPassword(), slot);
		} else {
			return createSession(slot);
		}
	}

	public Session createSession(String username, String password) throws Exception {
		return createSession(username, password, 3);
	}
	
	/**
	 * Only the username is checked for null.
	 */
	public Session createSession(String username, String password, int slot) throws Exception {
		Session session = null;
		if (version == VERSION_S) {
			if (username == null) {
				throw new IllegalArgumentException("Username and password cannot be Null");
			}
			byte[] nsessionid = getNewSessionIdArray(slot);
			String sid = parseSessionId(nsessionid);
			Connection c = new Connection(core, new SessionCommandFilter(sid));
			try {
				session = new SessionImpl(c, sid, slot, username, password);
				((SessionImpl)session).setSlotBits(getBits(nsessionid));
			} catch(Exception e) {
				if (sid != null) {
					c.getStringCommandAnswer("SESSION CLOSE");
				}
				throw e;
			}
		} else {
			simpleSid++;
			session = new SimpleSession(new Connection(core, new DefaultCommandFilter()), "SS"+simpleSid, slot);
		}
		sessions.put(session.getSessionID(), session);
		return session;
	}

	/**
	 * Test main.
	 */
	public static void main(String[] args) throws Exception{
		// Builds a version S configuration for localhost on port 500, then opens and closes one
		// session on slot 3.
		Properties p = new Properties();
		p.setProperty("host", "localhost");
		p.setProperty("port", "500");
		p.setProperty("version", "S");
		p.setProperty("encryption", "true");
		setProperties(p);
		Session session = getInstance().createSession(3);
		System.out.println(session.getConnection().getVersion());
		getInstance().closeSession(session);
	}	
}
