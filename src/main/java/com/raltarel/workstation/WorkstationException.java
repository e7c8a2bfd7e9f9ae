package com.raltarel.workstation;

/**
 * WorkstationException 
 */

public class WorkstationException 
extends Exception
{
	/**
	 *  a workstation exception
	 * @param msg the message
	 */
	public WorkstationException(String msg)
	{
		// Carries only a message; no cause is attached.
		super(msg);
	}
}
