/*
 * Runs the second appointment package against a server of version R: appointments made with new
 * Appointment are saved, read, lengthened, found by staff, customer, name, date and criteria,
 * scoped by group and by list, then rebooked and deleted.
 */
package com.raltarel.appointment2;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.customer.Customer;
import com.raltarel.staff.StaffMember;
import com.raltarel.staff.StaffMemberGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class AppointmentManagerTest {

	/**
	 * Each booking runs from the full hour to half past and carries ticket 42, so
	 * getAppointmentLength gives 30.
	 */
	private Appointment book(AppointmentManager am, StaffMember s, Customer c, int month, int day, int hour, String comments) throws Exception {
		Appointment a = new Appointment();
		a.setStaffMember(s);
		a.setCustomer(c);
		a.setStart(new GregorianCalendar(2027, month, day, hour, 0, 0));
		a.setEnd(new GregorianCalendar(2027, month, day, hour, 30, 0));
		a.setComments(comments);
		a.setTicketNumber(42);
		am.saveAppointment(a);
		return a;
	}

	@Test
	void appointmentsThroughTheSecondManager() throws Exception {
		QWinFactory qf = StandIn.start('R').createSession().getQWinFactory();
		StaffMember anna = StandIn.staff(qf, "Anna");
		StaffMember bob = StandIn.staff(qf, "Bob");
		Customer carl = StandIn.customer(qf, "Carl");

		// The manager is made through an empty anonymous subclass, as are the group and staff
		// managers below.
		AppointmentManager am = new AppointmentManager(qf.getConnection()) {};
		Appointment a1 = book(am, anna, carl, Calendar.JANUARY, 4, 9, "it's early");
		Appointment a2 = book(am, bob, carl, Calendar.FEBRUARY, 8, 13, "");
		assertEquals(2, a2.getID());
		AppointmentList all = am.getAppointments();
		assertEquals(2, all.size());
		// The apostrophe in the comment must come back unchanged from the server.
		assertEquals("it's early", all.getAppointment(0).getComments());
		assertEquals(Calendar.JANUARY, all.getAppointment(0).getStart().get(Calendar.MONTH));
		assertEquals(30, Appointment.getAppointmentLength(all.getAppointment(1)));

		// Ending at 14:00 instead of 13:30 makes the 13:00 appointment 60 minutes long.
		a2.setEnd(new GregorianCalendar(2027, Calendar.FEBRUARY, 8, 14, 0, 0));
		am.updateAppointment(a2);
		assertEquals(60, Appointment.getAppointmentLength(am.getAppointments(bob).getAppointment(0)));
		assertEquals(2, am.getAppointments(carl).size());
		assertEquals(1, am.getAppointmentsbyStaffName("Anna").size());
		assertEquals(2, am.getAppointmentsbyCustomerName("Carl").size());
		// GregorianCalendar months count from 0, so month 1 is February: only a2 falls in this
		// range, and only a1 in the January one below.
		assertEquals(1, am.getAppointmentsbyDate(new GregorianCalendar(2027, 1, 1), new GregorianCalendar(2027, 1, 28)).size());
		assertEquals(1, am.getAppointmentsbyDate(new GregorianCalendar(2027, 0, 1), new GregorianCalendar(2027, 0, 31)).size());
		// A null bound leaves that end open: from February 1 finds a2 alone, and up to February 28
		// finds both.
		assertEquals(1, am.getAppointmentsbyDate(new GregorianCalendar(2027, 1, 1), null).size());
		assertEquals(2, am.getAppointmentsbyDate(null, new GregorianCalendar(2027, 1, 28)).size());
		// With only staffs given and every other criterion null, the search is limited by staff
		// alone.
		assertEquals(2, am.getAppointments(new AppointSearchCriterea() {
			public Customer[] getCustomers() {
				return null;
			}
			public StaffMember[] getStaffs() {
				return new StaffMember[] {anna, bob};
			}
			public GregorianCalendar getStartDate() {
				return null;
			}
			public GregorianCalendar getEndDate() {
				return null;
			}
			public GregorianCalendar getStartTime() {
				return null;
			}
			public GregorianCalendar getEndTime() {
				return null;
			}
			public String[] getComments() {
				return null;
			}
		}).size());

		qf.getSQLConnection().execute("UPDATE PARAMS SET LastID=400 WHERE TableName='STAFGRP'");
		StaffMemberGroup both = qf.getStaffMemberManager().createGroup();
		both.addMember(anna);
		both.addMember(bob);
		assertEquals(2, new AppointmentManager(both) {}.getAppointments().size());
		AppointmentList one = new AppointmentList();
		one.add(a1);
		assertEquals(1, one.getAppointmentManager().getAppointments().size());

		Appointment later = new Appointment();
		later.setStaffMember(anna);
		later.setCustomer(carl);
		later.setStart(new GregorianCalendar(2027, Calendar.MAY, 2, 11, 0, 0));
		later.setEnd(new GregorianCalendar(2027, Calendar.MAY, 2, 11, 20, 0));
		// After a1 moves to May and a2 is deleted, anna's manager and the whole list each hold the
		// one May appointment.
		am.rebookAppointment(a1, later);
		am.deleteAppointment(a2);
		AppointmentList left = new AppointmentManager(anna) {}.getAppointments();
		assertEquals(1, left.size());
		assertEquals(Calendar.MAY, left.getAppointment(0).getStart().get(Calendar.MONTH));
		assertEquals(1, am.getAppointments().size());
	}
}
