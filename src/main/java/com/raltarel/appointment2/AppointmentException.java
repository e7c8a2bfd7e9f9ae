package com.raltarel.appointment2;

/**
 * Appointment Exception.
 * Exception class for the Appointment package exceptions.
 * All classes in this package will throw this if problems occur
 * with the appointment subsystem
 */
public class AppointmentException extends Exception
{
	protected int err;
	public AppointmentException(String message)
	{
		super(message);
	}
	public AppointmentException(String message,int err)
	{
		super(message);
		this.err = err;
	}
	public int getErrorCode()
	{
		return err;
	}
}
