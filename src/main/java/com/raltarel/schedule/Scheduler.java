package com.raltarel.schedule;

import com.raltarel.connection.CommandException;
import com.raltarel.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 ******************************************************************************************************
 * <B>Scheduler</B> gives access to the schedule items stored in the "SCHEDULER" settings section.
 * <br>
 * <B>Usage</B>
 * <br>
 * Each schedule item holds an ordered list of time sets. Each TimeSet represents a period of time when
 * the schedule item is active. It is also possible to exclude specific months from the time sets.
 * <br>
 * To find the schedule item in effect:
 * <ol>
 * <li> Get a list of all scheduler items by using the method getItems()
 * <li> Determine which of the scheduler time sets that are in effect for the current moment.
 * <li> Determine the name and ID of the scheduler item having the matching time set 
 * </ol>
 * The time calculation itself is not done by this class.
 * 
 ******************************************************************************************************
 */
public abstract class Scheduler {
	

	
	/**
	 * Returns the specified scheduler item.
	 * @return the scheduler item, or null if no item has the id <B>itemId</B>.
	 */
	public ScheduleItem getScheduleItem(int itemId) throws CommandException {
		// Items are rebuilt from the settings on every call, so each call returns new objects.
		for (Iterator i=getItems().iterator();i.hasNext();){
			ScheduleItem item = (ScheduleItem)i.next();
			if (item.getId()==itemId)
				return item;
		}
		return null;
	}
	
	
	/**
	 * This returns the <B>SettingsManager</B> responsible for managing the storage and retrieval
	 * of the schedule settings.
	 */
	protected abstract SettingsManager getSettingsManager();
	
	
	class ScheduleItemImpl extends ScheduleItem {

		public ScheduleItemImpl(int id,String name) {
			super(id,name);
		}

		public void save() throws CommandException {
			// These are the keys that getItems reads back.
			getSettingsManager().setStringSetting("SCHEDULER","SCHEDULE"+getId(),toIniString());
			getSettingsManager().setStringSetting("SCHEDULER","NAME"+getId(),getName());
		}

		public TimeSet createTimeSet() {
			// The id is the number of sets before this one is added. The third set gets id 2, the
			// same numbering that parse gives.
			TimeSet ts = new TimeSetImpl(getTimeSets().size());
			addTimeSet(ts);
			return ts;
		}
		
	}
	
	/**
	 * This returns a list of all scheduler items. An scheduler item contains a list of TimeSets that is 
	 * the time periods the scheduler item is active.
	 * 
	 * @return A <B>List</B> of all scheduler items. 
	 */
	public List getItems() throws CommandException {
		List items = new ArrayList();
		SettingsManager sm = getSettingsManager();
		// The item at array index i gets id i+1, which matches the NAME and SCHEDULE key numbers.
		// If an item has no SCHEDULE line, its time set list stays empty.
		int max = sm.getNumericSetting("SCHEDULER","MAX");
		String[] names=sm.getStringList("SCHEDULER","NAME",1,max);
		for (int i=0;i<names.length;i++){
			ScheduleItem item= new ScheduleItemImpl(i+1,names[i]);
			String line = sm.getStringSetting("SCHEDULER","SCHEDULE"+(i+1));
			if (line!=null){
				item.setTimeSets(parse(line));
			}
			items.add(item);
		}
		return items;
	}
	
	class TimeSetImpl extends TimeSet{

		public TimeSetImpl(int id) {
			super(id);
		}

		protected Scheduler getScheduler() {
			return Scheduler.this;
		}
			
	}
	
	/**
	 * Creates a new scheduler item and returns it. The number of items is increased and the
	 * default name is stored right away; the time sets are only stored when
	 * {@link ScheduleItem#save} is called.
	 * Created <B>ScheduleItem</B>s are named <BR><CODE>Schedule&lt;last_index&gt;</CODE>
	 * 
	 * @return A <CODE>ScheduleItem</CODE>
	 */
	public ScheduleItem createSchedulerItem() throws CommandException {
		SettingsManager sm=getSettingsManager();
		// A MAX of 3 gives id 4, named Schedule4 and stored under NAME4. MAX is raised before the
		// name is stored.
		int currentMax = sm.getNumericSetting("SCHEDULER","MAX");
		int max = currentMax+1;
		String name = "NAME"+max;
		String displayName = "Schedule"+max;
		sm.setNumericSetting("SCHEDULER","MAX",currentMax+1);
		sm.setStringSetting("SCHEDULER",name,displayName);
		return new ScheduleItemImpl(max,displayName);
	}
	
	
	/**
	 * Removes the last scheduler item in the list of all items.
	 */
	public void removeLastItem() throws CommandException {
		SettingsManager sm=getSettingsManager();
		// Only MAX is lowered; the NAME and SCHEDULE keys for the removed index stay in the
		// settings.
		int currentMax = sm.getNumericSetting("SCHEDULER","MAX");
		sm.setNumericSetting("SCHEDULER","MAX",currentMax-1);
	}
	
	
	/*
	 * Parses the Ini string for the time sets. 
	 * 	Format: TopNumberOfTimeSets:TimeSet1:TimeSet2:TimeSetn
	 * Each time set is a comma separated list of integers (index 0 first):
	 * Var 1:  ignored when parsing (written as 1)
	 * Var 2:  Type of Time Set: 0=every day, 1=by date, 2=day in month, 3=day in week, 4=last day in month
	 * Var 3:  Selected Date (days since 1989-01-01)
	 * Var 4:  Day in week
	 * Var 5:  Day in month (first day)
	 * Var 6:  Day in month (last day)
	 * Var 7:  Start time
	 * Var 8:  End time
	 * Var 9:  Excluded months, bit i set means month i (0 = January) is excluded
	 * Var 10: First week in the range to exclude
	 * Var 11: Last week in the range to exclude
	 * Values that are not numbers are read as -1.
	 */
	
	/**
	 * This method parses the Ini string representing the time sets for this schedule item
	 */
	public List parse(String settings) {
		ArrayList list = new ArrayList();
		
		// The count before the first colon is skipped, not checked. With no colon at all, the
		// whole string is parsed as time sets.
		int eon = settings.indexOf(':');
		
		// StringTokenizer drops empty tokens, so the trailing colon written by toIniString adds no
		// extra set.
		StringTokenizer tok = new StringTokenizer(settings.substring(eon+1),":");
		int id = 0;
		while (tok.hasMoreTokens()){
			String line = tok.nextToken();
			int[] values =new int[11];
			parse(line,values);
			TimeSet set = new TimeSetImpl(id++);
			set.setType(values[1]);
			set.setSelectedDate(new SimpleDate(values[2]));
			set.setDayInWeek(values[3]);
			set.setFirstDayInMonth(values[4]);
			set.setLastDayInMonth(values[5]);
			set.setFirstMinute(values[6]);
			set.setLastMinute(values[7]);
			// Bits 0 to 11 are months, so 5 (binary 101) excludes months 0 and 2. A value of -1
			// sets all twelve bits.
			int[] exlMonth=new int[getNumberOfSetBit(values[8])];
			int pos = 0;
			for (int i=0;i<12;i++){
				if (( values[8] & (1<<i)) >0 ){
					exlMonth[pos++]=i;
				}
			}
			set.setExcludedMonths(exlMonth);
			set.setExcludedStartWeek(values[9]);
			set.setExcludedEndWeek(values[10]);
			list.add(set);
			
		}
		return list;
	}
	
	/**
	 * Counts only bits 0 to 11, which sizes the array exactly for the loop in parse.
	 */
	private int getNumberOfSetBit(int c) {
		int bits=0;
		for (int i=11;i>=0;i--){
			if (( c & (1<<i)) >0 ){
				bits++;
			}
		}
		return bits;
	}

	/**
	 * Fields beyond buf are ignored, and non-numbers become -1. StringTokenizer drops empty
	 * fields, so "1,,3" puts 3 at index 1.
	 */
	private void parse(String str,int[] buf) {
			StringTokenizer tok = new StringTokenizer(str,",");
			int index = 0;
			while (tok.hasMoreTokens()){
				String val = tok.nextToken();
				if (index<buf.length){
					try {
						buf[index]=Integer.parseInt(val);
					} catch (NumberFormatException e) {
						buf[index]=-1;
					}
				}
				index++;
			}
	}
}
