/*
 * Untyped Vector whose getter casts elements to Appointment and which can wrap itself in a new
 * manager.
 */
package com.raltarel.appointment;

import java.util.Vector;

public class AppointmentList extends Vector{

    public Appointment getAppointment(int index){
	return (Appointment)get(index);
    }

    public AppointmentManager getAppointmentManager(){
	return new AppointmentManager(this){};
    }

}
