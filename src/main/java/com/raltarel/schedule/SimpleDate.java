package com.raltarel.schedule;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;

/**
 * This class represents a date in numeric form (year, month and day).
 */
public class SimpleDate {
	private GregorianCalendar cal=new GregorianCalendar();
	private int year,month,date,qwindate;
	
	public SimpleDate() {
		GregorianCalendar current = new GregorianCalendar();
		cal.set(GregorianCalendar.YEAR, 1989);
		cal.set(GregorianCalendar.MONTH,0);
		cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
		long diff = current.getTimeInMillis()-cal.getTimeInMillis();
		int days =(int) (diff/1000/60/60/24);
		// Day 1 is 1989-01-01, as in the other constructors.
		qwindate=days+1;
		year=current.get(GregorianCalendar.YEAR);
		month=current.get(GregorianCalendar.MONTH);
		date=current.get(GregorianCalendar.DATE);
	}
	
	/**
	 * Month is 0-based. The 1 is added so that the start day itself counts as day 1, which matches
	 * the int constructor.
	 */
	public SimpleDate(int year,int month,int date){
		GregorianCalendar current = new GregorianCalendar();
		current.set(GregorianCalendar.YEAR, year);
		current.set(GregorianCalendar.MONTH,month);
		current.set(GregorianCalendar.DAY_OF_MONTH, date);
		cal=new GregorianCalendar(1989,0,1);
		long diff = current.getTimeInMillis()-cal.getTimeInMillis();
		int days =(int) (diff/1000/60/60/24);
		qwindate=days+1;
		this.year=year;
		this.month=month;
		this.date=date;
	}
	
	/**
	 * Day 1 is 1989-01-01. The lenient calendar rolls larger values on, so 366 falls in the next
	 * year and 0 falls in the previous one.
	 */
	public SimpleDate(int date) {
		qwindate=date;
		cal=new GregorianCalendar(1989,0,1);
		cal.set(GregorianCalendar.DAY_OF_YEAR, date);
		year=cal.get(GregorianCalendar.YEAR);
		month=cal.get(GregorianCalendar.MONTH);
		this.date=cal.get(GregorianCalendar.DATE);
	}
	
	/**
	 * Returns the Q-Win date format.
	 */
	public int getQWinDate() {
		return qwindate;
	}
	
	/**
	 * @return  Returns the year.
	 */
	public int getYear() {
		return year;
	}

	
	/**
	 * @param year The year to set.
	 */
	public void setYear(int year) {
		// The setters change only these fields, not getQWinDate, which is the value
		// TimeSet.toIniString saves.
		this.year=year;
	}
	
	/**
	 * @return  Returns the month.
	 */
	public int getMonth() {
		return month;
	}

	
	/**
	 * @param month The month to set.
	 */
	public void setMonth(int month) {
		this.month=month;
	}
	
	/**
	 * @return  Returns the date.
	 */
	public int getDate() {
		return date;
	}

	
	/**
	 * @param date The date to set.
	 */
	public void setDate(int date) {
		this.date=date;
	}
	
	
	/*
	 * Formats a date as YYYY-MM-DD. Note the the format is different from the default Java format.
	 * @return Returns the formated string
	 */
	public String toString(){
		StringBuffer date = new StringBuffer();
		// Month is stored 0-based, so month 0 prints as 01. Both month and day are padded to two
		// digits.
		DecimalFormat format = new DecimalFormat("00");
		date.append(year).append("-").append(format.format(month+1)).append("-").append(format.format(this.date));
		return date.toString();
	}
}
