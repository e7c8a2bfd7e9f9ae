package standin;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN part: the queue model of the stand-in queue server. Groups (queues) hold waiting
 * tickets, buttons (the ticket dispenser's choices) feed groups (setting BUTTON GROUPS),
 * counters call and serve tickets. Times are 2-second ticks since midnight. Also the script
 * functions over the model, the WORK commands and the simulated ticket dispenser (the
 * stand-in-only command TICKET button [name]).
 */
public class Queues {

	static final List<String> STRING_ITEMS = List.of("ITEM_NAME", "ITEM_NINO", "ITEM_CARD1", "ITEM_CARD2",
		"ITEM_CARD3", "ITEM_CARD_VERIFIED", "ITEM_ID", "ITEM_NOTES");

	/** Error states a counter reports after an action. */
	static final int DONE = 0, NOBODY_WAITING = 3, VALUE_ENTERED = 4, ASKS_MATTER = 5, ASKS_LOGIN = 6;

	/** A ticket and its items (ITEM_NUMBER, ITEM_TRACK, ITEM_CATEGORY, ITEM_BUTTON, ...). */
	static class Ticket {
		final Map<String, Object> items = new HashMap<>();
		long notBefore;

		Object get(String item) {
			Object v = items.get(item);
			return v != null ? v : blank(item);
		}

		long num(String item) {
			return ScriptEngine.num(get(item));
		}
	}

	static class Counter {
		final long number;
		boolean open;
		long login;
		long priority = 1;
		Ticket current;
		long called;
		int state;
		long matter;
		long presetMatter;
		long served;
		String entered = "";
		int alarms;
		int alerts;

		Counter(long number) {
			this.number = number;
		}
	}

	private final StandInServer server;
	private final Ini settings;
	final Map<Integer, List<Ticket>> queues = new HashMap<>();
	private final Map<Integer, Counter> counters = new HashMap<>();
	private final Map<Integer, long[]> numbering = new HashMap<>();
	private final Map<Integer, Long> lastServed = new HashMap<>();
	/** Serving ticks and customers per button and statistics slot (1..21). */
	private final Map<Integer, long[][]> serving = new HashMap<>();
	private long nextTrack = 5001;

	Queues(StandInServer server) {
		this.server = server;
		this.settings = server.settings;
		functions();
	}

	static long now() {
		return LocalTime.now().toSecondOfDay() / 2;
	}

	/** The group of a member in a group table such as "1-2=1,3,5=2"; 0 when none. */
	static int groupIn(String table, long member) {
		Matcher m = Pattern.compile("([^=]+)=(\\d+),*").matcher(table);
		while (m.find())
			for (String ids : m.group(1).split(",")) {
				String[] r = ids.trim().split("-");
				if (!r[0].isEmpty() && member >= Long.parseLong(r[0].trim())
					&& member <= Long.parseLong(r[r.length - 1].trim()))
					return Integer.parseInt(m.group(2));
			}
		return 0;
	}

	/** The group a button feeds (setting BUTTON GROUPS). */
	int groupOf(long button) {
		return groupIn(settings.get("BUTTON", "GROUPS"), button);
	}

	List<Ticket> queue(long group) {
		return queues.computeIfAbsent((int)group, g -> new ArrayList<>());
	}

	Counter counter(long ws) {
		if (ws < 1 || ws > server.count("COUNTER"))
			throw new IllegalArgumentException("no counter " + ws);
		return counters.computeIfAbsent((int)ws, k -> new Counter(k));
	}

	/** The simulated ticket dispenser: a new ticket at a button joins its group's queue. */
	String issue(long button, String name) {
		int group = groupOf(button);
		if (button < 1 || button > server.count("BUTTON") || group == 0)
			return "N Invalid button";
		long[] n = numbering.computeIfAbsent(group, g -> new long[] {1, 1, 999});
		long number = n[0];
		n[0] = n[0] + 1 >= n[1] + n[2] ? n[1] : n[0] + 1;
		Ticket t = new Ticket();
		t.items.put("ITEM_NUMBER", number);
		t.items.put("ITEM_TRACK", nextTrack++);
		t.items.put("ITEM_CATEGORY", (long)group);
		t.items.put("ITEM_BUTTON", button);
		t.items.put("ITEM_ENTER_BUTTON", button);
		t.items.put("ITEM_START", now());
		t.items.put("ITEM_ENTER", now());
		t.items.put("ITEM_NAME", name);
		queue(group).add(t);
		return "Y " + number + " " + t.num("ITEM_TRACK");
	}

	/** EXE SET_GROUP button start length: the numbering of the button's group. */
	void presetNumbers(long button, long start, long length) {
		numbering.put(groupOf(button), new long[] {start, start, Math.max(1, length)});
	}

	/** EXE RESET empties the queues and the counters; EXE NEWDAY also the numbers and figures. */
	void reset(boolean newDay) {
		queues.clear();
		for (Counter c : counters.values()) {
			c.current = null;
			c.state = DONE;
			if (newDay)
				c.served = 0;
		}
		if (newDay) {
			numbering.clear();
			lastServed.clear();
			serving.clear();
		}
	}

	// ---- counters

	/** A setting of the counter's terminal group (TERMINAL SETTINGS), e.g. FORCE_LOGIN, is on. */
	boolean forced(long ws, String key) {
		return settings.get("TERMINAL_SETTING_" + groupIn(settings.get("TERMINAL", "SETTINGS"), ws), key).equals("1");
	}

	/** A counter may serve once someone is logged on, or when its terminal does not force a login. */
	boolean ready(long ws, Counter c) {
		if (c.login == 0 && forced(ws, "FORCE_LOGIN")) {
			c.state = ASKS_LOGIN;
			return false;
		}
		c.open = true;
		return true;
	}

	/** The current customer is done: its serving time goes into its button's figures. */
	void finish(Counter c) {
		if (c.current == null)
			return;
		long[][] s = serving.computeIfAbsent((int)c.current.num("ITEM_BUTTON"), b -> new long[2][22]);
		int slot = Math.max(1, Math.min(21, LocalTime.now().getHour() - 2));
		s[0][slot] += Math.max(1, now() - c.called);
		s[1][slot]++;
		c.served++;
		c.current = null;
		c.matter = 0;
	}

	void call(Counter c, Ticket t) {
		finish(c);
		for (List<Ticket> q : queues.values())
			q.remove(t);
		c.current = t;
		c.called = now();
		c.matter = c.presetMatter;
		c.presetMatter = 0;
		c.entered = "";
		t.items.put("ITEM_WORKSTATION", c.number);
		t.items.put("ITEM_LOGIN_ID", c.login);
		lastServed.put((int)t.num("ITEM_CATEGORY"), t.num("ITEM_NUMBER"));
		c.state = DONE;
	}

	/** The ticket that has waited longest and may be called now, over all queues. */
	Ticket longestWaiting() {
		Ticket best = null;
		for (List<Ticket> q : queues.values())
			for (Ticket t : q)
				if (t.notBefore <= now() && (best == null || order(t, "ITEM_ENTER") < order(best, "ITEM_ENTER")))
					best = t;
		return best;
	}

	Ticket waiting(long number, long group) {
		for (Map.Entry<Integer, List<Ticket>> e : queues.entrySet())
			if (group == 0 || e.getKey() == group)
				for (Ticket t : e.getValue())
					if (t.num("ITEM_NUMBER") == number)
						return t;
		return null;
	}

	/** FUNC_COUNTER_KEY: 35 calls the next ticket, 31 closes the current one, 33 clears the screen, 1-10 key in digits. */
	String key(long ws, long key) {
		Counter c = counter(ws);
		if (key == 35) {
			if (ready(ws, c)) {
				Ticket t = longestWaiting();
				if (t == null) {
					finish(c);
					c.state = NOBODY_WAITING;
				} else
					call(c, t);
			}
			return "";
		}
		if (key == 31) {
			if (c.current != null && c.matter == 0 && forced(ws, "FORCE_MATTER"))
				c.state = ASKS_MATTER;
			else {
				finish(c);
				c.state = DONE;
			}
			return "";
		}
		if (key == 33) {
			c.entered = "";
			c.state = DONE;
			return "";
		}
		if (key < 1 || key > ScriptEngine.num(settings.get("TERMINAL_TYPE_1", "KEY_MAX")))
			throw new IllegalArgumentException("no key " + key);
		c.entered = key <= 10 ? c.entered + (key % 10) : "";
		c.state = c.entered.isEmpty() ? DONE : VALUE_ENTERED;
		return c.entered;
	}

	/** Order by a time item, then by when the ticket was taken. */
	static long order(Ticket t, String time) {
		return t.num(time) * 1_000_000 + t.num("ITEM_TRACK");
	}

	/** Puts a ticket into the queue of a button's group: mode 0 last, 1 first, 3 or 4 in start order. */
	void insert(Ticket t, long button, long mode) {
		int group = groupOf(button);
		if (group == 0)
			throw new IllegalArgumentException("no button " + button);
		t.items.put("ITEM_BUTTON", button);
		t.items.put("ITEM_CATEGORY", (long)group);
		t.items.put("ITEM_ENTER", now());
		List<Ticket> q = queue(group);
		int pos = q.size();
		if (mode == 1)
			pos = 0;
		else if (mode == 4)
			for (pos = 0; pos < q.size() && order(q.get(pos), "ITEM_START") < order(t, "ITEM_START"); pos++)
				;
		q.add(pos, t);
	}

	/** FUNC_INSERT_LAST/FIRST/SORT(ws pos number dest 0): the current ticket goes to button dest. */
	String moveCurrent(long ws, long number, long dest, long mode) {
		Counter c = counter(ws);
		if (c.current == null || c.current.num("ITEM_NUMBER") != number) {
			c.state = NOBODY_WAITING;
			return "";
		}
		Ticket t = c.current;
		c.current = null;
		c.served++;
		insert(t, dest, mode);
		c.state = DONE;
		return "";
	}

	// ---- figures

	long[][] stats(long button) {
		return serving.getOrDefault((int)button, new long[2][22]);
	}

	/** Average serving ticks at a button (0 before anyone was served there). */
	public long averageServing(long button) {
		long[][] s = stats(button);
		long time = 0, count = 0;
		for (int i = 1; i <= 21; i++) {
			time += s[0][i];
			count += s[1][i];
		}
		return count == 0 ? 0 : time / count;
	}

	long openCounters() {
		return counters.values().stream().filter(c -> c.open).count();
	}

	/** Estimated wait: every waiting ticket's average serving time, shared by the open counters. */
	long estimated(List<Ticket> tickets) {
		long sum = 0;
		for (Ticket t : tickets)
			sum += averageServing(t.num("ITEM_BUTTON"));
		return sum / Math.max(1, openCounters());
	}

	/** Real wait: how long the longest waiting ticket has waited. */
	static long real(List<Ticket> tickets) {
		long wait = 0;
		for (Ticket t : tickets)
			wait = Math.max(wait, now() - t.num("ITEM_START"));
		return wait;
	}

	List<Ticket> ofButton(long button) {
		List<Ticket> list = new ArrayList<>();
		for (Ticket t : queue(groupOf(button)))
			if (t.num("ITEM_BUTTON") == button)
				list.add(t);
		return list;
	}

	/** An item nobody set: "" for a string item, 0 otherwise. */
	static Object blank(String item) {
		return STRING_ITEMS.contains(item) ? "" : (Object)0L;
	}

	static Object item(Ticket t, String item) {
		return t == null ? blank(item) : t.get(item);
	}

	Ticket at(long group, long pos) {
		List<Ticket> q = queue(group);
		return pos >= 0 && pos < q.size() ? q.get((int)pos) : null;
	}

	void functions() {
		StandInServer s = server;
		s.fn("GROUP_QUEUE", a -> (long)queue(StandInServer.n(a, 0)).size());
		s.fn("GROUP_ESTW", a -> estimated(queue(StandInServer.n(a, 0))));
		s.fn("GROUP_RWT", a -> real(queue(StandInServer.n(a, 0))));
		s.fn("GROUP_OPEN_COUNTER", a -> openCounters());
		s.fn("GROUP_LAST_SERVED_NO", a -> lastServed.getOrDefault((int)StandInServer.n(a, 0), 0L));
		s.fn("GROUP_QUEUE_CUSTOMER_ITEM", a -> item(at(StandInServer.n(a, 0), StandInServer.n(a, 1)), StandInServer.s(a, 2)));
		s.fn("GROUP_QUEUE_CUSTOMER_ITEM_STR", a -> item(at(StandInServer.n(a, 0), StandInServer.n(a, 1)), StandInServer.s(a, 2)));
		s.fn("BUTTON_QUEUE", a -> (long)ofButton(StandInServer.n(a, 0)).size());
		s.fn("BUTTON_RWT", a -> real(ofButton(StandInServer.n(a, 0))));
		s.fn("BUTTON_ESTW", a -> estimated(ofButton(StandInServer.n(a, 0))));
		s.fn("BUTTON_TOTAL_SERVING_TIME", a -> stats(StandInServer.n(a, 0))[0][(int)StandInServer.n(a, 1)]);
		s.fn("BUTTON_TOTAL_SERVING_TIME_COUNT", a -> stats(StandInServer.n(a, 0))[1][(int)StandInServer.n(a, 1)]);
		s.fn("BUTTON_CUSTOMER_ITEM", a -> {
			long b = StandInServer.n(a, 0);
			String item = StandInServer.s(a, 1);
			return item.equals("ITEM_CATEGORY") ? (long)groupOf(b)
				: item.equals("ITEM_BUTTON") || item.equals("ITEM_ENTER_BUTTON") ? b : 0L;
		});
		s.fn("COUNTER_OPEN", a -> counter(StandInServer.n(a, 0)).open ? 1L : 0L);
		s.fn("COUNTER_NAME", a -> settings.get("COUNTER", "NAME" + StandInServer.n(a, 0)));
		s.fn("COUNTER_NUM", a -> item(counter(StandInServer.n(a, 0)).current, "ITEM_NUMBER"));
		s.fn("COUNTER_ERROR_STATE", a -> (long)counter(StandInServer.n(a, 0)).state);
		s.fn("COUNTER_LOGIN_ID", a -> counter(StandInServer.n(a, 0)).login);
		s.fn("COUNTER_PRIORITY_NUMBER", a -> counter(StandInServer.n(a, 0)).priority);
		s.fn("COUNTER_PRIORITY_NAME", a -> settings.get("PRIORITY_" + counter(StandInServer.n(a, 0)).priority, "NAME"));
		s.fn("COUNTER_CUSTOMER_PRESENT", a -> counter(StandInServer.n(a, 0)).current != null ? 1L : 0L);
		s.fn("COUNTER_CUSTOMER_ITEM", a -> item(counter(StandInServer.n(a, 0)).current, StandInServer.s(a, 1)));
		s.fn("COUNTER_CUSTOMER_ITEM_STR", a -> item(counter(StandInServer.n(a, 0)).current, StandInServer.s(a, 1)));
		s.fn("COUNTER_MATTER_CODE", a -> counter(StandInServer.n(a, 0)).matter);
		s.fn("COUNTER_TRANSACTION_TIME_NOW", a -> {
			Counter c = counter(StandInServer.n(a, 0));
			return c.current == null ? 0L : now() - c.called;
		});
		s.fn("COUNTER_SERVED_TODAY", a -> counter(StandInServer.n(a, 0)).served);
		s.fn("FUNC_COUNTER_KEY", a -> key(StandInServer.n(a, 0), StandInServer.n(a, 1)));
		s.fn("FUNC_CALL", a -> callNumber(StandInServer.n(a, 0), StandInServer.n(a, 1), StandInServer.n(a, 2)));
		s.fn("FUNC_CALL_OVERRIDE", a -> callNumber(StandInServer.n(a, 0), StandInServer.n(a, 1), StandInServer.n(a, 2)));
		s.fn("FUNC_INSERT_LAST", a -> moveCurrent(StandInServer.n(a, 0), StandInServer.n(a, 2), StandInServer.n(a, 3), 0));
		s.fn("FUNC_INSERT_FIRST", a -> moveCurrent(StandInServer.n(a, 0), StandInServer.n(a, 2), StandInServer.n(a, 3), 1));
		s.fn("FUNC_INSERT_SORT", a -> moveCurrent(StandInServer.n(a, 0), StandInServer.n(a, 2), StandInServer.n(a, 3), 4));
		s.fn("FUNC_INSERT_RECYCLE", a -> recycle(StandInServer.n(a, 0), StandInServer.n(a, 1), StandInServer.n(a, 3)));
		s.fn("FUNC_BUTTON_MOVE_NUMBER", a -> {
			long track = StandInServer.n(a, 2);
			for (List<Ticket> q : queues.values())
				for (Ticket t : q)
					if (t.num("ITEM_TRACK") == track) {
						q.remove(t);
						insert(t, StandInServer.n(a, 1), StandInServer.n(a, 3));
						return "";
					}
			throw new IllegalArgumentException("no ticket " + track);
		});
		s.fn("FUNC_REMOVE", a -> {
			Ticket t = waiting(StandInServer.n(a, 1), StandInServer.n(a, 2));
			if (t == null)
				throw new IllegalArgumentException("no ticket " + StandInServer.n(a, 1));
			queue(StandInServer.n(a, 2)).remove(t);
			return "";
		});
		s.fn("FUNC_MATTER", a -> {
			counter(StandInServer.n(a, 0)).matter = StandInServer.n(a, 1);
			return "";
		});
		s.fn("FUNC_MATTER_PRESET", a -> {
			counter(StandInServer.n(a, 0)).presetMatter = StandInServer.n(a, 1);
			return "";
		});
		s.fn("FUNC_PRIORITY", a -> {
			counter(StandInServer.n(a, 0)).priority = StandInServer.n(a, 1);
			return "";
		});
		s.fn("FUNC_ALARM", a -> {
			counter(StandInServer.n(a, 0)).alarms++;
			return "";
		});
		s.fn("FUNC_ALERT", a -> {
			counter(StandInServer.n(a, 0)).alerts++;
			return "";
		});
	}

	/** FUNC_CALL(ws number priority 0 1): calls a waiting ticket by its number. */
	String callNumber(long ws, long number, long priority) {
		Counter c = counter(ws);
		if (!ready(ws, c))
			return "";
		Ticket t = waiting(number, 0);
		if (t == null)
			c.state = NOBODY_WAITING;
		else {
			c.priority = priority;
			call(c, t);
		}
		return "";
	}

	/** FUNC_INSERT_RECYCLE(ws position times delay 0): the current ticket goes back into its queue. */
	String recycle(long ws, long position, long delay) {
		Counter c = counter(ws);
		if (c.current == null) {
			c.state = NOBODY_WAITING;
			return "";
		}
		Ticket t = c.current;
		c.current = null;
		List<Ticket> q = queue(t.num("ITEM_CATEGORY"));
		t.notBefore = now() + delay / 2;
		q.add((int)Math.max(0, Math.min(q.size(), position - 1)), t);
		c.state = DONE;
		return "";
	}

	/** WORK n LOGON code, WORK n LOGOFF, WORK n SET item=value,NO=number. */
	String work(String[] w, String line) {
		long ws = Long.parseLong(w[1]);
		Counter c = counter(ws);
		if (w[2].equals("LOGON")) {
			long code = Long.parseLong(w[3]);
			long max = server.count("LOGIN");
			for (long i = 1; i <= max; i++)
				if (settings.get("LOGIN", "LOGIN" + i).split(",")[0].trim().equals(String.valueOf(code))) {
					for (Map.Entry<Integer, Counter> e : counters.entrySet())
						if (e.getValue().login == i && e.getKey() != ws)
							return "N Failed: logged on at counter " + e.getKey();
					c.login = i;
					c.open = true;
					return "Y";
				}
			return "N Failed: unknown login code";
		}
		if (w[2].equals("LOGOFF")) {
			finish(c);
			c.login = 0;
			c.open = false;
			return "Y";
		}
		if (w[2].equals("SET")) {
			String[] parts = line.substring(line.indexOf(" SET ") + 5).split(",NO=");
			int eq = parts[0].indexOf('=');
			String item = parts[0].substring(0, eq);
			String value = parts[0].substring(eq + 1);
			long number = Long.parseLong(parts[1].trim());
			Ticket t = c.current != null && c.current.num("ITEM_NUMBER") == number ? c.current : waiting(number, 0);
			if (t == null)
				return "N Failed: no ticket " + number;
			t.items.put(item, STRING_ITEMS.contains(item) ? value : (Object)ScriptEngine.num(value));
			return "Y";
		}
		return "N Unknown command";
	}
}
