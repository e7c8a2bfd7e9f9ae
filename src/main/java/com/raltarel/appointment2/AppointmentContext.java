package com.raltarel.appointment2;

/**
 * Appointment context package.
 * Everything in this package will use this AppointmentContext class.
 * Make sure all classes gets the same instance of this class so
 * connections will be synchronized correctly
 */
public class AppointmentContext
{
	private static AppointmentContext theclass;
	protected AppointmentContext() {};

	public static AppointmentContext getGroupContext()
	{
		if(theclass == null)
			theclass = new AppointmentContext();
		return theclass;
	}
}
