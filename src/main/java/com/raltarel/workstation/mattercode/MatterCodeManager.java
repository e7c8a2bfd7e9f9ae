package com.raltarel.workstation.mattercode;

import com.raltarel.connection.CommandException;
import com.raltarel.scripting.ScriptManager;
import com.raltarel.settings.SettingsManager;

import java.util.StringTokenizer;

/**
 * 
 * Stores the mattercodes in the settings.
 * 
 */
public class MatterCodeManager {

	/**
	 * Settings hold parallel lists indexed by line id: MAX count, comma-separated ID and TIME, and
	 * one NAME1..NAMEn key per name.
	 */
	private SettingsManager sm;

	public MatterCodeManager(SettingsManager sm) {
		this.sm = sm;
	}

	/**
	 * get all the mattercodes
	 * 
	 * @throws CommandException
	 */
	public Matter[] getMatterCodes() throws CommandException {
		int max = sm.getNumericSetting("MATTER", "MAX");
		String[] matters = sm.getStringList("MATTER", "NAME");
		// If the ID or TIME list length differs from MAX, the array is still returned, but with
		// every slot null.
		Matter m[] = new MatterImpl[max];
		int[] time = toIntArray(sm.getStringSetting("MATTER", "TIME"));
		int[] ids = toIntArray(sm.getStringSetting("MATTER", "ID"));
		if (m.length == ids.length && m.length == time.length) {
			for (int i = 0; i < m.length; i++) {
				// The array index becomes the line id, so NAME i+1, ID token i and TIME token i
				// describe the same matter.
				m[i] = new MatterImpl(matters[i], i, ids[i]);
				m[i].setTime(time[i]);
			}
		}
		return m;
	}

	/**
	 * get all the mattercodes
	 * 
	 * @param scriptManager
	 * @throws CommandException
	 */
	public Matter[] getMatterCodes(ScriptManager scriptManager)
			throws CommandException {
		int max = sm.getNumericSetting("MATTER", "MAX");
		// Same as the no-argument version, except names are read through the given script manager.
		String[] matters = sm.getStringList(scriptManager, "MATTER", "NAME");
		Matter m[] = new MatterImpl[max];
		int[] time = toIntArray(sm.getStringSetting("MATTER", "TIME"));
		int[] ids = toIntArray(sm.getStringSetting("MATTER", "ID"));
		if (m.length == ids.length && m.length == time.length) {
			for (int i = 0; i < m.length; i++) {
				m[i] = new MatterImpl(matters[i], i, ids[i]);
				m[i].setTime(time[i]);
			}
		}
		return m;
	}

	// transform an array or ints to a comma seperated String
	private String toString(int[] ints, String delim) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < ints.length; i++) {
			buf.append(ints[i]);
			if (i < ints.length - 1) {
				buf.append(delim);
			}
		}
		// Example: {3, 7, 12} with "," gives "3,7,12"; an empty array gives an empty string.
		return buf.toString();
	}

	// transform a comma seperated string to an Array of ints.
	private int[] toIntArray(String str) {
		// Empty tokens are skipped, so "3,,7" gives {3, 7}; a space-padded or non-numeric token
		// throws NumberFormatException.
		StringTokenizer tok = new StringTokenizer(str, ",");
		int out[] = new int[tok.countTokens()];
		int index = 0;
		while (tok.hasMoreTokens()) {
			out[index++] = Integer.parseInt(tok.nextToken());
		}
		return out;
	}

	/**
	 * Create a new matter
	 * 
	 * @param scriptManager
	 * @return
	 * @throws CommandException
	 */
	public Matter createMatter(ScriptManager scriptManager)
			throws CommandException {
		// The new matter takes line id MAX, the slot after the last one, and an id one above the
		// highest stored id.
		int max = sm.getNumericSetting("MATTER", "MAX");

		// Find the biggest Id:
		Matter matter = new MatterImpl("Matter " + (max + 1), max,
				getHighestMatterId() + 1);
		try {
			// The new id is above every stored id, so the duplicate check cannot fail and the
			// exception is ignored.
			save(scriptManager, matter, true);
		} catch (MattercodeIdAlreadyExistsException e) {
			// Should not happen
		}
		// MAX is raised only after the save, because the save reloads the list and needs the old
		// count to match the old ID and TIME lengths.
		sm.setNumericSetting("MATTER", "MAX", max + 1);
		return matter;
	}

	/**
	 * Create a new matter
	 * 
	 * @return
	 * @throws CommandException
	 */
	public Matter createMatter() throws CommandException {
		// Same as createMatter(ScriptManager), with names read straight from the settings.
		int max = sm.getNumericSetting("MATTER", "MAX");

		// Find the biggest Id:
		Matter matter = new MatterImpl("Matter " + (max + 1), max,
				getHighestMatterId() + 1);
		try {
			save(matter, true);
		} catch (MattercodeIdAlreadyExistsException e) {
			// Should not happen
		}
		sm.setNumericSetting("MATTER", "MAX", max + 1);
		return matter;
	}

	private int getHighestMatterId() throws CommandException {
		String idList = sm.getStringSetting("MATTER", "ID");
		StringTokenizer tok = new StringTokenizer(idList, ",");
		// Starts at 0, so with no stored ids the first new matter gets id 1; "4,9,2" gives 9.
		int max = 0;
		while (tok.hasMoreTokens()) {
			max = Math.max(max, Integer.parseInt(tok.nextToken()));
		}
		return max;
	}

	public void removeMatter(Matter matter) throws CommandException {
		// Removes by position, not by id.
		removeMatter(matter.getLineId());
	}

	public void removeMatter(ScriptManager scriptManager, Matter matter)
			throws CommandException {
		removeMatter(scriptManager, matter.getLineId());
	}

	/**
	 * Later entries shift down one line, so line ids held by matters loaded before the removal no
	 * longer match the settings.
	 */
	public void removeMatter(int lineId) throws CommandException {
		// Find the number of matters
		int max = sm.getNumericSetting("MATTER", "MAX");
		// check parameters
		if (lineId < max) {
			// Get the id´s
			int[] ids = toIntArray(sm.getStringSetting("MATTER", "ID"));
			// get the times
			int[] tms = toIntArray(sm.getStringSetting("MATTER",
					"TIME"));
			// get the names
			String[] names = sm.getStringList("MATTER", "NAME");
			// check number of items
			if (ids.length == tms.length && names.length == tms.length) {
				// Output arrays are one shorter; removing line 1 from ids {3,7,12} gives {3,12}.
				String[] namesOut = new String[names.length - 1];
				int[] idsOut = new int[names.length - 1];
				int[] tmsOut = new int[names.length - 1];
				int index = 0;
				for (int i = 0; i < names.length; i++) {
					if (i != lineId) {
						idsOut[index] = ids[i];
						tmsOut[index] = tms[i];
						namesOut[index] = names[i];
						index++;
					}
				}
				// Set the new number of matters
				sm
						.setStringSetting("MATTER", "MAX", String
								.valueOf(max - 1));
				// set the newly created id´s
				sm.setStringSetting("MATTER", "ID", toString(idsOut, ","));
				// set the newly created times
				sm.setStringSetting("MATTER", "TIME", toString(tmsOut, ","));
				// set the new names
				for (int i = 0; i < namesOut.length; i++) {
					// Names are rewritten from NAME1 up; the previous last NAME key is not
					// rewritten and lies beyond the new MAX.
					sm.setStringSetting("MATTER", "NAME" + (i + 1),
							namesOut[i]);
				}

			}
		}
	}

	/**
	 * Same as removeMatter(int), with names read through the given script manager.
	 */
	public void removeMatter(ScriptManager scriptManager, int lineId)
			throws CommandException {
		// Find the number of matters
		int max = sm.getNumericSetting("MATTER", "MAX");
		// check parameters
		if (lineId < max) {
			// Get the id´s
			int[] ids = toIntArray(sm.getStringSetting("MATTER", "ID"));
			// get the times
			int[] tms = toIntArray(sm.getStringSetting("MATTER",
					"TIME"));
			// get the names
			String[] names = sm.getStringList(scriptManager, "MATTER", "NAME");
			// check number of items
			if (ids.length == tms.length && names.length == tms.length) {
				String[] namesOut = new String[names.length - 1];
				int[] idsOut = new int[names.length - 1];
				int[] tmsOut = new int[names.length - 1];
				int index = 0;
				for (int i = 0; i < names.length; i++) {
					if (i != lineId) {
						idsOut[index] = ids[i];
						tmsOut[index] = tms[i];
						namesOut[index] = names[i];
						index++;
					}
				}
				// Set the new number of matters
				sm
						.setStringSetting("MATTER", "MAX", String
								.valueOf(max - 1));
				// set the newly created id´s
				sm.setStringSetting("MATTER", "ID", toString(idsOut, ","));
				// set the newly created times
				sm.setStringSetting("MATTER", "TIME", toString(tmsOut, ","));
				// set the new names
				for (int i = 0; i < namesOut.length; i++) {
					sm.setStringSetting("MATTER", "NAME" + (i + 1),
							namesOut[i]);
				}

			}
		}
	}

	/**
	 * save a mattercode
	 * 
	 * @param scriptManager
	 * @param matter
	 * @param add
	 * @throws CommandException
	 * @throws MattercodeIdAlreadyExistsException
	 */
	public void save(ScriptManager scriptManager, Matter matter, boolean add)
			throws CommandException, MattercodeIdAlreadyExistsException {
		// The current list is loaded first so an id already used on another line can be rejected.
		Matter[] matterlist = getMatterCodes(scriptManager);
		do_save(matterlist, matter, add);
	}

	/**
	 * save a mattercode
	 * 
	 * @param matter
	 * @param add
	 * @throws CommandException
	 * @throws MattercodeIdAlreadyExistsException
	 */
	public void save(Matter matter, boolean add) throws CommandException,
			MattercodeIdAlreadyExistsException {
		Matter[] matterlist = getMatterCodes();
		do_save(matterlist, matter, add);
	}

	/**
	 * Save a mattercode
	 * 
	 * @param matterlist
	 * @param matter
	 * @param add
	 * @throws CommandException
	 * @throws MattercodeIdAlreadyExistsException
	 */
	private void do_save(Matter[] matterlist, Matter matter, boolean add)
			throws CommandException, MattercodeIdAlreadyExistsException {

		// Verify that we´ll not get two mattercodes with equal id´s
		for (int i = 0; i < matterlist.length; i++) {
			// Only other lines are compared, so re-saving a matter with its own unchanged id
			// passes.
			Matter tmpM = matterlist[i];
			if (tmpM.getLineId() != matter.getLineId()
					&& tmpM.getId() == matter.getId()) {
				throw new MattercodeIdAlreadyExistsException();
			}
		}

		int ids[];
		int tm[];
		String idList = sm.getStringSetting("MATTER", "ID");
		String tmList = sm.getStringSetting("MATTER", "TIME");
		sm.getNumericSetting("MATTER", "MAX");
		int tmptm[] = toIntArray(tmList);
		int tmpids[] = toIntArray(idList);
		// For an add, the line id must equal the old list length, as createMatter sets it, so it
		// lands in the new last slot.
		if (add) {
			ids = new int[tmpids.length + 1];
			tm = new int[tmptm.length + 1];
		} else {
			ids = new int[tmpids.length];
			tm = new int[tmptm.length];
		}
		System.arraycopy(tmpids, 0, ids, 0, tmpids.length);
		System.arraycopy(tmptm, 0, tm, 0, tmptm.length);
		StringBuffer idOut = new StringBuffer();
		StringBuffer tmOut = new StringBuffer();
		// Without add, this overwrites the existing entry at the matter's line id.
		ids[matter.getLineId()] = matter.getId();
		tm[matter.getLineId()] = matter.getTime();
		// Both lists are joined in one pass; ids {3,7} and times {5,10} give "3,7" and "5,10".
		for (int i = 0; i < ids.length; i++) {
			idOut.append(ids[i]);
			tmOut.append(tm[i]);
			if (i < ids.length - 1) {
				idOut.append(',');
				tmOut.append(',');
			}
		}

		// save the changes
		sm.setStringSetting("MATTER", "ID", idOut.toString());
		sm.setStringSetting("MATTER", "TIME", tmOut.toString());
		// Name keys are numbered from 1, so line id 0 is stored under NAME1.
		sm.setStringSetting("MATTER", "NAME" + (matter.getLineId() + 1),
				matter.getName());
	}

	/**
	 * Holds values only; the setters change nothing in the settings until save is called.
	 */
	class MatterImpl implements Matter {
		private String name;

		private int id;

		/**
		 * Position in the settings lists, fixed at construction since there is no setter.
		 */
		private int lineId;

		private int time;

		/**
		 * @param name
		 * @param lineId
		 * @param id
		 */
		public MatterImpl(String name, int lineId, int id) {
			this.name = name;
			this.lineId = lineId;
			this.id = id;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) throws CommandException {
			this.name = name;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(int id) throws CommandException {
			this.id = id;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public int getLineId() {
			return lineId;
		}

		/**
		 * @param time
		 *            the time to set
		 */
		public void setTime(int time) {
			this.time = time;
		}

		/**
		 * @return the time
		 */
		public int getTime() {
			return time;
		}

		/**
		 * Returns the name so the matter shows by name wherever toString is used.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
