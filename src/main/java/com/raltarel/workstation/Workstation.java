package com.raltarel.workstation;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.queue.QueueManager;
import com.raltarel.scripting.Script;
import com.raltarel.scripting.ScriptException;
import com.raltarel.scripting.ScriptManager;
import com.raltarel.tickets.CurrentTicket;
import com.raltarel.tickets.DefaultTicket;
import com.raltarel.user.User;
import com.raltarel.user.UserManager;

import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Workstation class holds a workstation connection attached to a User (the
 logged on user).
 */
public abstract class Workstation {
    private ScriptManager smanager;
    private int workstation;
    private SmartCompiledScript scriptKTText; //the text show on the KT2143 (Display itms from Ticket Data)
    private SmartCompiledScript scriptCallNext;
    private SmartCompiledScript scriptClose;
    private SmartCompiledScript scriptGetPriority;
    private SmartCompiledScript DummyScript;
    private String errorState;
    private Script scriptIsOpen;
    private UserManager uManager;
    private Script RecallScript;
    private Script AlarmScript;
    /**
     * Items fetched when no parameter list is given.
     */
    private String[] default_params = {"ITEM_TRACK", "ITEM_BUTTON", "ITEM_START"}; // default data fetch
    private int state;
    private CurrentTicket cTicket;
    private Connection conn;
    private int key_max = 0;

    // general cache
    Hashtable paramScripts = new Hashtable();
    Hashtable cachedTicketScripts = new Hashtable();

    protected PrintStream dbOut = null;

    /**
     * Kills every script this workstation holds, including both caches. CommandException is
     * swallowed because finalize cannot propagate it.
     */
    public void finalize() {
        try {
            smanager.killScript(RecallScript);
            smanager.killScript(scriptCallNext);
            smanager.killScript(scriptClose);
            smanager.killScript(scriptGetPriority);
            smanager.killScript(DummyScript);
            smanager.killScript(scriptKTText);
            smanager.killScript(scriptIsOpen);
            smanager.killScript(AlarmScript);
            killHashScript(paramScripts);
            killHashScript(cachedTicketScripts);
        } catch (CommandException ce) {
        }
    }

    /**
     * overides toString()
     */
    public String toString() {
        return String.valueOf(workstation);
    }

    /**
     * reCall the current or last customer Rings a bell
     *
     * @throws CommandException, ScriptException
     */
    public void recall() throws CommandException, ScriptException {
        // recall last customer
        RecallScript.execute();
    }

    /**
     * is the workstation open @return boolean true if workstation is open
     *
     * @throws ScriptException,CommandException
     */
    public boolean isOpen() throws ScriptException, CommandException {
        // Only "1" means open; any other reply, including empty, is false.
        if (scriptIsOpen.execute().equals("1"))
            return true;

        return false;
    }

    /**
     * is forced Logon set for this workstation @return int is the workstation allowed to login @throws CommandException
     */
    public int getForcedLogin() throws CommandException {
        QWinFactory factory = new QWinFactory(conn);
        com.raltarel.settings.SettingsManager settingsManager = factory.getSettingsManager();
        // A new factory is built on every call. The setting group is named "TERMINAL_SETTING_"
        // plus the group number, e.g. "TERMINAL_SETTING_3". A non-numeric value throws
        // NumberFormatException.
        com.raltarel.settings.SettingsGroup group = settingsManager.getGroupByMember("TERMINAL", "SETTINGS", workstation);
        int g = group.getGroup();
        return Integer.parseInt(settingsManager.getStringSetting("TERMINAL_SETTING_" + g, "FORCE_LOGIN"));
    }

    /**
     * is a forced matter code set for this workstation
     *
     * @return int the forced matter code setting
     * @throws CommandException
     */
    public int getForcedMatterCode() throws CommandException {
        QWinFactory factory = new QWinFactory(conn);
        com.raltarel.settings.SettingsManager settingsManager = factory.getSettingsManager();
        com.raltarel.settings.SettingsGroup group = settingsManager.getGroupByMember("TERMINAL", "SETTINGS", workstation);
        int g = group.getGroup();
        return Integer.parseInt(settingsManager.getStringSetting("TERMINAL_SETTING_" + g, "FORCE_MATTER"));
    }


    /**
     * Moves this customers ticket to current position in queue given with dest param.
     *
     * @param dest representing the number in the queue to move to - see WKSxxx_QUE in the * in the logm file
     * @throws CommandException,ScriptException
     */
    public void moveCurrentTicket(int dest) throws CommandException, ScriptException {
        // an editor may be used to investigate what these commands do...
        if (cTicket != null) {
            // Uses the ticket from the last call or getCurrentTicket. Nothing happens if none was
            // fetched yet.
            Script MoveScript = smanager.createScript("MoveCust", "FUNC_INSERT_LAST(" + workstation + " 5 " + cTicket.getParameter("ITEM_NUMBER") + " " + dest + " 0)");
            MoveScript.execute();
            smanager.killScript(MoveScript);
        }
    }

    /**
     * return logINdId for the currently logged on user.
     *
     * @return logINid
     */
    public int getLoginId() throws ScriptException, CommandException {
        Script loginIdScript = smanager.createScript("getLoginId", "COUNTER_LOGIN_ID(" + workstation + ")");
        String id = loginIdScript.execute();
        smanager.killScript(loginIdScript);
        // -1 is returned when the server reply is not numeric.
        int loginId = -1;
        try {
            loginId = Integer.parseInt(id);
            findPositionOfLogin(loginId);
        } catch (NumberFormatException ex) {
        }

        return loginId;
    }

    public void sendAlarm() throws ScriptException, CommandException {
        AlarmScript.execute();
    }

    /**
     * getter for current active customer item
     *
     * @return CurrentTicket that holds parameter cache properties
     */
    public CurrentTicket getCurrentTicket() {
        // Each call runs a fetch script, builds a new ticket and replaces cTicket.
        return cTicket = new myCurrentTicket(default_params);
    }

    /**
     * recycle current customer - also inserts him in current position in queue
     *
     * @param position representing the number in the queue to move to - see WKSxxx_QUE in the * in the logm file
     * @param times    number of loops
     * @param delay    the delay between recycles in seconds
     * @throws ScriptException,CommandException
     */
    public void recycle(int position, int times, int delay) throws ScriptException, CommandException {
        Script recycle = smanager.createScript("recycle", "FUNC_INSERT_RECYCLE(" + workstation + " " + position + " " + times + " " + delay + " 0)");

        recycle.execute();
        smanager.killScript(recycle);
    }

    /**
     * Get customer data
     *
     * @param params -> each param represents a customer data param (see CurrentTicket & COUNTER_CUSTOMER_ITEM in qsc_manual.pdf)
     * @return CurrentTicket that holds parameter cache properties
     */
    public CurrentTicket getCurrentTicket(String[] params) {
        return cTicket = new myCurrentTicket(params);
    }

    /**
     * Moves this customers ticket to current position in queue given with dest param.
     *
     * @param dest representing the number in the queue to move to - see WKSxxx_QUE in the * in the logm file
     * @param sort 0=insert last, 1=insert first, 4=insert sorted, any other value inserts last.
     * @throws CommandException,ScriptException
     */
    public void moveCurrentTicket(int dest, int sort) throws CommandException, ScriptException {
        // The ticket is refreshed first so ITEM_NUMBER is current. getCurrentTicket always returns
        // a new object.
        cTicket = getCurrentTicket();
        String insertMethod;
        int pos = 5;
        // an editor may be used to investigate what these commands do...
        if (cTicket != null) {
            switch (sort) {
                case QueueManager.INSERT_LAST:
                    insertMethod = "FUNC_INSERT_LAST";
                    break;
                case QueueManager.INSERT_FIRST:
                    insertMethod = "FUNC_INSERT_FIRST";
                    break;
                case QueueManager.INSERT_SORT:
                    insertMethod = "FUNC_INSERT_SORT";
                    // The sorted insert passes 3 where the other methods pass 5.
                    pos = 3;
                    break;
                default:
                    insertMethod = "FUNC_INSERT_LAST";
                    break;
            }
            // With workstation 7, sort 1, ticket 42 and dest 2 this sends FUNC_INSERT_FIRST(7 5 42
            // 2 0).
            Script MoveScript = smanager.createScript("MoveCust", insertMethod + "(" + workstation + " " + pos + " " + cTicket.getParameter("ITEM_NUMBER") + " " + dest + " 0)");
            MoveScript.execute();
            smanager.killScript(MoveScript);
        }
    }

    /**
     * setMatter in current subservice to given matter.
     *
     * @param matter desired matterCode
     * @throws CommandException,ScriptException
     */
    public void setMatterCode(int matter) throws CommandException, ScriptException {
        Script MatterScript = smanager.createScript("MatterScript", "FUNC_MATTER(" + workstation + " " + matter + " 0 0 0)");
        MatterScript.execute();
        smanager.killScript(MatterScript);
    }

    /**
     * sets Matter in current subservice to given matter (ie RECALL service)
     *
     * @param matter
     * @throws CommandException,ScriptException
     */
    public void presetMatterCode(int matter) throws CommandException, ScriptException {
        Script MatterScript = smanager.createScript("MatterScript", "FUNC_MATTER_PRESET(" + workstation + " " + matter + " 0 0 0)");
        MatterScript.execute();
        smanager.killScript(MatterScript);
    }

    /**
     * are there Matter codes in current Subservice
     *
     * @throws ScriptException
     * @throws CommandException
     * @return boolean did we have Matter codes
     */
    public boolean hasMatterCodes() throws ScriptException, CommandException {
        Script script = smanager.createScript("Get matter codes", "COUNTER_MATTER_CODE(" + workstation + ")");
        String result = script.execute();
        smanager.killScript(script);
        // Only "0" means no matter codes; any other reply counts as having some.
        return !result.equalsIgnoreCase("0");
    }

    /**
     * call ticket with given number
     *
     * @throws CommandException
     * @throws ScriptException
     * @return CurrentTicket of the called ticket
     */
    public CurrentTicket callByNumber(int number) throws CommandException, ScriptException, ErrorStateException {
        return callByNumber(number, false);
    }

    /**
     * call ticket with given number
     *
     * @throws CommandException
     * @throws ScriptException
     * @return CurrentTicket of the called ticket
     */
    public CurrentTicket callByNumber(int number, boolean override) throws CommandException, ScriptException, ErrorStateException {
        return callByNumber(number, default_params, override);
    }

    /**
     * call ticket with given number and given Priority
     *
     * @throws CommandException
     * @throws ScriptException
     * @return CurrentTicket of the called ticket
     */
    public CurrentTicket callByNumber(int number, int priority, boolean override) throws CommandException, ScriptException, ErrorStateException {
        return callByNumber(number, priority, default_params, override);
    }

    /**
     * call ticket with given number
     *
     * @throws CommandException
     * @throws ScriptException
     * @return CurrentTicket of the called ticket
     */
    public CurrentTicket callByNumber(int number, String[] param, boolean override) throws CommandException, ScriptException, ErrorStateException {
        // Without an explicit priority the workstation's current one is used. A non-numeric reply
        // throws NumberFormatException.
        int priority = getPriority();
        return callByNumber(number, priority, param, override);
    }

    /**
     * call ticket with given number and given priority
     *
     * @throws CommandException
     * @throws ScriptException
     * @return CurrentTicket of the called ticket
     */
    public CurrentTicket callByNumber(int number, int priority, String[] param, boolean override) throws CommandException, ScriptException, ErrorStateException {

        // override selects FUNC_CALL_OVERRIDE. With workstation 7, number 42 and priority 2 the
        // source is FUNC_CALL(7 42 2 0 1) followed by the error-state suffix.
        Script ScriptRandomCall = smanager.createScript("RandomCall", ((override) ? "FUNC_CALL_OVERRIDE(" : "FUNC_CALL(") + workstation + " " + number + " " + priority + " 0 1) " + errorState);

        int state = getErrorState(ScriptRandomCall.execute());

        //make sure we aren't left with the 'call later screen'
        DummyScript.execute();
        smanager.killScript(ScriptRandomCall);
        if (state != 0) throw new ErrorStateException(state, ScriptRandomCall);

        return cTicket = new myCurrentTicket(param);
    }

    /**
     * get the next customer, available as a CurrentTicket - when params are cached
     *
     * @param params customer data params to fetch
     * @throws CommandException
     * @throws ScriptException
     * @throws ErrorStateException
     * @return CurrentTicket that holds parameter cache properties
     */
    public CurrentTicket callNext(String[] params) throws CommandException, ScriptException, ErrorStateException {
        String num;
        // The error state is kept in the field; any nonzero value throws before a ticket is built.
        state = getErrorState(num = scriptCallNext.execute());
        if (state != 0) throw new ErrorStateException(state, scriptCallNext);

        if (num != null) num = num.substring(0, num.indexOf("|")); //hide error state

        return cTicket = new myCurrentTicket(params);
    }

    public CurrentTicket callNext() throws CommandException, ScriptException, ErrorStateException {
        return callNext(default_params);
    }

    /**
     * close the current active subservice
     *
     * @throws CommandException
     * @throws ScriptException
     * @throws ErrorStateException
     */
    public void close() throws CommandException, ScriptException, ErrorStateException {
        state = getErrorState(scriptClose.execute());
        if (state != 0) throw new ErrorStateException(state, scriptClose);
    }

    /**
     * Simulates that a KT2143 key has been pressed on the workstation
     *
     * @param key -> which key
     * @throws CommandException
     * @throws ScriptException
     * @return
     */
    public String simulateKT2143Key(int key) throws CommandException, ScriptException {
        Script keyScript;
        // key_max is read once from TERMINAL_TYPE_1 and kept. 0 means not loaded yet, so a setting
        // of 0 is re-read on every call and rejects every key.
        if (key_max == 0) {
            QWinFactory factory = new QWinFactory(conn);
            com.raltarel.settings.SettingsManager settingsManager = factory.getSettingsManager();
            key_max = settingsManager.getNumericSetting("TERMINAL_TYPE_1", "KEY_MAX");
        }
        // Valid keys are 1 to key_max inclusive.
        if (key < 1 || key > key_max)
            throw new IllegalArgumentException("Key must be a positive number");

        // An existing script named "KT2143_<key>" is reused before a new one is created.
        if ((keyScript = smanager.getScript("KT2143_" + key)) == null)
            keyScript = smanager.createScript("KT2143_" + key, "FUNC_COUNTER_KEY(" + workstation + " " + key + ")");

        String keyString = keyScript.execute();
        smanager.killScript(keyScript);
        return keyString;
    }

    /**
     * Does the qwin db expect a logout before login
     *
     * @throws CommandException
     */
    public void logoff() throws CommandException {
        logoff(workstation);
    }

    /**
     * Log in to this workstation
     *
     * @param logincode desired logincode
     * @return boolean did the logon succeed?
     * @throws CommandException
     * @throws ScriptException
     */
    public boolean logon(int logincode, boolean logoffbefore) throws CommandException, ScriptException {
        if (logoffbefore) {
            // findPositionOfLogin gives a 1-based position, or -1 when the code is unknown, in
            // which case no logoff happens.
            int userpos = findPositionOfLogin(logincode);
            if (userpos != -1)
                logoffUser(userpos);
        }
	    // Sends e.g. "WORK 7 LOGON 1234". Any reply not containing "Failed" counts as success.
	    byte[] logonRep = conn.getCommandAnswer(("WORK "+workstation+" LOGON "+logincode).getBytes());

        if (new String(logonRep).indexOf("Failed") == -1)
            return true;

        return false;
    }

    /**
     * return loginCode for the currently logged on user.
     *
     * @return logINid
     */
    public int getLoginCode() throws CommandException, ScriptException {

        // first get all users from db.
        User[] users = uManager.getUsers();

        // Get name for this user's location
        Script script = smanager.createScript("getLoginId", "LOGIN_NAME(COUNTER_LOGIN_ID(" + workstation + "))");
        String name = script.execute();
        smanager.killScript(script);
        // Check the names
        for (int i = 0; i < users.length; i++) {
            // Users are matched by login name. 0 is returned when none matches.
            if (users[i].getLoginName().equals(name))
                return users[i].getLoginCode();
        }
        return 0;
    }

    /**
     * does the current workstation have an active/current customer
     *
     * @throws ScriptException
     * @throws CommandException
     * @return does the current workstation have an active/current customer
     */
    public boolean hasCurrentCustomer() throws ScriptException, CommandException {
        String scriptString = "COUNTER_CUSTOMER_PRESENT(" + workstation + ")";
        Script script = smanager.createScript("Get current customer", scriptString);
        // A non-numeric reply counts as no current customer.
        int result = 0;
        try {
            result = Integer.parseInt(script.execute());
        } catch (NumberFormatException e) {
        }
        smanager.killScript(script);
        return result == 1;
    }

    /**
     * set the immediate workstation priority; Use the number of the Priority on this terminal (between 1-MAX_PRIO)
     *
     * @param priority New priority for the workstation
     * @throws CommandException
     * @throws ScriptException
     */
    public void setPriority(com.raltarel.priority.Priority priority) throws CommandException, ScriptException {
        // A null priority is ignored.
        if (priority != null)
            setPriority(priority.getPriorityId());
    }

    /**
     * set the immediate workstation priority; Use the number of the Priority on this terminal (between 1-MAX_PRIO)
     *
     * @param priority New priority for the workstation
     * @throws CommandException
     * @throws ScriptException
     */
    public void setPriority(int priority) throws CommandException, ScriptException {
        //Use the number of the Priority on this terminal (between 1-MAX_PRIO)
        Script scriptPriority = smanager.createScript("wkstPriority", "FUNC_PRIORITY(" + workstation + " " + priority + " 0 0 0)");
        scriptPriority.execute();
        smanager.killScript(scriptPriority);
    }

    /**
     * return te current Priority on this workstation
     *
     * @throws CommandException
     * @throws ScriptException
     * @throws ErrorStateException
     * @return int the current Priority on this workstation
     */
    public int getPriority() throws CommandException, ScriptException, ErrorStateException {
        String result = scriptGetPriority.execute();
        return (Integer.parseInt(result));
    }


    public int getId() {
        return workstation;
    }

    /**
     * displays the current Text on this workstation
     *
     * @return int text shown on KT2143 as a number, 0 if not numeric
     */
    public int getKTDisplayText() {
        try {
            // Non-numeric text gives 0, including the "error" text returned on failure.
            return Integer.parseInt(this.getKTDisplayTextStr());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * displays the current Text on this workstation
     *
     * @return String text shown on KT2143
     */
    public String getKTDisplayTextStr() {
        try {
            // Failures are printed and "error" is returned instead of throwing.
            return scriptKTText.execute().trim();
        } catch (ScriptException e) {
            e.printStackTrace();
        } catch (CommandException e) {
            e.printStackTrace();
        }
        return "error";
    }

    protected void logoff(int workstation) throws CommandException {
        conn.getCommandAnswer(("WORK "+workstation+" LOGOFF").getBytes());
    }

    /**
     * Parses "NAME=value;" text. For source "ITEM_TRACK=3;ITEM_BUTTON=1;" and var "ITEM_BUTTON"
     * the result is "1". The +1 skips the "=". Only a whole field name matches, so "ITEM_ENTER"
     * does not match "ITEM_ENTER_BUTTON=". A missing ";" after the match throws.
     */
    protected String getValue(String source, String var) {
        int pos = source.indexOf(var + "=");
        while (pos > 0 && source.charAt(pos - 1) != ';')
            pos = source.indexOf(var + "=", pos + 1);

        if (pos > -1)
            return source.substring(pos + var.length() + 1, source.indexOf(";", pos));

        return null;
    }

    protected Workstation(int workstation, Connection conn) throws CommandException, ScriptException {
        this.conn = conn;
        smanager = ScriptManager.getScriptManager(conn);
        this.workstation = workstation;
        uManager = new UserManager(conn) {
        };
        AlarmScript = smanager.createScript("alarm" + workstation, "FUNC_ALARM(" + workstation + " 0 0 0 0 )");
        scriptIsOpen = smanager.createScript("isopen" + workstation, "COUNTER_OPEN(" + workstation + ")");

        // Suffix for action scripts: a literal "|" then the error state, so results end like
        // "17|0". getErrorState reads the part after the last "|".
        errorState = "\"|\"COUNTER_ERROR_STATE(" + workstation + ")";

        // these scripts are only created on the server when first executed
        scriptCallNext = new SmartCompiledScript(smanager, "wkstCallNext", "FUNC_COUNTER_KEY(" + workstation + " 35) COUNTER_NUM(" + workstation + ")" + errorState);
        scriptClose = new SmartCompiledScript(smanager, "wkstClose", "FUNC_COUNTER_KEY(" + workstation + " 31)" + errorState);
        scriptGetPriority = new SmartCompiledScript(smanager, "wkstClose", "COUNTER_PRIORITY_NUMBER(" + workstation + ")");
        RecallScript = new SmartCompiledScript(smanager, "Recall", "FUNC_ALERT(" + workstation + " 0 0 0 0)");
        DummyScript = new SmartCompiledScript(smanager, "Dummy", "FUNC_COUNTER_KEY(" + workstation + " 33)");
        scriptKTText = new SmartCompiledScript(smanager, "KtText", "COUNTER_CUSTOMER_ITEM(" + workstation + " ITEM_NUMBER) SKIP(2)");
    }

    /**
     * find the position of this loginCode in the .*stat -document.
     *
     * @param loginCode The requested login code
     * @throws CommandException
     * @return the loginCode array position
     */
    private int findPositionOfLogin(int loginCode) throws CommandException {

        // first get all users from db.
        User[] users = uManager.getUsers();

        // Positions are 1-based: index 0 gives 1.
        for (int i = 0; i < users.length; i++) {
            if (users[i].getLoginCode() == loginCode) {
                return i + 1;
            }
        }

        //user was not found
        return -1;
    }

    /**
     * logoff a user (by its position in the logm file).
     *
     * @param position position in the logm
     * @throws CommandException, ScriptException
     */
    private void logoffUser(int position) throws CommandException, ScriptException {
        //need the worksation id, to do a logoff.

        String scriptText = "A = 1\n" +
                "B = MAX_COUNTERS\n" +
                "WHILE(A LE B)\n" +
                "BEGIN\n" +
                "IF(COUNTER_LOGIN_ID(A) EQ " + position + ")" +
                "BEGIN\n" +
                "A\n" +
                "END\n" +
                "A = A + 1" +
                "END\n";
        // The script prints each counter from 1 to MAX_COUNTERS whose login id equals position.
        // That output is taken as the workstation to log off. Empty or non-numeric output,
        // including several concatenated matches, logs nobody off.
        Script loginsScript = smanager.createScript("logins", scriptText);
        String logins = loginsScript.execute();
        smanager.killScript(loginsScript);
        if (!logins.equals("")) {
            try {
                logoff(Integer.parseInt(logins));
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * does this result contain non normal errorCodes
     *
     * @param text to extract errorState from
     * @return error number (1= Script error ; see ErrorStateException for others....)
     */
    private int getErrorState(String text) {
        // Parses the text after the last "|", e.g. "17|0" gives 0. With no "|", lastIndexOf gives
        // -1, so the whole text is parsed. Non-numeric text throws NumberFormatException.
        String es = text.substring(text.lastIndexOf("|") + 1);
        return Integer.parseInt(es);
    }

    /**
     * gets only what was before the errorstate separator
     *
     * @param text to extract errorState from
     * @return result before errorState separator e.g "cost:34.01"
     */
    private String getBeforeErrorState(String text) {
        // Text before the first "|". Throws StringIndexOutOfBoundsException when there is none.
        return text.substring(0, text.indexOf("|"));
    }

    private void killHashScript(Hashtable scripts) throws CommandException {
        Iterator i = scripts.values().iterator();

        while (i.hasNext()) {
            smanager.killScript((Script) i.next());
        }
    }

    /**
     * small private subclass of the script interface to simplify life (and code).
     */
    private class SmartCompiledScript implements Script {
        /**
         * Creates its server script on the first execute or getScriptID and reuses it afterwards.
         * isKilled only changes through setIsKilled.
         */
        ScriptManager sm;
        Script s = null;
        String src;
        String name;
        boolean isKilled = false;

        SmartCompiledScript(ScriptManager sm, String name, String src) {
            this.sm = sm;
            this.name = name;
            this.src = src;
        }

        private Script getScript() throws ScriptException, CommandException {
            if (s == null)
                s = sm.createScript(name, src);

            return s;
        }

        public String execute() throws ScriptException, CommandException {
            return getScript().execute();
        }

        public int getScriptID() {
            try {
                return getScript().getScriptID();
            } catch (ScriptException e) {
                e.printStackTrace();
            } catch (CommandException e) {
                e.printStackTrace();
            }
            // -1 when the script could not be created.
            return -1;
        }

        public void setIsKilled() {
            this.isKilled = true;
        }

        public boolean getIsKilled() {
            return isKilled;
        }

        public String getSource() {
            return src;
        }
    }

    /**
     * this main Item cache handler. this implementation uses 2 layers of caching
     * for low level and cached @ workstation layer
     */
    private class myCurrentTicket extends DefaultTicket implements CurrentTicket {
        /**
         * Result of the constructor's fetch script in "NAME=value;" form; empty if that fetch
         * failed.
         */
        private String script_result = "";

        public GregorianCalendar getDateParameter(String param) throws IllegalArgumentException, ScriptException, CommandException {
            Script ScriptGetDate;
            // Only ITEM_START and ITEM_ENTER are accepted. The server time "HH:MM:SS" is combined
            // with today's local date, e.g. "09:05:30" gives today at 09:05:30.
            if (param.equals("ITEM_START") || (param.equals("ITEM_ENTER"))) {
                String qwindate = (ScriptGetDate = smanager.createScript("Time", "PRINT_TIME_SEC(" + getParameter(param) + ")")).execute();
                smanager.killScript(ScriptGetDate);
                return todayAt(qwindate);
            } else
                throw new IllegalArgumentException("Argument must be CUST_INFO_START or CUST_INFO_ENTER");
        }

        public myCurrentTicket(String[] params) {

            Script fetchScript;

            StringBuffer sb_src = new StringBuffer();
            // Builds one script whose output is "NAME=value;" per param, e.g.
            // "ITEM_TRACK=3;ITEM_BUTTON=1;ITEM_START=...;", the format getValue parses.
            // String-valued items need the _STR function.
            for (int i = 0; i < params.length; i++) {
                // we have to separate numeric and string params
                if (isStringParam(params[i])) {
                    sb_src.append("\"").append(params[i]).append("=\"");
                    sb_src.append("COUNTER_CUSTOMER_ITEM_STR(").append(workstation).append(" ");
                    sb_src.append(params[i]).append(")\";\"");
                } else {
                    sb_src.append("\"").append(params[i]).append("=\"");
                    sb_src.append("COUNTER_CUSTOMER_ITEM(").append(workstation).append(" ");
                    sb_src.append(params[i]).append(")\";\"");
                }
            }
            try {
                // reuse the compiled script for this parameter set
                fetchScript = (Script) cachedTicketScripts.get(sb_src.toString());
                if (fetchScript == null) {
                    fetchScript = smanager.createScript("CustInfo", sb_src.toString());
                    cachedTicketScripts.put(sb_src.toString(), fetchScript);
                }
                script_result = fetchScript.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Items read with the string variant of the fetch function; all others are read as
         * numeric.
         */
        protected boolean isStringParam(String param) {
            return (param.equals("ITEM_NAME") ||
                    param.equals("ITEM_NINO") ||
                    param.equals("ITEM_CARD1") ||
                    param.equals("ITEM_CARD2") ||
                    param.equals("ITEM_CARD3") ||
                    param.equals("ITEM_CARD_VERIFIED") ||
                    param.equals("ITEM_ID") ||
                    param.equals("ITEM_NOTES")
            );
        }

        public void setProperty(String param, String value) throws CommandException, ScriptException {
            // The ticket number comes from cTicket, the workstation's latest ticket, not
            // necessarily this instance. For example "WORK 7 SET ITEM_NOTES=x,NO=42".
            conn.getCommandAnswer(("WORK " + workstation + " SET " + param + "=" + value + ",NO=" + cTicket.getParameter("ITEM_NUMBER")).getBytes());
        }

        public String getParameter(String param) {
            String val = null;
            // On a cache miss the item is fetched as numeric through a script cached per item
            // name. That cache is shared by all tickets of this workstation. Errors are swallowed
            // and null is returned.
            if ((val = getValue(script_result, param)) == null)
                try {
                    // use a Script to fetch new params and put into cache
                    Script pScript = (Script) paramScripts.get(param);
                    if (pScript == null) {
                        pScript = smanager.createScript(param, "COUNTER_CUSTOMER_ITEM(" + workstation + " " + param + ")");
                        paramScripts.put(param, pScript);
                    }
                    val = pScript.execute();

                } catch (Exception e) {
                }

            return val;
        }

        public int getIntParameter(String param) {
            try {
                return Integer.parseInt(getParameter(param));
            } catch (NumberFormatException ex) {
                // Also -1 when getParameter returns null, since parseInt(null) throws
                // NumberFormatException.
                return -1;
            }
        }

        public String getStringParameter(String param) {
            String val = null;
            // The string variant creates and kills a script on every miss rather than caching it.
            if ((val = getValue(script_result, param)) == null)
                try {
                    Script ScriptParam;
                    val = (ScriptParam = smanager.createScript(param, "COUNTER_CUSTOMER_ITEM_STR(" + workstation + " " + param + ")")).execute();
                    smanager.killScript(ScriptParam);
                } catch (Exception e) {
                }

            return val;
        }

        /**
         * overides toString()
         */
        public String toString() {
            String msg;
            try {
                msg = "CurrentTicket@hc=" + hashCode() + ";ITEM_NUMBER=" + getParameter("ITEM_NUMBER") + ";ITEM_TRACK=" + getParameter("ITEM_TRACK") + ";";
            } catch (Exception e) {
                msg = String.valueOf(e);
            }
            return msg;
        }
    }
}
