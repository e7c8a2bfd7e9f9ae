/*
 * Checked exception for appointment errors; getErrorCode returns 0 when no code was given.
 */
package com.raltarel.appointment;

public class AppointmentException extends Exception {
    
    protected int err;

    public AppointmentException(String str){
	super(str);
    }

    public AppointmentException(String str, int error){
	super(str);
	err = error;
    }

    public int getErrorCode(){ return err;}

}
