/*
 * Callback contract for ticket records whose per-record methods return one of the three int codes
 * declared here.
 */
package com.raltarel.queue;

public interface TicketDataHandler {
	
	public static int CONTINUE = 1;
	public static int NEXT_TICKET = 2;
	public static int SKIP_ALL = 4;
	public int ticketInfoStart();
	
	public int ticketData(String param,String value);
	
	public int ticketInfoEnd();
	
	public void endOfList();
}
