/*
 * Reads and changes a server-side queue by building source text in the server's scripting
 * language, running it through a ScriptManager tied to one Connection, and parsing the text it
 * prints. Output comes back as NAME=value fields ended by ';', with records split by '#', '$', '-'
 * or '|'; getValue and StringTokenizer turn these into _Group, _Button and TicketImpl objects.
 * Ticket lists go through getTicketsByType, which reads a group's queue in batches and feeds each
 * record to a TicketDataHandler whose return codes can stop or skip the rest. Workloads are
 * fetched only on R or S sessions, and group letters and per-group ticket timings are cached in
 * this object for every group and ticket it creates.
 */
package com.raltarel.queue;

import com.raltarel.button.Button;
import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.group.Group;
import com.raltarel.network.SessionFactory;
import com.raltarel.scripting.Script;
import com.raltarel.scripting.ScriptException;
import com.raltarel.scripting.ScriptManager;
import com.raltarel.settings.SettingsManager;
import com.raltarel.tickets.DefaultTicket;
import com.raltarel.tickets.SimpleTicket;
import com.raltarel.tickets.Ticket;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The nested types are inner classes, so each is created through an instance of this class and
 * uses its sManager, settings and caches.
 */
public abstract class QueueManager {
	private Connection conn;

	/**
	 * Prints MAX_GROUPS; getGroupCount parses its output as an int.
	 */
	protected Script GroupNumScript;

	protected Script ButtonNumScript;

	/**
	 * Emits one record of NAME=value; fields per group from 1 to MAX_GROUPS, each ended by '#',
	 * which getGroups splits on.
	 */
	protected Script Groups;

	protected Script Buttons;

	protected ScriptManager sManager;

	protected SettingsManager settings;

	/**
	 * Created on first use in getWorkLoads and only when rVersion is true; until then it is null.
	 */
	private Script workLoadScript;

	private String workLoadScriptSrc;
	
	/**
	 * These values are passed unchanged as the last argument of FUNC_BUTTON_MOVE_NUMBER by
	 * _Button.putTicket.
	 */
	public final static int INSERT_FIRST=1;
	public final static int INSERT_LAST=0;
	public final static int INSERT_SORT=4;

	/**
	 * One instance is shared by every TicketImpl, so its per-group cache serves all tickets of
	 * this manager.
	 */
	private RVersionTicketData rTicketData;

	/**
	 * Keyed by the button number as a String; getButton fills it.
	 */
	private Hashtable buttonCache = new Hashtable();
	/**
	 * Keyed by the group number as an Integer; findGroupLetter reads and fills it.
	 */
	private Hashtable groupLetterCache = new Hashtable();
  /**
   * True only when the session version is R or S; set once in the constructor.
   */
  boolean rVersion = false;

	protected QueueManager(Connection Conn) throws ScriptException,
			CommandException {
		conn = Conn;
		// conn must be assigned first, because the script manager is looked up for this
		// connection.
		sManager = ScriptManager.getScriptManager(conn);

		settings = new SettingsManager(conn) {
		};

		GroupNumScript = sManager.createScript("GroupNum", "MAX_GROUPS");
		ButtonNumScript = sManager.createScript("ButtonNum", "MAX_BUTTONS");

		Groups = sManager
				.createScript(
						"Groups",
						"A = MAX_GROUPS\nB = 1\nWHILE(B LE A)\nBEGIN\n"
								+ "\"GROUP_NUM=\"B\";"
								+ "\"\"GROUP_NAME=\"GROUP_NAME(B)\";"
								+ "\"\"GROUP_QUEUE=\"GROUP_QUEUE(B)\";"
								+ "\"\"GROUP_ESTW=\"GROUP_ESTW(B)\";"
								+ "\"\"GROUP_RWT=\"GROUP_RWT(B)\";"
								+ "\"\"GROUP_OPEN_COUNTER=\"GROUP_OPEN_COUNTER(B)\";"
								+ "\"\"GROUP_LAST_SERVED_NO=\"GROUP_LAST_SERVED_NO(B)\";#"
								+ "\"B = B + 1\nEND");

		// Same layout as Groups: one record per button from 1 to MAX_BUTTONS, ended by '#', read
		// back by getButtons.
		Buttons = sManager
				.createScript(
						"Buttons",
						"A = MAX_BUTTONS\nB = 1\nWHILE(B LE A)\nBEGIN\n"
								+ "\"BUTTON_NUMBER=\" B\";\""
								+ "\"BUTTON_LETTER=\" BUTTON_LETTER(B)\";\""
								+ "\"BUTTON_NAME=\"   BUTTON_NAME(B)\";\""
								+ "\"BUTTON_QUEUE=\"  BUTTON_QUEUE(B)\";\""
								+ "\"BUTTON_RWT=\"    BUTTON_RWT(B)\";\""
								+ "\"BUTTON_ESTW=\"   BUTTON_ESTW(B)\";#"
								+ "\"B = B + 1\nEND\n");

		// For each group X, walks its queue and, for every ticket whose ITEM_BUTTON is a valid
		// button, adds that button's summed serving time divided by its summed count over indices
		// 1 to 21; it then prints "0", the total and "|". The result holds one '|'-ended number
		// per group, in group order from 1.
		workLoadScriptSrc = "A = MAX_GROUPS\n" + "X = 1\n"
				+ "WHILE(X LE A)\n" + "BEGIN\n" + "U=0    {total workload}\n"
				+ "H=0\n"
				+ "WHILE (H LT GROUP_QUEUE(X))\n" + "BEGIN\n"
				+ "  I=1\n"
				+ "  W=0   {button workload time}\n" + "  V=0    {button workload cus}\n"
				+ "  B=GROUP_QUEUE_CUSTOMER_ITEM( X H ITEM_BUTTON)\n"
				+ "  IF ((B GT 0) AND (B LE MAX_BUTTONS))\n" + "  BEGIN\n"
				+ "    WHILE (I LE 21)\n" + "    BEGIN\n"
				+ "      W=W+BUTTON_TOTAL_SERVING_TIME(B I)\n"
				+ "      V=V+BUTTON_TOTAL_SERVING_TIME_COUNT(B I)\n"
				+ "      I=I+1\n" + "    END\n" + "  END\n\n"
				+ "  IF (V GT 0) \n" + "  BEGIN \n" + "    U=U+(W/V) \n" + "  END\n" + "  H=H+1\n"
				+ "END\n" + "\"0\"U\"|\"\n" + "X = X + 1\n" + "END";

		rTicketData = new RVersionTicketData();

		// Only these two version letters enable the workload fetch in getWorkLoads.
		char cv = SessionFactory.getInstance().getVersion();
    rVersion = cv == SessionFactory.VERSION_R || cv == SessionFactory.VERSION_S;
	}
	

  private int[] getWorkLoads() {
  	int [] workLoads = null;
		// The script is created lazily, and creation errors are ignored, so later calls try again;
		// on other versions the field stays null and null is returned.
		if (workLoadScript == null && rVersion)
			try {
				workLoadScript = this.sManager
				.createScript("", workLoadScriptSrc);
			} catch (ScriptException e1) {
			} catch (CommandException e1) {
			}
		if (workLoadScript != null) {
			try {
				ArrayList tempArray = new ArrayList();
				String result = workLoadScript.execute();
				// A syntax error in the output is only printed; parsing still goes on with
				// whatever text came back.
				if(result.indexOf("Syntax Error") != -1) {
					System.out.println("Error: " + workLoadScript.getSource());
				}
				// Each token is "0" followed by the group's total, so parseInt reads "05" as 5;
				// position i holds group i+1.
				StringTokenizer tokenizer = new StringTokenizer(
						result, "|");

				while (tokenizer.hasMoreElements()) {
					tempArray.add(tokenizer.nextToken());
				}
				workLoads = new int[tempArray.size()];
				for (int i = 0; i < tempArray.size(); i++) {
					workLoads[i] = Integer.parseInt((String)tempArray.get(i));
				}
			} catch (ScriptException e) {
				e.printStackTrace();
			} catch (CommandException e) {
				e.printStackTrace();
			}
		}
		return workLoads;
	}

	/**
	 * Holds each field as text keyed by the full parameter name, and keeps ITEM_NUMBER and
	 * ITEM_CATEGORY as ints, since the RVersionTicketData lookups need both.
	 */
	class TicketImpl extends DefaultTicket {
		private Hashtable params = new Hashtable();

		/**
		 * Stays -1 until an ITEM_CATEGORY value arrives; the waiting-time methods check this.
		 */
		private int group = -1;

		private int ticNum = -1;

		public TicketImpl() {
			super();

		}

		public void setParameter(String param, String value) {
			params.put(param, value);
			// Both keys are parsed at once, so a non-numeric value for either throws
			// NumberFormatException here.
			if (param.equals("ITEM_NUMBER"))
				ticNum = Integer.parseInt(value);
			if (param.equals("ITEM_CATEGORY"))
				group = Integer.parseInt(value);
		}

		/**
		 * A stored value that is not a number gives -1 instead of an exception.
		 */
		public int getIntParameter(String param) {
			try {
				return Integer.parseInt(params.get(param).toString());
			}
			catch (NumberFormatException e) {
				return -1;
			}
		}

		public String getParameter(String param) {
			return params.get(param).toString();
		}

		public String getStringParameter(String param) {
			return params.get(param).toString();
		}

		/**
		 * ITEM_START and ITEM_ENTER are fetched as "HH:MM:SS" text; the date is today at that
		 * time.
		 */
		public GregorianCalendar getDateParameter(String param)
				throws ScriptException, CommandException {
			if (param.equals("ITEM_START") || param.equals("ITEM_ENTER")) {
				return todayAt(getStringParameter(param));
			} else
				throw new IllegalArgumentException("Argument must be ITEM_START or ITEM_ENTER");
		}

		public int getAverageWaitingTime() {
			try {
				// Without a group and ticket number the lookup cannot be keyed, so -1 comes back
				// without a server call.
				if (group == -1 || ticNum == -1)
					return -1;
				// The server value is doubled before it is returned; script or command failures
				// give -1.
				return 2 * rTicketData.getAverageWaitingTime(group, ticNum);
			} catch (ScriptException e) {
				return -1;
			} catch (CommandException e) {
				return -1;
			}
		}

		public int getWaitingTime() {
			try {
				if (group == -1 || ticNum == -1)
					return -1;
				return 2 * rTicketData.getWaitingTime(group, ticNum);
			} catch (ScriptException e) {
				return -1;
			} catch (CommandException e) {
				return -1;
			}

		}

	}

	/**
	 * Group data either comes from one server fetch in updateGroupData or from the bulk values
	 * that getGroups passes to the second constructor.
	 */
	class _Group implements Group {
		protected int group_num;

		protected int workload;

		protected String GroupName = null;

		protected int GroupQueue;

		protected int GroupEstw;

		protected String GroupLetter;

		protected int GroupRwt;

		protected int GroupOpenC;

		protected int GroupLastS;

		/**
		 * Declared but never filled in this class.
		 */
		Script[] preparedScript = null;

		protected Script queueInfo;

		/*
		 * reloads the group data from the server
		 */
		public void updateGroupData() throws CommandException, ScriptException {
			// The script is built once per _Group with group_num written into its source, then
			// reused on every later refresh.
			if (queueInfo == null) {
				queueInfo = sManager.createScript("QueueInfo",
						"\"GROUP_NAME=\"GROUP_NAME(" + group_num + ")\";\""
								+ "\"GROUP_QUEUE=\"GROUP_QUEUE(" + group_num
								+ ")\";\"" + "\"GROUP_ESTW=\"GROUP_ESTW("
								+ group_num + ")\";\"" + "\"GROUP_RWT=\"GROUP_RWT("
								+ group_num + ")\";\""
								+ "\"GROUP_OPEN_COUNTER=\"GROUP_OPEN_COUNTER("
								+ group_num + ")\";\""
								+ "\"GROUP_LAST_SERVED_NO=\"GROUP_LAST_SERVED_NO("
								+ group_num + ")\";\"");
			}
			String queueData = queueInfo.execute();

			// Every field is read from the same output, so one execute gives a consistent snapshot
			// of the group.
			GroupQueue = Integer.parseInt(getValue(queueData, "GROUP_QUEUE"));
			GroupEstw = Integer.parseInt(getValue(queueData, "GROUP_ESTW"));
			GroupRwt = Integer.parseInt(getValue(queueData, "GROUP_RWT"));
			GroupOpenC = Integer.parseInt(getValue(queueData,
					"GROUP_OPEN_COUNTER"));
			GroupLastS = Integer.parseInt(getValue(queueData,
					"GROUP_LAST_SERVED_NO"));
			GroupName = getValue(queueData, "GROUP_NAME");

			// Uses the shared letter cache, so the letter is fetched from the server only the
			// first time for each group.
			GroupLetter = findGroupLetter(group_num, true);
			
			// Workloads are fetched for all groups and indexed by group_num-1, since the output
			// starts at group 1; group 3 reads workLoad[2]. A null result gives -1.
			int [] workLoad = getWorkLoads(); 
			if (workLoad == null) {
				workload = -1;	
			} else {
				workload = workLoad[group_num-1];
			}
		}

		public String getLetter() {
			return GroupLetter;
		}

		public int getID() {
			return group_num;
		}

		public int getWorkLoad() {
			// The stored workload is doubled on read, like the waiting times below.
			return workload * 2;
		}

		public void getTickets(final String[] params,
				final TicketDataHandler cdh, final int batchSize)
				throws ScriptException, CommandException {
			// Type 1 reads this group's own queue directly, with no button filter.
			getTicketsByType(1, group_num, params, cdh, batchSize);
		}

		public void getTickets(String[] params, final TicketDataHandler cdh)
				throws ScriptException, CommandException {
			getTicketsByType(1, group_num, params, cdh, 100);
		}

		public Ticket[] getTickets() throws ScriptException, CommandException {
			// The default field set used when the caller does not choose fields.
			String[] params = { "ITEM_NUMBER", "ITEM_CATEGORY", "ITEM_BUTTON",
					"ITEM_START", "ITEM_ENTER_BUTTON" };
			return getTickets(params);
		}

		public Ticket[] getTickets(String[] params) throws ScriptException,
				CommandException {
			// Collects every record into a list handler, reading the queue in batches of 100
			// positions.
			TicketDataHandlerImpl h = new TicketDataHandlerImpl();
			getTickets(params, h, 100);
			return h.getTickets();
		}

		public int getEstematedWaitingTime() {
			return getEstimatedWaitingTime();
		}

		public int getEstimatedWaitingTime() {
			// Both waiting times are stored as fetched and doubled when read.
			return GroupEstw * 2;
		}

		public int getLastServedNumber() {
			return GroupLastS;
		}

		public int getRealWaitingTime() {
			return GroupRwt * 2;
		}

		public int getOpenWorkstationCount() {
			return GroupOpenC;
		}

		public _Group(int group_num) throws ScriptException, CommandException {
			super();
			this.group_num = group_num;
			// Fetches at once, so building a group by number needs a working connection and passes
			// on its errors.
			updateGroupData();
		}

		public _Group(int GroupNum, int GroupQueue, int GroupEstw, int GroupRwt,
				int GroupOpenC, int GroupLastS, String GroupName, int workLoad) {
			super();
			this.group_num = GroupNum;
			this.GroupQueue = GroupQueue;
			this.GroupEstw = GroupEstw;
			this.GroupRwt = GroupRwt;
			this.GroupOpenC = GroupOpenC;
			this.GroupLastS = GroupLastS;
			this.GroupName = GroupName;
			this.workload = workLoad;
		}

		public String getGroupName() throws ScriptException, CommandException {
			// A group built without a name fetches everything once on first call.
			if (GroupName == null)
				updateGroupData();
			return GroupName;
		}

		/**
		 * The waiting ticket with this number, or null when none waits in this group.
		 */
		public Ticket getTicket(int tnum) throws ScriptException, CommandException {
			// Fetches the whole queue on every call and searches it in order; the first match is
			// returned.
			Ticket[] tickets = getTickets();
			for (int i = 0; i < tickets.length; i++) {
				if (tickets[i].getItemNumber() == tnum)
					return tickets[i];
			}
			return null;
		}

		public int getTicketCount() {
			return GroupQueue;
		}
	}

	/**
	 * inner class for Button object
	 */
	class _Button implements Button {

		/**
		 * constructor builds Button from button number
		 */
		public _Button(int button) {
			// The script is built with this button number in its source and run once; any failure
			// is ignored, leaving the strings null and the counts 0.
			super();
			btnNumber = button;

			try {
				// The BUTTON_* names are constant variables, so they already hold their text here
				// even though they are declared at the end of the class.
				ButtonInfoScript = sManager.createScript("ButtonInfo",
						"\"" + BUTTON_LETTER + "=\" BUTTON_LETTER(" + button
								+ ")\";\"" + "\"" + BUTTON_NAME
								+ "=\"   BUTTON_NAME(" + button + ")\";\""
								+ "\"" + BUTTON_QUEUE + "=\"  BUTTON_QUEUE("
								+ button + ")\";\"" + "\"" + BUTTON_RWT
								+ "=\"    BUTTON_RWT(" + button + ")\";\""
								+ "\"" + BUTTON_ESTW + "=\"   BUTTON_ESTW("
								+ button + ")\";\"");
				String buttonInfo = ButtonInfoScript.execute();

				// getIntValue turns an empty value into 0.
				btnLetter = getValue(buttonInfo, BUTTON_LETTER);
				btnName = getValue(buttonInfo, BUTTON_NAME);
				btnQueue = getIntValue(buttonInfo, BUTTON_QUEUE);
				btnRwt = getIntValue(buttonInfo, BUTTON_RWT);
				btnEstw = getIntValue(buttonInfo, BUTTON_ESTW);
			} catch (Exception e) {
			}
		}

		public _Button(int btnNumber, String btnLetter, String btnName,
				int btnQueue, int btnRwt, int btnEstw) {
			super();
			this.btnNumber = btnNumber;
			this.btnLetter = btnLetter;
			this.btnName = btnName;
			this.btnQueue = btnQueue;
			this.btnRwt = btnRwt;
			this.btnEstw = btnEstw;
		}

		/**
		 * toString overrided
		 */
		public String toString() {
			return btnName;
		}

		/**
		 * get button number
		 */
		public int getButtonNumber() {
			return btnNumber;
		}

		/**
		 * returns a value from the button info script
		 */
		protected String getScriptValue(String varname) {
			try {
				// Runs the info script again, so the value is current at the time of the call; any
				// error gives null.
				return getValue(ButtonInfoScript.execute(), varname);
			} catch (Exception e) {
				return null;
			}
		}

		public void getTickets(String[] params, TicketDataHandler cdh)
				throws CommandException, ScriptException {

			// Type 2 scans the queue of the button's group and keeps only tickets taken at this
			// button.
			getTicketsByType(2, btnNumber, params, cdh, 100);
		}

		public void getTickets(String[] params, TicketDataHandler cdh,
				int batchSize) throws CommandException, ScriptException {

			getTicketsByType(2, btnNumber, params, cdh, batchSize);
		}

		private String[] getAllParams() {
			// The full field set that getTickets() asks for on a button's tickets.
			String[] params = { "ITEM_APPOINT", "ITEM_APPT_ID",
					"ITEM_BUTTON", "ITEM_CATEGORY",
					"ITEM_CONFIRM", "ITEM_CUSTINFO_NO", "ITEM_END",
					"ITEM_ENTER", "ITEM_ENTER_BUTTON",
					"ITEM_KD_LOCATION", "ITEM_LOGIN_ID", "ITEM_NEXT",
					"ITEM_NUMBER", "ITEM_PRINTER",
					"ITEM_STAFFINFO_NO", "ITEM_START",
					"ITEM_TRACK", "ITEM_VALUE", "ITEM_WORKSTATION",
					"ITEM_VIP", "ITEM_NAME",
					"ITEM_NINO", "ITEM_CARD1",
					"ITEM_CARD2", "ITEM_CARD3", "ITEM_CARD_VERIFIED",
					"ITEM_ID", "ITEM_NOTES" };
			return params;
		}

		public Ticket[] getTickets() throws ScriptException,
				CommandException {

			String[] params = getAllParams();
			return getTickets(params);
		}

		public Ticket[] getTickets(String[] params) throws ScriptException,
				CommandException {
			if (preparedScript == null) {
				ArrayList l = getTicketByTypeScripts(2, btnNumber, params, 1000);
				preparedScript = (Script[]) l.toArray(new Script[0]);
			}
			TicketDataHandlerImpl h = new TicketDataHandlerImpl();
			// Reads the queue in batches of 1000 positions, so long queues need fewer scripts than
			// the group default of 100.
			getTicketsByType(2, btnNumber, params, h, 1000);
			return h.getTickets();
		}

		public String getButtonName() {
			return btnName;
		}

		public String getButtonLetter() {
			return btnLetter;
		}

		public int getTicketCount() {
			return btnQueue;
		}

		public int getRealWaitingTime() {
			// Unlike _Group, button times are returned as fetched, with no doubling.
			return btnRwt;

		}

		public int getEstematedWaitingTime() {
			return btnEstw;
		}

		public int memberOf() {
			// Looked up in the BUTTON/GROUPS setting each call; -1 when no entry covers this
			// button.
			return getButtonGroup(btnNumber);
		}

		public void putTicket(SimpleTicket ticket, int sort) throws ScriptException, CommandException {
			// Builds FUNC_BUTTON_MOVE_NUMBER(from-button to-button track mode), with this button
			// as the target and one of the INSERT_* values as the mode.
			StringBuffer sb = new StringBuffer();
			sb.append("FUNC_BUTTON_MOVE_NUMBER(");
			sb.append(ticket.getItemButton());
			sb.append(" ");
			sb.append(btnNumber);
			sb.append(" ");
			sb.append(ticket.getItemTrack());
			sb.append(" ");
			sb.append(sort);
			sb.append(")");
			// A new script is created for each move and removed right after it runs, so none is
			// left in the manager.
			Script insertFirst = sManager.createScript("InsertFirst", sb
					.toString());
			insertFirst.execute();
			sManager.killScript(insertFirst);
		}

		public void putTicketLast(SimpleTicket ticket) throws ScriptException, CommandException {
			putTicket(ticket, QueueManager.INSERT_LAST);
		}

		public void putTicketFirst(SimpleTicket ticket) throws ScriptException, CommandException {
			putTicket(ticket, QueueManager.INSERT_FIRST);
		}

		public void putTicketSorted(SimpleTicket ticket) throws ScriptException, CommandException {
			putTicket(ticket, QueueManager.INSERT_SORT);
		}
		
		public void removeTicket(SimpleTicket ticket, int workstation) throws ScriptException, CommandException{
			// Builds FUNC_REMOVE(workstation ticket-number category 0 0) and, like putTicket,
			// kills the script once it has run.
			StringBuffer src = new StringBuffer();
			src.append("FUNC_REMOVE(");
			src.append(workstation);
			src.append(" ");
			src.append(ticket.getItemNumber());
			src.append(" ");
			src.append(ticket.getItemCategory());
			src.append(" 0 0)");
			Script remove = sManager.createScript("remove", src.toString());
			remove.execute();
			sManager.killScript(remove);
		}

		/**
		 * Never assigned in this class; the name comes from btnName.
		 */
		protected String ButtonName;

		protected Script ButtonInfoScript;

		protected int btnNumber;

		protected String btnLetter;

		protected String btnName;

		protected int btnQueue;

		protected int btnRwt;

		protected int btnEstw;

		Script[] preparedScript = null;

		private final String BUTTON_LETTER = "BUTTON_LETTER";

		private final String BUTTON_NAME = "BUTTON_NAME";

		private final String BUTTON_QUEUE = "BUTTON_QUEUE";

		private final String BUTTON_RWT = "BUTTON_RWT";

		private final String BUTTON_ESTW = "BUTTON_ESTW";
	}

	/**
	 * Builds one TicketImpl per record and collects them in arrival order; t is the ticket being
	 * filled between ticketInfoStart and ticketInfoEnd.
	 */
	private class TicketDataHandlerImpl implements TicketDataHandler {
		private ArrayList list = new ArrayList();

		private TicketImpl t;

		public TicketDataHandlerImpl() {
		}

		/**
		 * Every handler call returns CONTINUE, so every ticket and field is kept.
		 */
		public int ticketInfoStart() {
			t = new TicketImpl();
			return CONTINUE;
		}

		public int ticketData(String type, String value) {
			t.setParameter(type, value);
			return CONTINUE;
		}

		public int ticketInfoEnd() {
			// The ticket is added only when its record ends, so a ticket whose record never ends
			// is not listed.
			list.add(t);
			return CONTINUE;
		}

		public void endOfList() {

		}

		public Ticket[] getTickets() {
			return (Ticket[]) list.toArray(new Ticket[0]);
		}

	}

	/*This class is used to get ticket info that is only available in R version
	 * Keep a table with the current group and ticket numbers*/
	public class RVersionTicketData {
		/**
		 * Maps a group number to its RGroup; entries are made on first lookup and kept for this
		 * manager's lifetime.
		 */
		Hashtable groupData = new Hashtable();
		

		public RVersionTicketData() {
		}

		public int getWaitingTime(int group, int ticketNumber)
				throws ScriptException, CommandException {
			return findTicket(group, ticketNumber).wTime;
		}

		public int getAverageWaitingTime(int group, int ticketNumber)
				throws ScriptException, CommandException {
			return findTicket(group, ticketNumber).avgWTime;
		}

		private RTicketData findTicket(int groupNr, int ticketNumber)
				throws ScriptException, CommandException {
			// The RGroup and its script are created once per group number and reused by all later
			// lookups.
			RGroup group = (RGroup) groupData.get(new Integer(groupNr));
			if (group == null) {
				group = new RGroup(groupNr);
				groupData.put(new Integer(groupNr), group);
			}
			RTicketData[] tickets = group.getTickets();
			for (int i = 0; i < tickets.length; i++) {
				if (tickets[i].ticketNr == ticketNumber)
					return tickets[i];
			}
			// A ticket not in the current queue gives a record whose fields are all -1.
			return new RTicketData(-1, -1, -1);
		}

		public class RGroup {
			/**
			 * Results are reused when fetched at most this long ago, so many tickets read in a
			 * burst cost one script run.
			 */
			final int CACHE_LIVE_TIME = 100;// milliseconds
			RTicketData[] cachedTickets;
			long lastRun;
			/**
			 * For each ticket at position H of group X it prints the number, "|", the time elapsed
			 * since ITEM_START, "|", the button's average serving time, then "-", so rows split on
			 * '-' and columns on '|'.
			 */
			String scriptSrc = "F=GROUP_QUEUE(X)\n"+
							" H=0\n"+
							" WHILE(H LT F) \n"+
							" BEGIN\n"+
							" GROUP_QUEUE_CUSTOMER_ITEM(X H ITEM_NUMBER) \"|\" \n"+
							" " + 
							" TIME_NO-(GROUP_QUEUE_CUSTOMER_ITEM(X H ITEM_START))\"|\""+
							"\n"+
							"  B=GROUP_QUEUE_CUSTOMER_ITEM(X H ITEM_BUTTON)\n"+
							"  I=1\n"+
							"  W=0\n"+
							"  V=0\n"+
							"  WHILE (I LE 21)\n"+
							"  BEGIN\n"+
							"   W=W+BUTTON_TOTAL_SERVING_TIME(B I)\n"+
							"   V=V+BUTTON_TOTAL_SERVING_TIME_COUNT(B I)\n"+
							"   I=I+1\n"+
							"  END\n"+
							"  IF (V GT 0) \n"+
							"  BEGIN \n"+
							"  \"0\"W/V \n"+
							"  END\n"+
							"  ELSE\n"+
							"  BEGIN \n"+
							"   O \n"+
							"  END\n"+
							"  \"-\" \n"+
							"  H=H+1\n"+
							" END";
			Script dataScript;
			public RGroup(int number) throws ScriptException, CommandException {
				// Prefixing X fixes the group the script reads; each RGroup changes only its own
				// copy of the source.
				scriptSrc = "X=" + number + "\n" + scriptSrc;
				dataScript = sManager.createScript("", scriptSrc);
				lastRun = 0;
			}

			public RTicketData[] getTickets() throws ScriptException,
					CommandException {
				// lastRun starts at 0, so the first call always runs the script.
				long elapsed = System.currentTimeMillis() - lastRun;
				if (elapsed > CACHE_LIVE_TIME) {
					int ticketNr;
					int wTime;
					int avgWTime;

					ArrayList arrList = new ArrayList();
					String result = dataScript.execute();
					StringTokenizer rowTokenizer = new StringTokenizer(
							result, "-");
					while (rowTokenizer.hasMoreElements()) {
						// The -1 markers track which column is filled next: number first, then
						// waiting time, then average.
						ticketNr = -1;
						avgWTime = -1;
						wTime = -1;
						StringTokenizer colTokenizer = new StringTokenizer(
								rowTokenizer.nextToken(), "|");
						while (colTokenizer.hasMoreElements()) {
							if (ticketNr == -1) {
								ticketNr = Integer.parseInt(colTokenizer
										.nextToken());
							} else {
								if (wTime == -1) {
									wTime = Integer.parseInt(colTokenizer
											.nextToken());
								} else if (avgWTime == -1)
									avgWTime = Integer.parseInt(colTokenizer
											.nextToken());
							}
						}
						// The argument order is number, average, waiting, which differs from the
						// column order in the output.
						arrList.add(new RTicketData(ticketNr, avgWTime, wTime));

					}
					cachedTickets = new RTicketData[arrList.size()];
					cachedTickets = (RTicketData[]) arrList.toArray(cachedTickets);
					// The timestamp is taken after parsing, so the cache window starts when the
					// data is ready.
					lastRun = System.currentTimeMillis();

				}
				return cachedTickets;
			}
		}

		/**
		 * A plain holder for one parsed row; -1 in a field means the row had no value for it.
		 */
		public class RTicketData {
			int ticketNr; 
			int avgWTime;
			int wTime;
			RTicketData(int t, int a, int w) {
				ticketNr = t;
				avgWTime = a;
				wTime = w;
			}
		}
	}
	public String findGroupLetter(int group) throws ScriptException, CommandException {
		// Goes through the shared letter cache.
		return findGroupLetter(group, true);
	}
	public Script getScriptForTicketsByGroup(int group) throws ScriptException,
	CommandException {
		// The returned script is not run here; each run prints "number|track|category;" for every
		// ticket in the group's queue, in queue order.
		StringBuffer sb = new StringBuffer();
		sb.append("C = ");
		sb.append(group);
		sb.append("\n");
		sb.append("F = GROUP_QUEUE(C)\n");
		sb.append("G = 0\n");
		sb.append("WHILE(G LT F)\n");
		sb.append("BEGIN\n");
		sb.append("\tGROUP_QUEUE_CUSTOMER_ITEM(C G ITEM_NUMBER)");
		sb.append("\"|\"GROUP_QUEUE_CUSTOMER_ITEM(C G ITEM_TRACK)");
		sb.append("\"|\"GROUP_QUEUE_CUSTOMER_ITEM(C G ITEM_CATEGORY)");
		sb.append("\";\"\n");
		sb.append("\tG = G + 1\n");
		sb.append("END\n");

		return sManager.createScript("", sb.toString());
	}
	public Script getScriptForTicketsByButton(int button) throws ScriptException,
			CommandException {

		StringBuffer sb = new StringBuffer();
		// The script walks every group queue, resetting D per group, and for tickets whose
		// ITEM_BUTTON equals B prints number, track and category. With a valid entry button it
		// then adds that button's letter and a group letter found through it, ending with ';';
		// otherwise it prints "|;".
		sb.append("B=").append(button).append("\n").append("G = ")
				.append("MAX_GROUPS\n").append("C = 1\n").append("D = 0\n")
				.append("WHILE(C LE G)\n").append("BEGIN\n").append(
						"F = GROUP_QUEUE(C)\n").append("WHILE(D LT F)\n")
				.append("BEGIN\n").append(
						"IF(GROUP_QUEUE_CUSTOMER_ITEM(C D ITEM_BUTTON) EQ B)\n")
				.append("BEGIN\n").append(
						"GROUP_QUEUE_CUSTOMER_ITEM(C D ITEM_NUMBER)   \"|\"\n")
				.append("GROUP_QUEUE_CUSTOMER_ITEM(C D ITEM_TRACK)    \"|\"\n")
				.append("GROUP_QUEUE_CUSTOMER_ITEM(C D ITEM_CATEGORY) \"|\"\n")
				.append(
						"O=GROUP_QUEUE_CUSTOMER_ITEM(C D ITEM_ENTER_BUTTON)\n")
				.append("IF ( O GT 0 AND O LE MAX_BUTTONS) BEGIN\n").append(
						"BUTTON_LETTER(O) \"|\"\n").append(
						"GROUP_LETTER(BUTTON_CUSTOMER_ITEM(O ITEM_CATEGORY)) \";\"\n").append("END\nELSE BEGIN").append("\"|\"\n").append(
						"\";\"\n").append("END\n").append("END\n").append(
						"D = D + 1\n").append("END\n").append("D = 0\n")
				.append("C = C + 1\n").append("END\n");

		return sManager.createScript("", sb.toString());
	}

	protected ArrayList getTicketByTypeScripts(int type, int no, String[] params,
			int max) throws ScriptException, CommandException {
		ArrayList list = new ArrayList();
		// Mirrors getTicketsByType but returns one unrun script per batch, for
		// getTicketsFromScript to run later.
		int groupButton = 0;
		if (type != 1) {
			groupButton = getButtonGroup(no);
		}
		// A button's tickets wait in the queue of the button's group.
		int queue = (type == 1) ? no : groupButton;
		// build script

		String src = "";
		// add fetching of paramteres
		for (int i = 0; i < params.length; i++)
			if (isStringParam(params[i]))
				if (params[i].equals("ITEM_START")
						|| params[i].equals("ITEM_ENTER")) {
					// Time fields are printed as text by PRINT_TIME_SEC, the fields named in
					// isStringParam use the _STR form, and all others use the numeric call.
					src += "\"" + ParameterMapping.getShortName(params[i])
							+ "=\" PRINT_TIME_SEC(GROUP_QUEUE_CUSTOMER_ITEM("
							+ queue + " A " + params[i] + ")) \";\"";
				} else
					src += "\"" + ParameterMapping.getShortName(params[i])
							+ "=\" GROUP_QUEUE_CUSTOMER_ITEM_STR(" + queue
							+ " A " + params[i] + ") \";\"";
			else
				src += "\"" + ParameterMapping.getShortName(params[i])
						+ "=\" GROUP_QUEUE_CUSTOMER_ITEM(" + queue + " A "
						+ params[i] + ") \";\"";
		// Each ticket record ends with '$', the separator the parsers split on.
		src += "\"$\"";

		int current = 0;
		String script = "";
		// The queue length is read now, so the scripts cover only the positions that existed when
		// they were built.
		int total = Integer.parseInt(sManager.createScript("total",
				"GROUP_QUEUE(" + queue + ")").execute());
		// run batches
		while (current < total) {
			// Each batch covers positions current to last-1; with 250 tickets and max 100 this
			// gives 0-99, 100-199 and 200-249.
			int last = Math.min(current + max,total);
			if (type == 1) {
				script = "A = " + current + "\n" + "B = " + last + "\n"
						+ "WHILE(A LT B)\n" + "BEGIN\n" + src + "A = A + 1\n"
						+ "END";
			} else {
				// For a button, the batch walks the group's positions but prints only records
				// whose ITEM_BUTTON equals this button, so a batch can print fewer records than
				// its range.
				script = "A = " + current + "\n" + "G = " + groupButton + "\n"
						+ "Q = " + last + "\n" + "C = " + no + "\n"
						+ "WHILE(A LT Q)\n" + "BEGIN\n"
						+ "B = GROUP_QUEUE_CUSTOMER_ITEM(G A ITEM_BUTTON)\n"
						+ "IF(B EQ C)\n" + "BEGIN\n" + src + "END\n"
						+ "A = A + 1\n" + "END\n";
			}
			list.add(sManager.createScript("all", script));
			current = last;
		}
		return list;
	}

	protected void getTicketsFromScript(
			Script[] script,
			String[] params,TicketDataHandler cdh) throws ScriptException, CommandException {
		StringBuffer sresult = new StringBuffer();

		int res;
		// All batch outputs are joined first, so records are parsed only after every script has
		// run.
		for (int i=0;i<script.length;i++)
			sresult.append(script[i].execute());
		// parse return
		String result = sresult.toString();
		StringTokenizer tn = new StringTokenizer(result, "$");
		while (tn.hasMoreTokens()) {
			String tok = tn.nextToken();
			// The code returned by each handler call is checked at the next step: 0 stops at once
			// without endOfList, SKIP_ALL drains the rest, NEXT_TICKET stops this ticket's fields.
			res = cdh.ticketInfoStart(); 
			for (int i = 0; i < params.length; i++) {
				switch (res) {
				case 0:
					return;
				case TicketDataHandler.SKIP_ALL:
					// skip the remaining tickets
					while (tn.hasMoreTokens()) {
						tok = tn.nextToken();
					}
					// fall through
				case TicketDataHandler.NEXT_TICKET:
					i = params.length;
					res = TicketDataHandler.CONTINUE;
					break;
				default:
					res = cdh.ticketData(params[i],
							getValue(tok, ParameterMapping
									.getShortName(params[i])));
					break;
				}
			}
			if (res == TicketDataHandler.CONTINUE)
				res = cdh.ticketInfoEnd() + 8;

			switch (res & 7) {
			case 0:
				return;
			case TicketDataHandler.SKIP_ALL:
				while (tn.hasMoreTokens()) {
					tok = tn.nextToken();
				}
				// A ticket stopped by SKIP_ALL before ticketInfoEnd still gets it once here; with
				// the marker bit set it is not called twice.
				if ((res & 8) == 0)
					cdh.ticketInfoEnd();
				break;
			}
		}
		cdh.endOfList();
	}
	/**
	 * gets ticket data
	 * 
	 * @param type
	 *           1=group, 2=button
	 * @throws ScriptException
	 */
	protected void getTicketsByType(int type, int no, String[] params,
			TicketDataHandler cdh, int max) throws ScriptException,
			CommandException {

		// For type 2 the queue to read is that of the button's group from the BUTTON/GROUPS
		// setting; a button with no entry gives group -1.
		int groupButton = 0;
		if (type != 1) {
			groupButton = getButtonGroup(no);
		}
		int queue = (type == 1) ? no : groupButton;
		// build script

		String src = "";
		// add fetching of paramteres
		for (int i = 0; i < params.length; i++)
			if (isStringParam(params[i]))
				if (params[i].equals("ITEM_START")
						|| params[i].equals("ITEM_ENTER")) {
					src += "\"" + ParameterMapping.getShortName(params[i])
							+ "=\" PRINT_TIME_SEC(GROUP_QUEUE_CUSTOMER_ITEM("
							+ queue + " A " + params[i] + ")) \";\"";
				} else
					src += "\"" + ParameterMapping.getShortName(params[i])
							+ "=\" GROUP_QUEUE_CUSTOMER_ITEM_STR(" + queue
							+ " A " + params[i] + ") \";\"";
			else
				src += "\"" + ParameterMapping.getShortName(params[i])
						+ "=\" GROUP_QUEUE_CUSTOMER_ITEM(" + queue + " A "
						+ params[i] + ") \";\"";
		// Each record is a run of SHORTNAME=value; fields ended by '$', so getValue finds a field
		// by its short name within one record.
		src += "\"$\"";

		int current = 0;
		StringBuffer sresult = new StringBuffer();
		String script = "";
		// Runs a one-line script to get the queue length; a length of 0 skips the batch loop and
		// goes straight to parsing.
		int total = Integer.parseInt(sManager.createScript("total",
				"GROUP_QUEUE(" + queue + ")").execute());
		// run batches
		while (current < total) {
			// last never passes total; a max of 100 over 250 positions gives three runs ending at
			// 100, 200 and 250.
			int last = Math.min(current + max,total);
			if (type == 1) {
				script = "A = " + current + "\n" + "B = " + last + "\n"
						+ "WHILE(A LT B)\n" + "BEGIN\n" + src + "A = A + 1\n"
						+ "END";
			} else {
				script = "A = " + current + "\n" + "G = " + groupButton + "\n"
						+ "Q = " + last + "\n" + "C = " + no + "\n"
						+ "WHILE(A LT Q)\n" + "BEGIN\n"
						+ "B = GROUP_QUEUE_CUSTOMER_ITEM(G A ITEM_BUTTON)\n"
						+ "IF(B EQ C)\n" + "BEGIN\n" + src + "END\n"
						+ "A = A + 1\n" + "END\n";
			}
			// Each batch script is created, run and its output appended; the output of all batches
			// is parsed together.
			sresult.append(sManager.createScript("all", script).execute());
			current = last;

		}
		// parse return
		String result = sresult.toString();
		StringTokenizer tn = new StringTokenizer(result, "$");
		while (tn.hasMoreTokens()) {
			String tok = tn.nextToken();
			// A new ticket starts for every '$'-ended record, and each field is handed to the
			// handler under its full parameter name.
			int res = cdh.ticketInfoStart();
			for (int i = 0; i < params.length; i++) {
				switch (res) {
				case 0:
					return;
				// SKIP_ALL drains the tokens and falls into NEXT_TICKET, which ends the field loop
				// with CONTINUE so this ticket is still closed below.
				case TicketDataHandler.SKIP_ALL:
					// skip the remaining tickets
					while (tn.hasMoreTokens()) {
						tok = tn.nextToken();
					}
					// fall through
				case TicketDataHandler.NEXT_TICKET:
					i = params.length;
					res = TicketDataHandler.CONTINUE;
					break;
				default:
					res = cdh.ticketData(params[i],
							getValue(tok, ParameterMapping
									.getShortName(params[i])));
					break;
				}
			}
			// Only a ticket whose last code is CONTINUE is closed here; NEXT_TICKET from
			// ticketData leaves it unclosed and moves to the next record.
			if (res == TicketDataHandler.CONTINUE)
				res = cdh.ticketInfoEnd() + 8;

			// A handler returning 0 from ticketInfoEnd stops the whole read before endOfList is
			// called.
			switch (res & 7) {
			case 0:
				return;
			case TicketDataHandler.SKIP_ALL:
				while (tn.hasMoreTokens()) {
					tok = tn.nextToken();
				}
				if ((res & 8) == 0)
					cdh.ticketInfoEnd();
			}
		}
		cdh.endOfList();
	}

	/**
	 * gets number of buttons
	 */
	public int getButtonCount() {
		try {
			// Any failure is printed and reported as -1.
			return Integer.parseInt(ButtonNumScript.execute());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * gets all buttons
	 */
	public Button[] getButtons() {
		ArrayList list = new ArrayList();
		try {
			String gData;
			// Each '#'-ended record becomes one _Button built from its fields, with no further
			// server call per button.
			StringTokenizer st = new StringTokenizer(Buttons
					.execute(), "#");

			while (st.hasMoreTokens()) {
				gData = st.nextToken();
				list.add(new _Button(getIntValue(gData, "BUTTON_NUMBER"),
						getValue(gData, "BUTTON_LETTER"), getValue(gData,
								"BUTTON_NAME"), getIntValue(gData,
								"BUTTON_QUEUE"), getIntValue(gData,
								"BUTTON_RWT"), getIntValue(gData,
								"BUTTON_ESTW")));
			}
		} catch (Exception e) {
			// On failure the buttons parsed so far are still returned.
			e.printStackTrace();
		}
		return (Button[]) list.toArray(new Button[0]);
	}

	/**
	 * gets all groups
	 */
	public Group[] getGroups() {
		// Workloads are matched to records by position i, so the first record takes workLoads[0].
		int[] workLoads = getWorkLoads();
		int i = 0;
		ArrayList list = new ArrayList();
		try {
			String gData;
			StringTokenizer st = new StringTokenizer(Groups
					.execute(), "#");
			
			while (st.hasMoreTokens()) {
				int workload;
				if (workLoads == null){
					workload = -1;
				} else {
					workload = workLoads[i];
				}
				gData = st.nextToken();
				// Built with the bulk constructor, so each group's letter stays null until it is
				// refreshed.
				list.add(new _Group(getIntValue(gData, "GROUP_NUM"),
						getIntValue(gData, "GROUP_QUEUE"), getIntValue(gData,
								"GROUP_ESTW"), getIntValue(gData, "GROUP_RWT"),
						getIntValue(gData, "GROUP_OPEN_COUNTER"),
						getIntValue(gData, "GROUP_LAST_SERVED_NO"),
						getValue(gData, "GROUP_NAME"), workload));
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (Group[]) list.toArray(new Group[0]);
	}

	/**
	 * returns number of groups
	 */
	public int getGroupCount() {
		try {
			return Integer.parseInt(GroupNumScript.execute());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * return group information object
	 */
	public Group getGroup(int group) throws ScriptException, CommandException {
		// Builds a new _Group on each call, so every call fetches from the server.
		return new _Group(group);
	}

	/**
	 * returns integer value from string
	 */
	protected int getIntValue(String source, String var) {
		String numVal = getValue(source, var);
		// An empty value counts as 0, so "BUTTON_QUEUE=;" parses as 0.
		if (numVal.equals("")) {
			numVal = "0";
		}
		return Integer.parseInt(numVal);
	}

	/**
	 * gets a value from a string
	 */
	protected String getValue(String source, String var) {
		// Takes the text after "var=" at the start of a field, up to the next ';'. Example:
		// "A=5;B=x;" with "A" gives substring(2, 3) = "5"; "P14=" does not match "P1". Returns null
		// when var is absent.
		int varpos = source.indexOf(var + "=");
		while (varpos > 0 && ";#$".indexOf(source.charAt(varpos - 1)) == -1) {
			varpos = source.indexOf(var + "=", varpos + 1);
		}
		if (varpos > -1) {
			return source.substring(varpos + var.length() + 1, source.indexOf(
					";", varpos));
		} else {
			return null;
		}
	}
		
	protected boolean isStringParam(String param) {

		// These fields are fetched as text rather than as numbers when ticket scripts are built.
		if (param.equals("ITEM_NAME")
				|| param.equals("ITEM_NINO")
				|| param.equals("ITEM_ENTER")
				|| param.equals("ITEM_START")
				|| param.equals("ITEM_CARD1")
				|| param.equals("ITEM_CARD2")
				|| param.equals("ITEM_CARD3")
				|| param.equals("ITEM_CARD_VERIFIED")
				|| param.equals("ITEM_ID")
				|| param.equals("ITEM_NOTES"))
			return true;
		return false;
	}

	public int getButtonGroup(int button) {
		int equalsPos = 0;
		int entryStart = 0;
		int sbutton = 0;
		int ebutton = 0;
		try {
			// entries look like "<button>[-<button>]=<group>", separated by commas
			String key = settings.getStringSetting("BUTTON", "GROUPS");
			// With "1-3=2,4=5" and button 4, the entry "1-3" misses and entryStart moves to 6. The
			// next '=' at 7 gives "4", which matches, and the digits after it up to the next comma
			// or the end give 5. No match or any malformed number gives -1.
			do {
				if ((equalsPos = key.indexOf("=", equalsPos + 1)) <= -1)
					return -1;
				String buttons = key.substring(entryStart, equalsPos);
				// After the last comma indexOf gives -1 and entryStart becomes 0; by then the
				// current entry is the last, and if it misses, the next '=' search fails and -1 is
				// returned.
				entryStart = key.indexOf(",", entryStart) + 1;
				if (buttons.indexOf("-") > -1) {
					sbutton = Integer.parseInt(buttons.substring(0, buttons.indexOf("-")));
					ebutton = Integer.parseInt(buttons.substring(buttons.indexOf("-") + 1));
				} else {
					sbutton = ebutton = Integer.parseInt(buttons);
				}
			} while (button < sbutton || button > ebutton);
			int commaPos = key.indexOf(",", equalsPos + 1);
			return Integer.parseInt(key.substring(equalsPos + 1, commaPos == -1 ? key.length() : commaPos));
		} catch (Exception e) {
			return -1;
		}
	}

	public Button getButton(int b) {
		// A new button is built and fetched on each call, and it replaces any earlier entry for
		// this number in buttonCache.
		Button btn = new _Button(b);
		buttonCache.put(String.valueOf(b), btn);
		return btn;

	}

	public Button getButtonFromCategory(int category) {
		int b = 0;
		try {
			// Reads the ITEM_BUTTON of the ticket at the last position of the category's queue,
			// GROUP_QUEUE(category)-1.
			Script ButtonCategoryScript = sManager.createScript("ButtonCategory", "GROUP_QUEUE_CUSTOMER_ITEM( " + category + " GROUP_QUEUE(" + category + ") - 1 ITEM_BUTTON" + ")");
			String buttonInfo = ButtonCategoryScript.execute();
			b = Integer.parseInt(buttonInfo);
			sManager.killScript(ButtonCategoryScript);
		} catch (Exception e) {
			// The error is only printed; b stays 0, and a button is built from number 0.
			System.out.println(e);
		}

		return new _Button(b);
	}
	
	/*Returns the GroupLetter for a specific ticket*/
	public String getGroupLetter(Ticket t) throws ScriptException, CommandException {
		return getGroupLetter(t,true);

	}

	/*Gets the group letter, with useCache false it is fetched from the server again*/
	public String getGroupLetter(Ticket t, boolean useCache) throws ScriptException, CommandException {
		// The ticket's ITEM_CATEGORY is used as the group number.
		return findGroupLetter(t.getItemCategory(), useCache);
	}

	/*Returns the GroupLetter for a specific group*/
	public String findGroupLetter(int group, boolean useCache) throws ScriptException, CommandException {
		String letter =null;
		Integer wrappedNumber = new Integer(group);
		
		// With useCache false the cached value is not read, but the fresh result still replaces it
		// in the cache.
		if (useCache) {
			letter = (String) groupLetterCache.get(wrappedNumber);
		}	
		if (letter == null) {
			Script s = sManager.createScript("GroupLetterConv","GROUP_LETTER( " + group +")");
			letter = s.execute();	
			groupLetterCache.put(wrappedNumber, letter);
		}
		return letter;
	}

	/*moves a specific ticket from one button to another
	 * the ticket is identified by its button and track*/
	public void moveTicket(Ticket cust, int dest, int pos) {
		try {
			// The ticket's ITEM_BUTTON and ITEM_TRACK are used as text, so this works on any
			// Ticket that has those two fields.
			Script MoveScript = sManager.createScript("MoveCustomer",
					"FUNC_BUTTON_MOVE_NUMBER(" + cust.getParameter("ITEM_BUTTON")
							+ " " + dest + " " + cust.getParameter("ITEM_TRACK")
							+ " " + pos + ")");
			MoveScript.execute();
		} catch (Exception e) {
			// Errors are printed, not thrown, so the caller cannot tell whether the move took
			// place.
			System.out.println(e);
		}
	}

}
