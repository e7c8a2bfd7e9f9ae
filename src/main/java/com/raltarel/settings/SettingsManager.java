package com.raltarel.settings;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.network.SessionFactory;
import com.raltarel.scripting.Script;
import com.raltarel.scripting.ScriptException;
import com.raltarel.scripting.ScriptManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to manage the fetching of settings.
 */
public abstract class SettingsManager {
	// The connection where the commands are sent
	private Connection conn;


	// Timing and call statistics, only for test use
	public int counter =0;
	public long time=0;
	public int calls =0;
	public long start, end;



	private SettingsCache cache = null;

	/**
	 * Clears the cache of settings. All settings will be fetched from the connection
	 * until further caching operations are made.
	 */
	public void clearCache() {
		// With the cache gone, every lookup goes to the server again.
		this.cache = null;
	}

	/**
	 * Load cache from server. Caches the settings for the namespace specified. Only done
	 * for the S version; a failing script leaves the cache untouched.
	 * @param sm the ScriptManager to use for the operation
	 * @param namespace the namespace to cache
	 * @throws CommandException
	 */
	public void loadCache(ScriptManager sm, String namespace) throws CommandException {
		if (SessionFactory.getInstance().getVersion() == SessionFactory.VERSION_S) {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("INI_GET_SECTION(\"").append(namespace).append("\")");
			try {
				Script script = sm.createScript("CACHE", sbuf.toString());
				String result;

				while (true) {
					// A RESTARTING result means the module is restarting, so the script is run
					// again after RESTART_DELAY ms.
					result = script.execute();
					if (result.equals(RESTARTING)) {
						try {
							Thread.sleep(RESTART_DELAY);
						} catch (InterruptedException ie) {

						}
					}
					else
						break;
				}
				// A ScriptException skips this step, and the cache stays as it was.
				cacheIniPart(result);
			} catch (ScriptException se) {}
		}
	}

	/**
	 * Appends the ini part to the cache.
	 * <p>Use this method if you have the ini part and want to add it to the cache. If you
	 * want the method to fetch the ini part for you, use loadCache instead.
	 * @param part the part of the configuration to store in the cache.
	 * @see loadCache
	 */
	public void cacheIniPart(String part) {
		// The cache is created on first use. Later parts are added to the same cache until
		// clearCache.
		if (cache == null) {
			cache = new SettingsCache();
		}
		cache.cacheIniPart(part);
	}	
	
	/**
	 * Resets the time counter, only for test USE
	 *
	 */
	public void resetTime(){
		calls=0;
		time=0;
	}
	/**
	 * returns the total time used by all get methods, only for test USE
	 * @return
	 */
	public String getTime(){
		// Integer division by calls, so at least one start() must have happened first.
		return time+"/"+calls+" ("+counter+")"+(time/calls);
	}
	
	
	/**
	 * start counting time (only test)
	 *
	 */
	public void start(){
		calls++;
		
		start=System.currentTimeMillis();
	}

	/**
	 * end count time  (only test)
	 *
	 */
	public void end(){
		end=System.currentTimeMillis();
		time+=(end-start);
		
	}

	/**
	 * Creates a new SettingsManager using the connection given here as argument
	 * @param conn the Connection object to use
	 */
	public SettingsManager(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Get the number of entries in a namespace
	 * @param namespace to be checked. Format should be the plural form. "SCREENS", for example.
	 * @param testkey the existence of this key is tested in all the settings. If the key exists, the
	 * namespace entry has content.
	 * @return the number of entries in the namespace.
	 * @throws CommandException
	 */
	public int getNamespaceCount(String namespace, String testkey) throws CommandException {
		// Probes namespace_1, namespace_2 and so on until testkey is empty. For example, SCREENS_1
		// and SCREENS_2 set with SCREENS_3 empty gives 2. The first gap ends the count.
		int i = 1;
		while (true) {
			String s = getStringSetting(namespace + "_" + i, testkey);
			if (s.length() <= 0) {
				break;
			}
			i++;
		}
		return i - 1;
	}

	/**
	 * Returns a list of strings from a namespace and key using a specified delimiter
	 * @param namespace name space where std q is
	 * @param key the key containing the std q
	 * @param delim the delimiter used to separate the elements. ",", " ", ";" for example
	 * @return the list of strings
	 * @throws CommandException
	 */
	public String[] getStringSettingAsList(String namespace, String key, String delim) throws CommandException {
		String value = getStringSetting(namespace, key);
		// StringTokenizer skips empty tokens, so "1,,2" gives ["1","2"] and an empty value gives
		// an empty array.
		StringTokenizer tok = new StringTokenizer(value, delim);
		String res[] = new String[tok.countTokens()];
		int index = 0;
		while (tok.hasMoreTokens()) {
			res[index++] = tok.nextToken();
		}
		return res;
	}

	/**
	 * Returns a list of integers from a namespace and key using a specified delimiter
	 * @param namespace name space where std q is
	 * @param key the key containing the IDs
	 * @param delim the delimiter used to separate the elements. ",", " ", ";" for example
	 * @return a list of integers
	 * @throws CommandException
	 * @throws NumberFormatException if the setting does not contain any strings which are parseable as Integers.
	 */
	public int[] getNumericSettingAsList(String namespace, String key, String delim) throws CommandException, NumberFormatException {
		String[] value = getStringSettingAsList(namespace, key, delim);
		int res[] = new int[value.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = Integer.parseInt(value[i]);
		}
		return res;
	}

	/**
	 * Returns the maximum setting value for a key, as reported by the INI_GET_MAX_SETTINGS script.
	 * @param sm the ScriptManager to use
	 * @param namespace the namespace to find the maximum value of a key for
	 * @param key the key to find the maximum value of
	 * @return the maximum value, or -1 if the script fails or its result is not numeric
	 * @throws ScriptException
	 * @throws CommandException
	 */
	public int getMaxSettings(ScriptManager sm, String namespace, String key) throws ScriptException, CommandException {
		Script s = sm.createScript("ms", "INI_GET_MAX_SETTINGS(\"" +namespace+ "\" \"" + key + "\")");
		String result;
		int ms;
		try {
			result = s.execute();
			sm.killScript(s);
			// The script is only killed when it ran without a ScriptException. -1 stays the result
			// if the reply is not numeric.
			ms = -1;
		} catch (ScriptException se) {
			return -1;
		} catch (CommandException ce) {
			throw ce;
		}
		try {
			ms = Integer.parseInt(result);
		} catch (NumberFormatException nfe) {}
		return ms;
	}

	/**
	 * Creates a prepared query, where settings are used to create a template. This
	 * object can then be reused many times using substitution in the template parameters.
	 * @param sm the scriptmanager to use for this query
	 * @see com.raltarel.settings.PreparedQuery
	 * @return the PreparedQuery object
	 */
	public PreparedQuery createPreparedQuery(ScriptManager sm) {
		return new PreparedQueryImpl(sm);
	}

	/**
	 * Prepared query which collects the added settings into one script.
	 */
	class PreparedQueryImpl implements PreparedQuery {
		StringBuffer buf = new StringBuffer();
		private ScriptManager sm;
		
		/**
		 * Constructs a PreparedQueryImpl object.
		 * @param sm the ScriptManager object to use
		 */
		public PreparedQueryImpl(ScriptManager sm) {
			this.sm = sm;
		}

		/**
		 * Adds the specific settings to the buffer.
		 * @param namespace
		 * @param key
		 * @param def
		 */
		public void add(String namespace, String key, String def) {
			// Each added setting produces "namespace:key=" followed by the GS value and a "|;"
			// separator. ResultImpl looks values up by that "namespace:key" text.
			buf.append("\"" + namespace + ":" + key + "=\" GS(\"" + namespace + "\" \"" + key + "\" \"" + def + "\")\"|;\"\n");
		}

		/**
		 * Executes the template
		 * @see com.raltarel.settings.Result
		 * @return a result object.
		 */
		public Result execute() throws ScriptException, CommandException {
			Script s = sm.createScript("x", buf.toString());
			return new ResultImpl(s.execute());
		}

	};

	/**
	 * A class used to wrap the results.
	 */
	class ResultImpl implements Result {
		HashMap map = new HashMap();

		/**
		 * Constructor
		 * @param s the string to parse
		 */
		public ResultImpl(String s) {
			// Each entry ends with the pair "|;", so a value may itself contain '|' or ';'.
			int start = 0, end;
			while ((end = s.indexOf("|;", start)) > -1) {
				String ctok = s.substring(start, end);
				start = end + 2;
				int eqIndex;
				// The key is the text before the first '=', and the value is everything after it,
				// including any further '=' characters.
				String key = ctok.substring(0, eqIndex = ctok.indexOf('='));
				String value = ctok.substring(eqIndex + 1);
				map.put(key, value);
			}
		}

		/**
		 * Returns a string associated with a key first element is namespace
		 * second is key.
		 * @param namespace the actual namespace
		 * @param key the setting of interest
		 * @return the value from the key
		 */
		public String getString(String namespace, String key) {
			Object value = map.get(namespace + ":" + key);
			if (value != null) {
				return value.toString();
			}
			return null;
		}

		/**
		 * Returns a numeric value associated with a key
		 * @param namespace the actual namespace
		 * @param key the setting of interest
		 * @return the value from the key
		 */
		public int getInt(String namespace, String key) {
			String value = getString(namespace, key);
			// A key that was not part of the query yields null here, and parseInt then throws
			// NumberFormatException.
			return Integer.parseInt(value);
		}
	}

	/**
	 * Returns a settings group. Only finds the group with the ID given. If that group does
	 * not exist, a group with the ID -1 is returned.
	 * @param namespace the namespace to fetch the settings group from
	 * @param key the key to fetch the settings group from
	 * @param group the ID of the group to fetch
	 * @return the SettingsGroup
	 */
	public SettingsGroup getSettingsGroup(String namespace, String key, int group) throws CommandException {
		SettingsGroup groups[] = getSettingsGroups(namespace, key);
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].getGroup() == group) {
				return groups[i];
			}
		}
		// A missing group is reported as a group with ID -1 and no members, never as null.
		return new SettingsGroupImpl(-1);
	}

	/**
	 * Returns a group of which user is a member of, or null if the user
	 * doesn't belong to a group
	 * @param namespace name space where std q is
	 * @param key the key containing the std q
	 * @param member which user member to check for
	 * @return the corresponding group the member belongs to
	 */
	public SettingsGroup getGroupByMember(String namespace, String key, int member) throws CommandException {
		SettingsGroup[] sg = getSettingsGroups(namespace, key);
		for (int i = 0; i < sg.length; i++) {
			int[] members = sg[i].getMembers();
			for (int j = 0; j < members.length; j++) {
				if (members[j] == member) {
					// Returns the first group in setting order that holds the member. Any later
					// group that also holds it is not returned.
					return sg[i];
				}
			}
		}
		return null;
	}

	/**
	 * Checks to see if the member is member of a specific group
	 * @param namespace name space where std q is
	 * @param key the key containing the std q
	 * @param group the group to check for
	 * @param member which user member to check for
	 * @return true if the user is member of the group
	 */
	public boolean isMemberOfGroup(String namespace, String key, int group, int member) throws CommandException {
		SettingsGroup[] sg = getSettingsGroups(namespace, key);
		for (int i = 0; i < sg.length; i++) {
			if (sg[i].getGroup() == group) {
				int[] members = sg[i].getMembers();
				for (int j = 0; j < members.length; j++) {
					if (members[j] == member) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Removes a specific user from the specified group and stores the result
	 * @param namespace name space where std q is
	 * @param key the key containing the std q
	 * @param group the group to remove the member from
	 * @param member which user member to remove
	 */
	public void removeMemberFromGroup(String namespace, String key, int group, int member) throws CommandException {
		SettingsGroup[] groups = getSettingsGroups(namespace, key);
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].getGroup() == group) {
				SettingsGroupImpl g = (SettingsGroupImpl)groups[i];
				g.remove(member);
				// The whole key is rewritten from all groups, not just the changed one. Nothing is
				// written when the group is not found.
				setStringSetting(namespace, key, toString(groups));
			}
		}
	}

	/**
	 * Shifts the elements after index one place left and fills the last slot with 0. For example,
	 * [5,6,7] with index 1 becomes [5,7,0].
	 */
	private void removeIndex(int[] array, int index) {
		int[] out = new int[array.length];
		System.arraycopy(array, 0, out, 0, index);
		System.arraycopy(array, index + 1, out, index, array.length - (index + 1));
		System.arraycopy(out, 0, array, 0, array.length);
	}

	/**
	 * Adds a user to the specified group
	 * @param namespace name space where std q is
	 * @param key the key containing the std q
	 * @param group the group to add the member to
	 * @param member which user member to add
	 * @param exclusive if true, the member is first removed from all groups
	 */
	public void addMemberToGroup(String namespace, String key, int group, int member, boolean exclusive) throws CommandException {
		SettingsGroup[] groups = getSettingsGroups(namespace, key);
		SettingsGroupImpl sgi = null;
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].getGroup() == group) {
				sgi = (SettingsGroupImpl)groups[i];
			}
			// With exclusive set, the member is also removed from the target group. It is then
			// added back below, so it ends up in the target group only.
			if (exclusive) {
				((SettingsGroupImpl)groups[i]).remove(member);
			}
		}
		// check if the group already exists, if not, create it.
		if (sgi == null) {
			// A group that does not yet exist is appended after the existing ones and written back
			// with them.
			sgi = new SettingsGroupImpl(group);
			SettingsGroup[] tmp = new SettingsGroup[groups.length + 1];
			System.arraycopy(groups, 0, tmp, 0, groups.length);
			tmp[groups.length] = sgi;
			groups = tmp;
		}
		// now add the member. first check to see if he's already registered :)
		if (!isMember(member, sgi.getMembers())) {
			sgi.add(member);
		}
		setStringSetting(namespace, key, toString(groups));
	}

	public static void main(String args[]) {
		// Prints "1-4=1,7=1,9=1,".
		System.out.println(toString(1, new int[] {1,2,3,4,7,9}));
	}

	/**
	 * Sorts the caller's array in place, then folds consecutive runs into "from-to" entries, each
	 * written as "=grp,". For example, group 1 with members 1,2,3,4,7,9 gives "1-4=1,7=1,9=1,". An
	 * empty array gives "".
	 */
	public static String toString(int grp, int[] members) {
		Arrays.sort(members);
		int index = 0;
		StringBuffer out = new StringBuffer();
		if (members.length != 0) {
			int last = members[0];
			int seqstart = members[0];
			while (index < members.length - 1) {
				index++;
				if (last + 1 != members[index]) {
					if (seqstart < members[index - 1]) {
						out.append(seqstart).append('-').append(members[index - 1]).append('=').append(grp).append(',');
					} else {
						out.append(seqstart).append('=').append(grp).append(',');
					}
					seqstart = members[index];
				}
				last = members[index];
			}
			if (seqstart < members[index]) {
				out.append(seqstart).append('-').append(members[index]).append('=').append(grp).append(',');
			} else {
				out.append(seqstart).append('=').append(grp).append(',');
			}
		}
		return out.toString();
	}

	public String toString(SettingsGroup[] groups) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < groups.length; i++) {
			buf.append(toString(groups[i].getGroup(), groups[i].getMembers()));
		}
		// Drops the trailing comma left by the last group entry; all groups empty give "".
		return buf.length() == 0 ? "" : buf.toString().substring(0, buf.length() - 1);
	}

	private boolean isMember(int member, int[] members) {
		for (int i = 0; i < members.length; i++) {
			if (members[i] == member) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches a switch table-like setting which can be used to specify groups of ids. For example, the
	 * STD_Q key in the Agent namespace uses this system to specify which queues to serve.
	 * <p>In general, the settings are written by first specifying the ID, followed by an = sign. For
	 * example, to use the ID 1, you would enter 1=. If you need only one ID in this group, this is
	 * all you need to do. If you need several IDs, separate them using comma by, for example,
	 * entering 1,3,4=. If the group specified is to be applied from 1 to 3, you can write 1-3=.
	 * <p>In the fashion stated above you can create as many groups as you wish, but never use
	 * a group ID twice.
	 * @param namespace the namespace to fetch from
	 * @param key the key to fetch from
	 */
	public SettingsGroup[] getSettingsGroups(String namespace, String key) throws CommandException {
		String val = getStringSetting(namespace, key);
		ArrayList groups = new ArrayList();
		// Each match is a run of non-'=' characters, then '=', the group number and any trailing
		// commas. For example, "1,3,4=2,5-6=3" gives "1,3,4=2," and "5-6=3". Spaces are stripped
		// from each match afterwards.
		Pattern pattern = Pattern.compile("[^=]+=\\d+,*");
		Matcher matcher = pattern.matcher(val);
		while (matcher.find()) {
			String s = matcher.group().replaceAll(" ", "");
			if (s.endsWith(",")) {
				s = s.substring(0, s.length() - 1);
			}
			int eqpos;
			int group = Integer.parseInt(s.substring((eqpos = s.indexOf('=')) + 1));
			s = s.substring(0, eqpos);
			Pattern p = Pattern.compile(",");
			String[] items = p.split(s);
			SettingsGroupImpl g = null;
			Iterator i = groups.iterator();
			// A group number that appears in more than one match is merged into the same group
			// object. This is how the one-entry-per-range output of toString is read back as a
			// single group.
			while (i.hasNext()) {
				SettingsGroupImpl sg = (SettingsGroupImpl)i.next();
				if (sg.getGroup() == group) {
					g = sg;
					break;
				}
			}
			if (g == null) {
				g = new SettingsGroupImpl(group);
				groups.add(g);
			}
			for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
				int dpos;
				if ((dpos = items[itemIndex].indexOf("-")) > -1) {
					int from = Integer.parseInt(items[itemIndex].substring(0, dpos));
					int to = Integer.parseInt(items[itemIndex].substring(dpos + 1));
					// Ranges are inclusive, so "5-7" adds 5, 6 and 7. A range whose start is above
					// its end adds nothing.
					for (int j = from; j <= to; j++) {
						g.add(j);
					}
				} else {
					g.add(Integer.parseInt(items[itemIndex]));
				}
			}
		}
		return (SettingsGroup[])groups.toArray(new SettingsGroup[0]);
	}

	/**
	 * Implementation of the settings group.
	 */
	class SettingsGroupImpl implements SettingsGroup {
		ArrayList members = new ArrayList();
		int mcount = 0;

		int group = 0;

		public SettingsGroupImpl(int group) {
			this.group = group;
		}

		public void removeMember(int member) {

		}

		/**
		 * Get the group ID of this tuple
		 * @return the group ID
		 */
		public int getGroup() {
			return group;
		}

		public void add(int member) {
			members.add(new Integer(member));
		}

		public void remove(int member) {
			// Boxing the argument makes ArrayList choose remove(Object), so the first entry equal
			// to the member is removed. Passing a plain int would remove by index instead. A
			// member that is absent leaves the list unchanged.
			members.remove(new Integer(member));
		}

		/**
		 * Returns the members in this group
		 * @return the members contained in this group
		 */
		public int[] getMembers() {
			int[] m = new int[members.size()];
			int index = 0;
			Iterator i = members.iterator();
			while (i.hasNext()) {
				m[index++] = ((Integer)i.next()).intValue();
			}
			return m;
		}
	}



	/**
	 * Sets the value of a multiline setting, i.e. a square bracket setting
	 * @param namespace the namespace where the setting is located
	 * @param key the actual key of the setting
	 * @param script the script to set as a setting value. Newlines will be translated to {} in the resulting, encoded script
	 */
	public void setScriptSetting(String namespace, String key, Script script) throws CommandException {
		setScriptSetting(namespace, key, script.getSource());
	}

	/**
	 * Sets the settings of a multiline setting, i.e. a square bracket settings
	 * @param namespace the namespace where the setting is located
	 * @param key the actual key of the setting
	 * @param value the script value. Any newlines will be replaced by the {} string
	 */
	public void setScriptSetting(String namespace, String key, String value) throws CommandException {
		// CRLF pairs and lone line feeds are encoded as {}. A lone \r is stored as is.
		String nval = value.replaceAll("\\r?\\n", "{}");
		setStringSetting(namespace, key, nval);
	}

	/**
	 * Get a square bracket setting, where newlines are encoded as {}. All of them
	 * are replaced by an actual new line.
	 * @param namespace
	 * @param key
	 */
	public String getScriptSetting(String namespace, String key) throws CommandException {
		String val = getStringSetting(namespace, key);
		// Every {} becomes CRLF, including a literal {} that was in the original value.
		val = val.replaceAll("\\{\\}", "\r\n");
		return val;
	}

	/**
	 * Fetch a numeric setting from the Raltarel queue system
	 * @param namespace the namespace where the setting is stored. "JMS", for example
	 * @param key the specific settings to fetch
	 * @return the value as an int, or -1 if the setting could not be fetched or is not numeric.
	 * @throws CommandException
	 */
	public int getNumericSetting(String namespace, String key) throws CommandException {
		int numvalue = -1;
		try {
			String strvalue = getStringSetting(namespace, key);
			if (strvalue != null) {
				numvalue = Integer.parseInt(strvalue);
			}
		} catch (Exception e) {}
		return numvalue;
	}

	// The retry delay (in milliseconds if the QEngine is not running).
	private long RESTART_DELAY = 100;
	
	/**
	 * Server replies are compared with these strings exactly.
	 */
	private String RESTARTING = "N restarting module";
	
	private String BUFFER_TOO_SMALL = "N buffer too small";
	
	/**
	 * Gets the value of a setting from the JMS
	 * @param namespace the namespace of the setting
	 * @param key the specific setting
	 * @return the stringified version of the specified setting.
	 * @throws CommandException in case the operation fails
	 */
	public String getStringSetting(String namespace, String key) throws CommandException {
	// The size 50000 is sent along with every single-setting request.
	return getStringSetting(namespace, key, 50000);
	
	}
	
	/**
	 * Resets the counter (only for test USE(
	 *
	 */
	
	public void resetCounter(){
		counter=0;
	}
	/**
	 * Gets the counter (Only for test use)
	 * @return
	 */
	public String getCounter(){
		return String.valueOf(counter);
	}
	/**
	 * Gets the value of a setting from the JMS
	 * @param namespace the namespace of the setting
	 * @param key the specific setting
	 * @param size the size value sent along with the request
	 * @return the stringified version of the specified setting.
	 * @throws CommandException in case the operation fails
	 */	
	public String getStringSetting(String namespace, String key, int size) throws CommandException {
		
		start();
		// A cached value is returned without contacting the server. counter therefore counts only
		// server fetches.
		if (cache != null) {
			String v = cache.get(namespace, key);
			if (v != null) {
				end();
				return v;
			}
		}
		
		counter++;
		String value = RESTARTING;		
		// The server replies RESTARTING while its module restarts, so the request is repeated
		// every RESTART_DELAY ms until another answer arrives. There is no retry limit.
		while (value.equals(RESTARTING)) {
			int pos = -1;
			byte[] cres;
			// The command word depends on the session version: "SET GETVALUE" for version S,
			// "SETG" otherwise.
			if (SessionFactory.getInstance().getVersion() == SessionFactory.VERSION_S) {
				cres = conn.getCommandAnswer(("SET GETVALUE " + namespace + " " + key + " " + size).getBytes());
			} else {
				cres = conn.getCommandAnswer(("SETG " + namespace + " " + key + " " + size).getBytes());
			}
			// the answer is terminated by a zero byte
			do {
				// Scans to the zero byte that ends the answer. The value is the bytes before the
				// first zero.
				pos++;
			} while (cres[pos] != 0x00);
			value = new String(cres, 0, pos);
			if (value.equals(RESTARTING)) {
				try {
					Thread.sleep(RESTART_DELAY);
				} catch (java.lang.InterruptedException ie) {}
			}
		}
		end();
		
		return value;
	}

	// How many settings to fetch per script.
	private int BATCH = 100;

	/**
	 * Returns a list of strings for the entries start to end of a settings listing. The plain
	 * listing command is tried first; if that fails, the names are fetched by scripts, BATCH
	 * entries per script. Only the NAME key of BUTTON, GROUP, LOGIN, MATTER, PRINTER and REPORT
	 * can be fetched by script.
	 * @param scriptManager the ScriptManager to use for the scripts
	 * @param namespace the namespace where the entry is located
	 * @param key the key where the list is located
	 * @param start the first element to fetch
	 * @param end the last element to fetch
	 * @return an array of strings of length end - start + 1, or null if the list can not be fetched
	 * @throws CommandException if something fails.
	 */
	public String[] getStringList(ScriptManager scriptManager, String namespace, String key, int start, int end) throws CommandException {
		start();

		if (start > end) {
			return new String[0];
		}
		int diff = end - start + 1;

		// The plain listing command is tried first. Only a null result leads to the script path
		// below.
		String[] out = getStringList(namespace, key, start, end);                     

		if (out == null) {
			int tcount = 0;
			out = new String[diff];
			String result = "";
			boolean matterName = false;
			int[] matterIds = null;
			String macro;
			if (namespace.equals("BUTTON") && key.equals("NAME")) {
				macro = "BUTTON_NAME";
			} else if (namespace.equals("GROUP") && key.equals("NAME")) {
				macro = "GROUP_NAME";
			} else if (namespace.equals("LOGIN") && key.equals("NAME")) {				
				macro = "LOGIN_NAME";
			} else if (namespace.equals("MATTER") && key.equals("NAME")) {
				macro = "MATTER_NAME";
				matterName = true;
				matterIds = toIntArray(getStringSetting("MATTER", "ID"));
			} else if (namespace.equals("PRINTER") && key.equals("NAME")) {
				macro = "PRINTER_NAME";
			} else if (namespace.equals("REPORT") && key.equals("NAME")) {				
				macro = "REPORT_NAME";
			} else {
				return null;
			}
			// Runs diff / BATCH + 1 batches. For example, diff = 250 with BATCH = 100 gives
			// batches of 100, 100 and 50 entries. The inner loop stops at end in the last batch.
			for (int batch = 0; batch <= diff / BATCH; batch++) {
				StringBuffer sbuf = new StringBuffer();
				for (int i = 0; i < BATCH && i + start + (batch * BATCH) <= end; i++) {
					sbuf.append(macro).append("(");
					if (matterName && matterIds != null) {
						// Listing position n is mapped to the n-th ID in the comma-separated
						// MATTER ID setting, so start = 1 reads matterIds[0].
						sbuf.append(matterIds[i + start + (batch * BATCH) - 1]);
					} else {
						sbuf.append(i + start + (batch * BATCH));
					}
					// Each macro call is followed by a "|" separator, so the script result has the
					// same form as the plain listing reply.
					sbuf.append(")\"|\"");
				}
				result = "";
				try {
					Script script = scriptManager.createScript("STRING_LIST", sbuf.toString());
					while (true) {
						result = script.execute();
						if (result.equals(RESTARTING)) {
							try {
								Thread.sleep(RESTART_DELAY);
							} catch (InterruptedException ie) {

							}
						} else {
							break;
						}
					}
				} catch (ScriptException se) {
				}
				// With delimiters returned as tokens, each non-"|" token is one entry and each
				// "||" pair adds an empty entry. For example, "a||b" gives a, "", b. A leading "|"
				// adds an empty first entry, because previous starts as "|".
				StringTokenizer stoken = new StringTokenizer(result, "|", true);
				String previous = "|";
				while (stoken.hasMoreElements()) {
					String element = stoken.nextToken();
					if (!element.equals("|")) {
						out[tcount++] = element;
					} else {
						// two delimiters in a row mean an empty entry
						if (previous.equals("|")) {
							out[tcount++] = "";
						}
					}
					previous = element;
				}
			}

			while (tcount < out.length) {
				out[tcount++] = "";
			}
			end();
		}
		return out;
	}

	private int[] toIntArray(String str) {
		StringTokenizer tok = new StringTokenizer(str, ",");
		int[] out = new int[tok.countTokens()];
		int index = 0;
		while (tok.hasMoreTokens()) {
			out[index++] = Integer.parseInt(tok.nextToken());
		}
		return out;
	}

	/**
	 * Returns a list of strings for the entries start to end of a settings listing. If the
	 * cache is loaded, the entries are taken from it; otherwise the whole list is fetched with
	 * one listing command.
	 * @param namespace the namespace where the entry is located
	 * @param key the key where the list is located
	 * @param start the first element to fetch
	 * @param end the last element to fetch
	 * @return an array of strings of length end - start + 1, or null if the reply buffer was too small
	 * @throws CommandException if something fails.
	 */
	public String[] getStringList(String namespace, String key, int start, int end) throws CommandException {

		start();

		if (start > end) {
			return new String[0];
		}
		int diff = end - start + 1;
		String[] out = new String[diff];

		int tcount = 0;
		if (cache != null) {
			for (int i = start; i <= end; i++) {
				// Listing entries are cached under the key with the index appended, e.g. NAME3. A
				// cache miss falls back to a single-setting fetch for that index only.
				String v = cache.get(namespace, key + i);
				if (v == null) {
					v = getStringSetting(namespace, key + i);
				}
				out[tcount++] = v;
			}
			end();
			return out;
		}
		
		String value = RESTARTING;

		while (value.equals(RESTARTING)) {
			byte[] cres;
			if (SessionFactory.getInstance().getVersion() == SessionFactory.VERSION_S) {
				cres = conn.getCommandAnswer(
						("SET GETLISTKEY " + namespace + " " + key + " " + start + " " + end + " 10000").getBytes());
			} else {
				cres = conn.getCommandAnswer(
						("SET GETLKEY " + namespace + " " + key + " " + start + " " + end + " 10000").getBytes());				
			}
			// The last byte of the reply is dropped before it is compared and parsed.
			value = new String(cres, 0, cres.length - 1);
			if (value.equals(RESTARTING)) {
				try {
					Thread.sleep(RESTART_DELAY);
				} catch (java.lang.InterruptedException ie) {}
			}
		}

		if (!value.equals(BUFFER_TOO_SMALL)) {
			// Same parsing as the script path: "a||b" yields a, "", b, and the array is then
			// padded with empty strings up to end - start + 1 entries.
			StringTokenizer stoken = new StringTokenizer(value, "|", true);
			String previous = "|";
			while (stoken.hasMoreElements()) {
				String element = stoken.nextToken();
				if (!element.equals("|")) {
					out[tcount++] = element;
				} else {
					// two delimiters in a row mean an empty entry
					if (previous.equals("|")) {
						out[tcount++] = "";
					}
				}
				previous = element;
			}

			while (tcount < out.length) {
				out[tcount++] = "";
			}
			end();
			return out;
		}
		// Null signals BUFFER_TOO_SMALL. The ScriptManager overload reacts to it by fetching the
		// entries through scripts.
		return null;
	}

	/**
	 * Fetch all entries in a settings listing. The number of entries is read from the
	 * MAX key of the namespace.
	 * @param namespace the name space where the setting is located
	 * @param key the key to use
	 * @return a string array containing the values. Length will be the same as the number fetched
	 * from the namespaces.
	 * @throws CommandException if something goes wrong
	 */
	public String[] getStringList(String namespace, String key) throws CommandException {
		// When MAX is missing or not numeric it reads as -1, and the range 1..-1 yields an empty
		// array.
		int max = getNumericSetting(namespace, "MAX");
		return getStringList(namespace, key, 1, max);
	}

	/**
	 * Fetch all entries in a settings listing. The number of entries is read from the
	 * MAX key of the namespace.
	 * @param sm the ScriptManager to use if scripts are needed
	 * @param namespace the name space where the setting is located
	 * @param key the key to use
	 * @return a string array containing the values. Length will be the same as the number fetched
	 * from the namespaces.
	 * @throws CommandException if something goes wrong
	 */
	public String[] getStringList(ScriptManager sm, String namespace, String key) throws CommandException {
		int max = getNumericSetting(namespace, "MAX");
		return getStringList(sm, namespace, key, 1, max);
        }

	/**
	 * Get a string list using an alternative namespace for the MAX_COUNT value.
	 * @param namespace the namespace where the list is located
	 * @param key the key to fetch
	 * @param maxNamespace the namespace where the MAX_COUNT is located
	 * @param maxKey the key where the MAX_COUNT is located
	 * @return a string array containing the values. Length will be the same as the number fetched
	 * from the namespaces.
	 * @throws CommandException if something goes wrong
	 */
	public String[] getStringList(String namespace, String key, String maxNamespace, String maxKey) throws CommandException {
		int max = getNumericSetting(maxNamespace, maxKey);
		return getStringList(namespace, key, 1, max);
 	}

	public String getTest(String s) {
		return s;
	}

	/**
	 * A routine to set a setting in a JMS queue.
	 * @param namespace the name space to use
	 * @param key the key to use
	 * @param value the value to store at this key
	 * @throws CommandException if something goes wrong during setting of the value
	 */
	public void setStringSetting(String namespace, String key, String value) throws CommandException {
		conn.getCommandAnswer(("SETS " + namespace + " " + key + " " + value).getBytes());
	}

	/**
	 * A routine to set a numeric setting
	 * @param namespace the name space to use
	 * @param key the key to use
	 * @param value the value to store at this key
	 * @throws CommandException if something goes wrong during setting of the value
	 */
	public void setNumericSetting(String namespace, String key, int value) throws CommandException {
		conn.getCommandAnswer(("SETS " + namespace + " " + key + " " + value).getBytes());
	}

	/**
	 * Get a setting value from the JMS which has more than one value.
	 * @return always null
	 */
	public String[] getMultiValueSetting() throws CommandException {
		return null;
	}
}
