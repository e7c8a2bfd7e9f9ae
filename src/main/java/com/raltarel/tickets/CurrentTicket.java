package com.raltarel.tickets;

import com.raltarel.connection.CommandException;
import com.raltarel.scripting.ScriptException;

/**
 * This interface represents the currently processed ticket. 
 * All functions of a Ticket, plus additional functions are available.
 *
 *
 */
public interface CurrentTicket extends Ticket {
	/** 
	 * Set one or more user-defined properties 
	 * @param name Property names
	 * @param value Property values
     * @throws com.raltarel.connection.CommandException
     * @throws com.raltarel.scripting.ScriptException
	 */
	public void setProperty(String name, String value) throws CommandException, ScriptException;
}
