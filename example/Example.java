import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.network.Session;
import com.raltarel.network.SessionFactory;
import com.raltarel.user.User;

import java.util.Properties;

/**
 * The README example: log in to the server on this machine, print its version, read a setting
 * and list the logins. Arguments: [port [user password]].
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		p.setProperty("host", "localhost");
		p.setProperty("port", args.length > 0 ? args[0] : "500");
		p.setProperty("version", "S");
		p.setProperty("encryption", "true");
		SessionFactory.setProperties(p);

		SessionFactory sf = SessionFactory.getInstance();
		Session session = sf.createSession(args.length > 2 ? args[1] : "admin", args.length > 2 ? args[2] : "secret");
		QWinFactory qf = session.getQWinFactory();
		System.out.println("Server version: " + session.getConnection().getVersion());
		System.out.println("Printer code page: " + qf.getSettingsManager().getNumericSetting("PRINTER", "CODE_PAGE"));
		User[] users = qf.getUserManager().getUsers();
		for (int i = 0; i < users.length; i++)
			System.out.println("Login " + users[i].getLoginName() + ", code " + users[i].getLoginCode());
		sf.close();
	}
}
