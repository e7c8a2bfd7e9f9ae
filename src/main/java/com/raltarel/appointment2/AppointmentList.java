/*
 * Keeps appointments in a raw Vector and builds a manager whose queries match only the listed
 * appointment IDs.
 */
package com.raltarel.appointment2;

import java.util.Vector;

/**
 * List handler for {@link Appointment Appointment} list
 */
public class AppointmentList extends Vector
{
	public AppointmentList()
	{
	}

	public Appointment getAppointment(int index)
	{
		return (Appointment)get(index);
	}

	public AppointmentManager getAppointmentManager()
	{
		// The empty anonymous subclass is needed because AppointmentManager is abstract; its
		// connection comes from the first appointment's staff member, so an empty list throws.
		return new AppointmentManager(this)
		{
		};
	}

}
