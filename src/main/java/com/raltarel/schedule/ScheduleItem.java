package com.raltarel.schedule;

import com.raltarel.connection.CommandException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the implementation of a Scheduler item. A scheduler item have a name and a set of
 * TimeSettings. Each TimeSetting holds the information about a time period this schedule is "active".
 * See the documentation of the Scheduler class for a description of scheduler and schedule items.
 */
public abstract class ScheduleItem {
	private String name;
	private int id;
	/**
	 * Holds TimeSet objects only, because getTimeSet and toIniString cast every element to
	 * TimeSet.
	 */
	private List timeSets = new ArrayList();
	
	public ScheduleItem(int id,String name){
		this.id=id;
		this.name=name;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * The list of time sets represents the different time periods this schedule item is active. 
	 * If the current time is included in one of the time sets the schedule item should be used.
	 * @param timeSets the timeSets to set.
	 */
	public void setTimeSets(List timeSets) {
		// Keeps the passed list itself, so later addTimeSet calls modify the caller's list.
		this.timeSets=timeSets;
	}
	
	/**
	 * The list of time sets represents the different time periods this schedule item is active. 
	 * If the current time is included in one of the time sets the schedule item should be used.
	 */
	public List getTimeSets(){
		return timeSets;
	}
	
	public void addTimeSet(TimeSet set) {
		timeSets.add(set);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name=name;
	}
	
	public abstract TimeSet createTimeSet();
	
	
	/**
	 * Removes the TimeSet identified by the id from the scheduler item. 
	 * @param id the id of the time set to remove.
	 */
	public void removeTimeSet(int id) throws CommandException{
		// An unknown id gives null from getTimeSet, and removing null leaves the list unchanged.
		TimeSet set = getTimeSet(id);
		timeSets.remove(set);
	}
	
	/**
	 * Removes the passed time set from the scheduler item. 
	 * @param timeSet the timeset to remove.
	 */
	public void removeTimeSet(TimeSet timeSet) throws CommandException{
		// Removal goes by id, so the first set with that id is removed, which need not be this
		// instance.
		removeTimeSet(timeSet.getId());
	}
	
	/**
	 * Returns the TimeSet identified by the id.
	 * @param setId the id if the time set to get.
	 * @return the time set or null if the time set does not exists. 
	 */
	public TimeSet getTimeSet(int setId) {
		for (Iterator i = timeSets.iterator();i.hasNext();){
			TimeSet set = (TimeSet)i.next();
			if (set.getId()==setId)
				return set;
		}
		return null;
	}
	
	/**
	 * Saves this scheduler item. A ScheduleItem will not be stored in the persistent storage until 
	 * this method has been called. 
	 */
	public abstract void save() throws CommandException;
	
	/**
	 * This returns a Iniformatted string for the current schedule item and all its TimeSets.
	 */
	public String toIniString() {
		// Writes the count, then each set followed by a colon; two sets give "2:a:b:".
		// Scheduler.parse skips the count.
		StringBuffer buf = new StringBuffer();
		buf.append(timeSets.size()).append(":");
		for (Iterator i=timeSets.iterator();i.hasNext();){
			TimeSet ts = (TimeSet)i.next();
			buf.append(ts.toIniString()).append(":");
		}
		return buf.toString();
	}
	
	
}
