package com.raltarel.schedule;

import java.text.DecimalFormat;

/**
 * This is the base class in the scheduler API. It represents a period of time that is a part of a 
 * {@link ScheduleItem}, the ScheduleItem may use the TimeSet to determine if the current moment is included 
 * in the current time-set. See more information in the documentation of the class <B>Scheduler</B> about 
 * usage of the TimeSet.
 * 
 * This class can not be instantiated directly but only by {@link ScheduleItem#createTimeSet()}
 *
 */
public abstract class TimeSet {
	public static int EVERY_DAY = 0;
	public static int DATE = 1;
	public static int DAY_IN_MONTH = 2;
	public static int DAY_IN_WEEK = 3;
	public static int LAST_DAY_IN_WEEK = 4;
	private int type;
	private SimpleDate date;
	private int dimFrom = -1;
	private int dimTo = -1;
	private int diw = -1;
	private int firstMinute = -1;
	private int lastMinute = -1;
	private int[] excludedMonths;
	private int exclEndWeek = -1;
	private int exclStartWeek = -1;
	private int id;

	/**
	 * Defaults are the by-date type, today's date, 0 for the other values and no excluded months.
	 * The -1 field initialisers are always overwritten here.
	 */
	public TimeSet(int id){
		this.id=id;
		setType(DATE);
		setSelectedDate(new SimpleDate());
		setFirstDayInMonth(0);
		setLastDayInMonth(0);
		setDayInWeek(0);
		setFirstMinute(0);
		setLastMinute(0);
		setExcludedMonths(new int[0]);
		setExcludedStartWeek(0);
		setExcludedEndWeek(0);
	}
	
	public int getId() {
		return id;
	}
	
	public void setType(int type) {
		this.type=type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setSelectedDate(SimpleDate date) {
		this.date=date;
	}
	
	public SimpleDate getSelectedDate() {
		return date;
	}
	
	public void setFirstDayInMonth(int dimFrom){
		this.dimFrom=dimFrom;
	}
	
	public int getFirstDayInMonth(){
		return dimFrom;
	}
	
	public void setLastDayInMonth(int dimTo) {
		this.dimTo=dimTo;
	}
	
	public int getLastDayInMonth() {
		return dimTo;
	}
	
	public void setDayInWeek(int diw) {
		this.diw=diw;
	}
	
	public int getDayInWeek(){
		return diw;
	}
	
	public int getFirstMinute() {
		return firstMinute;
	}

	public int getLastMinute() {
		return lastMinute;
	}

	public void setFirstMinute(int firstMinute) {
		this.firstMinute = firstMinute;
	}

	public void setLastMinute(int lastMinute) {
		this.lastMinute = lastMinute;
	}
	
	/**
	 * Months are 0-based, with 0 being January, as Scheduler.parse produces them.
	 */
	public boolean getExcludesMonth(int month){
		for (int i=0;i<excludedMonths.length;i++){
			if (excludedMonths[i]==month)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the stored array itself, so changes to it change this set.
	 */
	public int[] getExcludedMonths() {
		return excludedMonths;
	}

	public void setExcludedMonths(int[] excludedMonths) {
		this.excludedMonths = excludedMonths;
	}

	public int setExcludedStartWeek() {
		return exclStartWeek;
	}
	
	public int setExcludedEndWeek() {
		return exclEndWeek;
	}
	
	public void setExcludedStartWeek(int exclStartWeek) {
		this.exclStartWeek=exclStartWeek;
	}
	
	public int getExcludedStartWeek() {
		return exclStartWeek;
	}
	
	public int getExcludedEndWeek() {
		return exclEndWeek;
	}
	
	public void setExcludedEndWeek(int exclEndWeek) {
		this.exclEndWeek=exclEndWeek;
	}

	protected abstract Scheduler getScheduler();
	
	public String getFormatedTime(int time) {
		// The input counts 30 units per minute: 1800 gives 3600/60 = 60 minutes, which prints as
		// "01:00". Very large inputs overflow time*2.
		time=(time*2)/60;
		int h = time/60;
		int m = time%60;
		DecimalFormat format = new DecimalFormat("00");
		return format.format(h)+":"+format.format(m);
	}
	
	public String getTypeName() {
		String name;
		switch (type) {
		case 0:
			name = "Every day"; break;
		case 1:
			name = "By date"; break;
		case 2:
			name = "Day in month"; break;
		case 3:
			name = "Day in week"; break;
		case 4:
			name = "Last day in month"; break;
		default:
			name = "Unknown";
		}
		return name;
	}
	
	/**
	 * Inverse of the month decoding in Scheduler.parse, so {0,2} gives 5. Repeated months set the
	 * same bit. Java masks the shift count, so month 32 would set bit 0.
	 */
	private int arrayToInt(int[] data) {
		int out=0;
		for (int i=0;i<data.length;i++){
			out|=(1<<data[i]);
		}
		return out;
	}

	/**
	 * Creates an Ini format string representing this time set.
	 * @return an Ini format string representing this time set.
	 */
	public String toIniString() {
		// Field order must match the indexes that Scheduler.parse reads. The leading 1 is not read
		// back, and the date is saved as getQWinDate rather than as year, month and day.
		StringBuffer buf = new StringBuffer();
		buf.append("1").append(",");
		buf.append(getType()).append(",");
		buf.append(getSelectedDate().getQWinDate()).append(",");
		buf.append(getDayInWeek()).append(",");
		buf.append(getFirstDayInMonth()).append(",");
		buf.append(getLastDayInMonth()).append(",");
		buf.append(getFirstMinute()).append(",");
		buf.append(getLastMinute()).append(",");
		buf.append(arrayToInt(getExcludedMonths())).append(",");
		buf.append(getExcludedStartWeek()).append(",");
		buf.append(getExcludedEndWeek());
		return buf.toString();
	}
}
