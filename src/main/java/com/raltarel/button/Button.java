/*
 * Describes a virtual queue or window inside a service point: its name, letter and number, ticket
 * count, real and estimated waiting times, and the value from memberOf. Tickets can be placed
 * first, last or sorted, removed with a priority, or fetched. Fetching either returns a Ticket
 * array or passes the requested field names and a TicketDataHandler, optionally with an amount.
 */
package com.raltarel.button;

import com.raltarel.connection.CommandException;
import com.raltarel.queue.TicketDataHandler;
import com.raltarel.scripting.ScriptException;
import com.raltarel.tickets.SimpleTicket;
import com.raltarel.tickets.Ticket;

/**
 * Button is used to define a Virtual queue/windows within a servicepoint.
 *
 */
public interface Button {
    public String getButtonName();
    public int getTicketCount();
    public String getButtonLetter();
    public int getButtonNumber();
    public int getRealWaitingTime();
    public int getEstematedWaitingTime();
    public int memberOf();
    public void putTicketFirst(SimpleTicket simpleTicket) throws ScriptException, CommandException;
    public void putTicketLast(SimpleTicket simpleTicket) throws ScriptException, CommandException;
    public void putTicketSorted(SimpleTicket simpleTicket) throws ScriptException, CommandException;
    public void removeTicket(SimpleTicket simpleTicket, int Priority) throws ScriptException, CommandException;
    public void getTickets(String[] fields, TicketDataHandler ticketDataHandler) throws ScriptException, CommandException;
    /**
     * Same as the two-argument form, but with an amount whose meaning is left to each
     * implementation.
     */
    public void getTickets(String[] fields, TicketDataHandler ticketDataHandler, int amount) throws ScriptException, CommandException;
    public Ticket[] getTickets() throws ScriptException, CommandException; //download tickets

}
