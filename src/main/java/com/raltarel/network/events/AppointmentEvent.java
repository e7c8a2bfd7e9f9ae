/*
 * Parses an appointment out of the space-separated comment text of a generic event, after the base
 * class copies unit, type and comment. The constructor reads that text three times: its first
 * character for the status, numbered tokens for ids and timing, and the text after the sixteenth
 * space for the free comment.
 */
package com.raltarel.network.events;

import com.raltarel.network.QWinEvent;

import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class AppointmentEvent extends BaseEvent implements QWinEvent {

	public static final int DELETE = 3;

	public static final int UPDATE = 1;

	public static final int CREATE = 2;

	GregorianCalendar start;

	GregorianCalendar end;

	int Id;

	int staffID;

	int custID;

	int Status;

	public AppointmentEvent(QWinEvent e) {
		super(e);
		int pos = 0;
		int i = 0;
		int daysFrom = 0;
		int time = 0;
		int len = 0;
		int commentEnd;

		// Only the first character is read, so the status must be a single digit; anything else
		// throws NumberFormatException.
		Status = Integer.parseInt(e.getComment().charAt(0) + "");
		StringTokenizer spaceSplitter = new StringTokenizer(e.getComment(), " ");

		while (spaceSplitter.hasMoreElements()) {
			String data = spaceSplitter.nextToken();
			// i is the zero-based token index: 3 id, 7 staff, 9 customer, 10 days, 11 time, 12
			// length; setting i to -1 at 12 ends the loop, and a missing token leaves its field 0.
			switch (i) {
			case 3:
				Id = Integer.parseInt(data);
				break;
			case 7:
				staffID = Integer.parseInt(data);
				break;
			case 9:
				custID = Integer.parseInt(data);
				break;
			case 10:
				daysFrom = Integer.parseInt(data);
				break;
			case 11:
				time = Integer.parseInt(data);
				break;
			case 12:
				len = Integer.parseInt(data);
				i = -1;
				break;
			default:
				break;
			}
			if (i == -1)
				break;
			i++;
		}

		i = 0;

		// Spaces are counted from index 1; at the sixteenth, the comment is the rest of the text
		// cut before its first '1' (or the rest to the end if there is none); with fewer spaces it
		// stays null.
		while ((pos = e.getComment().indexOf(' ', pos + 1)) != -1) {
			if (i == 15) {
				comments = e.getComment().substring(pos);
				commentEnd = comments.indexOf('1');
				if (commentEnd != -1) {
					comments = comments.substring(0, commentEnd);
					break;
				}
			}
			i++;
		}

		// Day 0 is 31 December 1988, since months count from 0, and time counts two-second steps:
		// days 1, time 1800 and length 30 give 1 January 1989 01:00 to 01:30.
		start = new GregorianCalendar(1988, 11, 31, 0, 0, 0);
		start.add(GregorianCalendar.DAY_OF_MONTH, daysFrom);
		start.add(GregorianCalendar.SECOND, time * 2);
		// The clone keeps the added minutes from moving start.
		this.end = (GregorianCalendar) start.clone();
		this.end.add(GregorianCalendar.MINUTE, len);
	}

	public GregorianCalendar getStart() {
		return start;
	}

	public GregorianCalendar getEnd() {
		return end;
	}

	public int getStaffID() {
		return staffID;
	}

	public int getCustID() {
		return custID;
	}

	public int getStatus() {
		return Status;
	}

	public int getId() {
		return Id;
	}

	String comments = null;

	public String getComments() {
		return comments;
	}

}
