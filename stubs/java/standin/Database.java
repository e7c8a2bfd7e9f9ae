package standin;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * STAND-IN part: the server's database, H2 in memory with text compared without case, created
 * from the library's schema.sql. SQL EXE_DIRECT runs a statement and answers in the row grammar
 * the library parses; APPOINT books and cancels appointments. The database is also served over
 * H2's TCP server (setting sqlport) for programs that reach it over JDBC.
 */
public class Database {

	private final Connection conn;
	private Server tcp;

	/** The in-memory database lives until stop() closes the stand-in's connection to it. */
	Database(String name) throws SQLException {
		conn = DriverManager.getConnection("jdbc:h2:mem:" + name + ";IGNORECASE=TRUE", "sa", "");
		RunScript.execute(conn, new InputStreamReader(Database.class.getResourceAsStream("/schema.sql"),
			StandardCharsets.UTF_8));
	}

	/** Serves the database over TCP at jdbc:h2:tcp://localhost:port/mem:name. */
	void serve(int port) throws SQLException {
		tcp = Server.createTcpServer("-tcpPort", String.valueOf(port), "-tcpAllowOthers").start();
	}

	void stop() throws SQLException {
		if (tcp != null)
			tcp.stop();
		conn.close();
	}

	/** Access-style #...# date literals, outside string literals, become quoted ones. */
	static String accessDates(String sql) {
		StringBuilder b = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			b.append(c == '#' && !quoted ? '\'' : c);
		}
		return b.toString();
	}

	/** SQL EXE_DIRECT: rows as "Y v1,v2,;v1,v2,;", no rows "Y ", an error "N message;". */
	synchronized String execute(String sql) {
		try (Statement st = conn.createStatement()) {
			if (!st.execute(accessDates(sql)))
				return "Y ";
			StringBuilder b = new StringBuilder("Y ");
			try (ResultSet rs = st.getResultSet()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					for (int i = 1; i <= columns; i++) {
						String v = rs.getString(i);
						b.append(v == null ? "" : v).append(',');
					}
					b.append(';');
				}
			}
			return b.toString();
		} catch (SQLException e) {
			return "N " + e.getMessage().replace(';', ',') + ";";
		}
	}

	/**
	 * APPOINT d/m/yy MAKE staff H:M length customer, or APPOINT d/m/yy DEL staff H:M length, with
	 * its day and time of day. Returns the id and the customer of the appointment booked or
	 * cancelled, or null when none was.
	 */
	synchronized int[] appoint(String[] w, LocalDate day, LocalTime timeOfDay) throws SQLException {
		LocalDateTime time = LocalDateTime.of(LocalDate.of(1980, 1, 1), timeOfDay);
		if (w[2].equals("MAKE")) {
			try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO APPOINT (AppDate, AppTime, AppLength, AppID, PlanID) VALUES (?, ?, ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS)) {
				ps.setObject(1, day);
				ps.setObject(2, time);
				ps.setInt(3, Integer.parseInt(w[5]));
				ps.setInt(4, Integer.parseInt(w[6]));
				ps.setInt(5, Integer.parseInt(w[3]));
				ps.executeUpdate();
				ResultSet keys = ps.getGeneratedKeys();
				keys.next();
				return new int[] {keys.getInt(1), Integer.parseInt(w[6])};
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("SELECT ApptID, AppID FROM APPOINT"
			+ " WHERE PlanID = ? AND AppDate = ? AND AppTime = ? AND AppLength = ? ORDER BY ApptID LIMIT 1")) {
			ps.setInt(1, Integer.parseInt(w[3]));
			ps.setObject(2, day);
			ps.setObject(3, time);
			ps.setInt(4, Integer.parseInt(w[5]));
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			int id = rs.getInt(1);
			try (PreparedStatement del = conn.prepareStatement("DELETE FROM APPOINT WHERE ApptID = ?")) {
				del.setInt(1, id);
				del.executeUpdate();
			}
			return new int[] {id, rs.getInt(2)};
		}
	}
}
