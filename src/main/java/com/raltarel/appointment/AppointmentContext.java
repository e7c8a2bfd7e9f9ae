/*
 * Holds one lazily created, stateless AppointmentContext that getGroupContext always returns.
 */
package com.raltarel.appointment;

public class AppointmentContext {

    private static AppointmentContext theclass = null;

    protected AppointmentContext(){}

    public static AppointmentContext getGroupContext(){
	if(theclass == null)
	    theclass = new AppointmentContext();
	return theclass;
    }

}
