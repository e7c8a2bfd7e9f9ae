/*
 * Holds the unit, type and comment copied from another event, and offers a factory that turns a
 * plain event into its specific subclass.
 */
package com.raltarel.network.events;

import com.raltarel.network.QWinEvent;

import java.net.DatagramPacket;

public class BaseEvent implements QWinEvent {

	int Unit;

	int Type;

	String Comment;

	Object SourePacket;

	public BaseEvent(QWinEvent e) {
		Unit = e.getUnit();
		Comment = e.getComment();
		Type = e.getType();
	}

	public final static int APPOINTMENT_EVENT = 0xb;

	public int getUnit() {
		return Unit;
	}

	public void setUnit(int i) {
		Unit = i;
	}

	public int getType() {
		return Type;
	}

	public void setType(int i) {
		Type = i;
	}

	public String getComment() {
		return Comment;
	}

	public DatagramPacket getSourcePacket() {
		return null;
	}

	public void setComment(String string) {
		Comment = string;
	}

	public void setSourePacket(Object object) {
		SourePacket = object;
	}

	/**
	 * Only type 0xb with unit 1 yields an AppointmentEvent, and only when wanted is null or names
	 * that class; every other case returns null.
	 */
	public static Object CreateExtended(QWinEvent e, Class wanted) {
		boolean noCheck = false;
		if (wanted == null)
			noCheck = true;
		switch (e.getType()) {
		case APPOINTMENT_EVENT:
			if (e.getUnit() == 1)
				if (noCheck || wanted.getName().equals(AppointmentEvent.class.getName()))
					return new AppointmentEvent(e);
			break;
		}
		return null;
	}

}
