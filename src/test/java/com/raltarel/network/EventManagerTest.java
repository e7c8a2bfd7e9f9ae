/*
 * Books and cancels an appointment and checks the create and delete events that reach a listener:
 * over UDP on a chosen port, on EventManager's default port, then over TCP. Events land in a
 * blocking queue, so each check waits up to five seconds for delivery.
 */
package com.raltarel.network;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;
import com.raltarel.appointment.Appointment;
import com.raltarel.appointment.AppointmentManager;
import com.raltarel.customer.Customer;
import com.raltarel.network.events.AppointmentEvent;
import com.raltarel.network.events.BaseEvent;
import com.raltarel.network.events.TCPEventTransporter;
import com.raltarel.staff.StaffMember;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EventManagerTest {

	private final BlockingQueue<QWinEvent> received = new LinkedBlockingQueue<>();
	/**
	 * Every delivered event is appended to received in arrival order.
	 */
	private final QWinEventListener listener = received::add;

	/** Books an appointment and cancels it; the events must describe both. */
	private void bookAndCancel(QWinFactory qf) throws Exception {
		StaffMember anna = StandIn.staff(qf, "Anna");
		Customer carl = StandIn.customer(qf, "Carl");
		AppointmentManager am = qf.getAppointmentManager();
		Appointment a = am.createAppointment();
		a.setStaffMember(anna);
		a.setCustomer(carl);
		a.setStart(new GregorianCalendar(2027, Calendar.MARCH, 5, 9, 30, 0));
		a.setEnd(new GregorianCalendar(2027, Calendar.MARCH, 5, 10, 15, 0));
		am.saveAppointment(a);

		// Null here means no event came within five seconds.
		QWinEvent e = received.poll(5, TimeUnit.SECONDS);
		assertNotNull(e);
		assertEquals(BaseEvent.APPOINTMENT_EVENT, e.getType());
		assertEquals(1, e.getUnit());
		AppointmentEvent made = (AppointmentEvent)BaseEvent.CreateExtended(e, AppointmentEvent.class);
		assertEquals(AppointmentEvent.CREATE, made.getStatus());
		assertEquals(a.getAppID(), made.getId());
		assertEquals(anna.getStaffInfoNo(), made.getStaffID());
		assertEquals(carl.getCustInfoNo(), made.getCustID());
		assertEquals(a.getStartCal().getTimeInMillis(), made.getStart().getTimeInMillis());
		assertEquals(a.getEndCal().getTimeInMillis(), made.getEnd().getTimeInMillis());

		am.deleteAppointment(a);
		// CreateExtended with a null class still yields an AppointmentEvent, as the cast expects.
		AppointmentEvent gone = (AppointmentEvent)BaseEvent.CreateExtended(received.poll(5, TimeUnit.SECONDS), null);
		assertEquals(AppointmentEvent.DELETE, gone.getStatus());
		assertEquals(a.getAppID(), gone.getId());
	}

	@Test
	void udpEventsOnAPort() throws Exception {
		int port;
		// Opening and closing a socket on port 0 finds a free port for the server's udpevents
		// setting and the listening EventManager.
		try (DatagramSocket free = new DatagramSocket()) {
			port = free.getLocalPort();
		}
		QWinFactory qf = StandIn.start('S', "udpevents=localhost:" + port).createSession().getQWinFactory();
		new EventManager(port).addQWinEventListener(listener);
		bookAndCancel(qf);
	}

	@Test
	void udpEventsOnTheDefaultPort() throws Exception {
		QWinFactory qf = StandIn.start('R').createSession().getQWinFactory();
		EventManager.getInstance().addQWinEventListener(listener);
		try {
			bookAndCancel(qf);
		} finally {
			// The default-port manager is shared through getInstance, so the listener is removed
			// even when a check fails, keeping later events out of this queue.
			EventManager.getInstance().removeQWinEventListener(listener);
		}
	}

	@Test
	void tcpEvents() throws Exception {
		QWinFactory qf = StandIn.start('S').createSession().getQWinFactory();
		EventManager em = new EventManager(new TCPEventTransporter("localhost", StandIn.server.events.tcpPort()));
		em.addQWinEventListener(listener);
		// A second connection with no listener, used only to see how reads end once the server
		// stops.
		TCPEventTransporter closing = new TCPEventTransporter("localhost", StandIn.server.events.tcpPort());
		Thread.sleep(200);
		bookAndCancel(qf);
		StandIn.server.stop();
		// The loop reads the events already sent, and reading must end in IOException after the
		// server is stopped.
		assertThrows(IOException.class, () -> {
			while (true)
				closing.getEventData();
		});
	}
}
