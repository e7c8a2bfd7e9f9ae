package com.raltarel.web.staff;

import com.raltarel.network.Session;
import com.raltarel.network.SessionFactory;
import com.raltarel.settings.SettingsManager;
import com.raltarel.staff.direct2.Member;
import com.raltarel.staff.direct2.StaffDAO;
import com.raltarel.user.User;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps the server's login list (settings namespace LOGIN: MAX, NAMEi, LOGINi = "code,...") in
 * line with the staff table, so that members saved through StaffDAO can log on at a counter.
 */
public class Utils {

	/**
	 * Brings the server's logins in line with the staff table after the given delay, on a thread
	 * of its own. The server is the one SessionFactory is configured for.
	 */
	public static void syncLater(final long delayMillis) {
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(delayMillis);
					sync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Every member whose login code is not among the server's logins is added to the end of the
	 * list; a login with a member's code gets the member's logon name.
	 */
	static synchronized void sync() throws Exception {
		List members = new StaffDAO().getMembers();
		SessionFactory sf = SessionFactory.getInstance();
		Session session = sf.createSession();
		try {
			SettingsManager sm = session.getQWinFactory().getSettingsManager();
			User[] users = session.getQWinFactory().getUserManager().getUsers();
			int max = users.length;
			for (Iterator i = members.iterator(); i.hasNext();) {
				Member m = (Member)i.next();
				int pos = -1;
				for (int u = 0; u < users.length; u++) {
					if (users[u].getLoginCode() == m.getLoginCode()) {
						pos = u + 1;
					}
				}
				if (pos == -1) {
					pos = ++max;
					sm.setStringSetting("LOGIN", "LOGIN" + pos, m.getLoginCode() + ",0");
				}
				sm.setStringSetting("LOGIN", "NAME" + pos, m.getLogonName());
			}
			sm.setNumericSetting("LOGIN", "MAX", max);
		} finally {
			sf.closeSession(session);
		}
	}
}
