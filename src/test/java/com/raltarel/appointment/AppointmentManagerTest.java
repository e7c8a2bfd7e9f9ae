/*
 * Exercises the appointment manager against a new server for each test: booking, reading back,
 * editing, cancelling and rebooking, then finding appointments by customer, staff, name, date
 * range, search criteria and scoped managers. Each test first saves two staff members and two
 * customers, so appointment IDs start at 1 every time.
 */
package com.raltarel.appointment;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.customer.Customer;
import com.raltarel.staff.StaffMember;
import com.raltarel.staff.StaffMemberGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AppointmentManagerTest {

	private QWinFactory qf;
	private StaffMember anna, bob;
	private Customer carl, dora;

	@BeforeEach
	void people() throws Exception {
		// StandIn.start gives every call a new database name and a new copy of the files, so no
		// appointments carry over between tests.
		qf = StandIn.start('S').createSession().getQWinFactory();
		anna = StandIn.staff(qf, "Anna");
		bob = StandIn.staff(qf, "Bob");
		carl = StandIn.customer(qf, "Carl");
		dora = StandIn.customer(qf, "Dora");
	}

	private Appointment book(AppointmentManager am, StaffMember s, Customer c, int month, int day, int hour, int len) throws Exception {
		Appointment a = am.createAppointment();
		a.setStaffMember(s);
		a.setCustomer(c);
		// Each booking starts at five past the hour and ends len minutes later, so an hour of 9
		// with len 30 runs 9:05 to 9:35 and getLen reads back 30; len of at most 50 keeps the end
		// minute at 55 or below.
		a.setStart(new GregorianCalendar(2027, month, day, hour, 5, 0));
		a.setEnd(new GregorianCalendar(2027, month, day, hour, 5 + len, 0));
		am.saveAppointment(a);
		return a;
	}

	private static GregorianCalendar day(int month, int day) {
		return new GregorianCalendar(2027, month, day);
	}

	@Test
	void bookEditCancelAndMove() throws Exception {
		AppointmentManager am = qf.getAppointmentManager();
		Appointment a1 = book(am, anna, carl, Calendar.MARCH, 5, 9, 30);
		Appointment a2 = book(am, bob, dora, Calendar.MARCH, 5, 14, 50);
		Appointment a3 = book(am, anna, dora, Calendar.JANUARY, 20, 10, 30);
		assertEquals(1, a1.getAppID());
		assertEquals(3, a3.getAppID());

		AppointmentList all = am.getAppointments();
		assertEquals(3, all.size());
		// The January appointment was booked third and sits at index 2, so the list follows
		// booking order, not start time.
		Appointment jan = all.getAppointment(2);
		assertEquals(Calendar.JANUARY, jan.getStartCal().get(Calendar.MONTH));
		assertEquals(20, jan.getStartCal().get(Calendar.DAY_OF_MONTH));
		assertEquals("Dora", jan.getCustomer().getName());
		assertEquals("Anna", jan.getStaffMember().getName());
		assertEquals(30, jan.getLen());

		// Moving the end from 9:35 to 10:05 makes the 9:05 appointment 60 minutes long.
		a1.setEnd(new GregorianCalendar(2027, Calendar.MARCH, 5, 10, 5, 0));
		a1.setComments("room 2");
		am.updateAppointment(a1);
		Appointment edited = am.getAppointments().getAppointment(0);
		assertEquals(60, edited.getLen());
		assertEquals("room 2", edited.getComments());

		am.deleteAppointment(a2);
		assertEquals(2, am.getAppointments().size());

		Appointment moved = am.createAppointment();
		moved.setStaffMember(anna);
		moved.setCustomer(dora);
		moved.setStart(new GregorianCalendar(2027, Calendar.DECEMBER, 1, 15, 0, 0));
		moved.setEnd(new GregorianCalendar(2027, Calendar.DECEMBER, 1, 15, 45, 0));
		// The rebooked appointment takes a3's place: the count stays 2 and the second entry now
		// starts in December.
		am.rebookAppointment(a3, moved);
		AppointmentList after = am.getAppointments();
		assertEquals(2, after.size());
		assertEquals(Calendar.DECEMBER, after.getAppointment(1).getStartCal().get(Calendar.MONTH));
		assertEquals(2027, after.getAppointment(1).getStartCal().get(Calendar.YEAR));

		// The check rejects any row with an ID of 5 or more; the test expects saving a1 with
		// ticket 7 to fail and row 1 to keep QueueNo 0, so the failed save leaves the existing row
		// as it was.
		qf.getSQLConnection().execute("ALTER TABLE APPOINT ADD CHECK (ApptID < 5)");
		a1.setTicketNumber(7);
		assertThrows(AppointmentException.class, () -> am.saveAppointment(a1));
		assertEquals("0", qf.getSQLConnection().execute("SELECT QueueNo FROM APPOINT WHERE ApptID=1").getField(0));
	}

	@Test
	void findAppointments() throws Exception {
		AppointmentManager am = qf.getAppointmentManager();
		Appointment a1 = book(am, anna, carl, Calendar.MARCH, 5, 9, 30);
		book(am, bob, dora, Calendar.MARCH, 6, 14, 50);
		Appointment a3 = book(am, anna, dora, Calendar.APRIL, 2, 10, 30);

		assertEquals(1, am.getAppointments(carl).size());
		assertEquals(2, am.getAppointments(anna).size());
		assertEquals(2, am.getAppointmentsbyCustomerName("Dora").size());
		assertEquals(1, am.getAppointmentsbyStaffName("Bob").size());
		AppointmentList march = am.getAppointmentsbyDate(day(Calendar.MARCH, 1), day(Calendar.MARCH, 31));
		assertEquals(2, march.size());
		// A null end leaves the range open, so the March 6 appointment and a3 in April both count.
		assertEquals(2, am.getAppointmentsbyDate(day(Calendar.MARCH, 6), null).size());
		List<StaffMember> staffs = new ArrayList<>(List.of(anna));
		// getStaffs reads the list on each call, so adding bob later widens the same criteria; the
		// null customers, end time and comments put no limit on the search.
		AppointSearchCriterea inMarch = new AppointSearchCriterea() {
			public Customer[] getCustomers() {
				return null;
			}
			public StaffMember[] getStaffs() {
				return staffs.toArray(new StaffMember[0]);
			}
			public GregorianCalendar getStartDate() {
				return day(Calendar.MARCH, 1);
			}
			public GregorianCalendar getEndDate() {
				return day(Calendar.MARCH, 31);
			}
			public GregorianCalendar getStartTime() {
				// The test expects both the 9:05 and the 14:05 appointment to pass this start time
				// of 8:00.
				return new GregorianCalendar(1980, 0, 1, 8, 0, 0);
			}
			public GregorianCalendar getEndTime() {
				return null;
			}
			public String[] getComments() {
				return null;
			}
		};
		assertEquals(1, am.getAppointments(inMarch).size());
		assertEquals(1, am.getAppointments(inMarch).size());
		staffs.add(bob);
		assertEquals(2, am.getAppointments(inMarch).size());

		assertEquals(1, carl.getAppointmentManager().getAppointments().size());
		assertEquals(2, qf.getAppointmentManager(anna).getAppointments().size());
		assertEquals(2, qf.getAppointmentManager(dora).getAppointments().size());
		// Raises the STAFGRP counter in PARAMS before the group below is created.
		qf.getSQLConnection().execute("UPDATE PARAMS SET LastID=300 WHERE TableName='STAFGRP'");
		StaffMemberGroup both = qf.getStaffMemberManager().createGroup();
		both.addMember(anna);
		both.addMember(bob);
		// Anna's two appointments plus Bob's one.
		assertEquals(3, qf.getAppointmentManager(both).getAppointments().size());
		AppointmentList two = new AppointmentList();
		two.add(a1);
		two.add(a3);
		// A manager scoped to a list sees only the appointments in it, in the list's order, so a3
		// stays at index 1.
		AppointmentList scoped = qf.getAppointmentManager(two).getAppointments();
		assertEquals(2, scoped.size());
		assertEquals(a3.getAppID(), scoped.getAppointment(1).getAppID());
	}
}
