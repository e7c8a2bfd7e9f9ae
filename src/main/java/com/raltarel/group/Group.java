package com.raltarel.group;

import com.raltarel.connection.CommandException;
import com.raltarel.queue.TicketDataHandler;
import com.raltarel.scripting.ScriptException;
import com.raltarel.tickets.Ticket;

/**
 * Callit Group(Subgroup) interface class.
 */

public interface Group {
    /**
     * Fetches one ticket by its number. Script and command failures are passed on to the caller.
     */
    public Ticket getTicket(int number) throws ScriptException, CommandException;

    /**
     * Gives the number of tickets in the zone.
     */
    public int getTicketCount();

    /**
     * Gives the name of the group.
     */
    public String getGroupName() throws ScriptException, CommandException;

    /**
     * Gives the longes estimated waiting time in the zone.
     * The estimation is made by the specific algorithm the
     * queueing system uses.
     */
    public int getEstematedWaitingTime();

    /**
     * Gives the longest wait so far in the zone.
     */
    public int getEstimatedWaitingTime();

    /**
     * Gives the real wait (calculated according to how fast they are
     * being served).
     */
    public int getRealWaitingTime();

    /**
     * Gives the number of open workstations in the zone.
     */
    public int getOpenWorkstationCount();

    /**
     * Gives the latest called number in the zone.
     */
    public int getLastServedNumber();

    /**
     * The handler overloads return nothing, so results reach the caller only through the handler.
     * The columnFlags overload also passes flags along with the same list.
     */
    public void getTickets(String[] swidlist, TicketDataHandler handler) throws ScriptException, CommandException;

    public void getTickets(String[] swidlist, TicketDataHandler handler, int columnFlags) throws ScriptException, CommandException;

    /**
     * Same lookup as the handler overloads, but the tickets come back as an array.
     */
    public Ticket[] getTickets(String[] swidlist) throws ScriptException, CommandException;

    public Ticket[] getTickets() throws ScriptException, CommandException;

    /**
     * Refreshes the group's data. Counts and times read before it may be out of date.
     */
    public void updateGroupData() throws ScriptException, CommandException;

    /**
     * Gives back the group letter for the given zone.
     */
    public String getLetter();

    /**
     * Returns the group ID for the given zone.
     */
    public int getID();

    /**
     * Workload of the group, as an int.
     */
    public int getWorkLoad();
}
