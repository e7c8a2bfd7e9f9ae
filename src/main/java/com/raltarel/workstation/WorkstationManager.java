package com.raltarel.workstation;

import com.raltarel.connection.Connection;
import com.raltarel.scripting.Script;
import com.raltarel.scripting.ScriptManager;

/**
 * WorkstationManager is used creating Workstation objects the number of currently Opened WorkStations will be determined by the Qwin server.
 */

public abstract class WorkstationManager
{
	protected Connection conn;

	protected Script wkCountScript; 
	protected ScriptManager sManager;

	protected WorkstationManager(Connection conn)
	{
		this.conn= conn;
		sManager = ScriptManager.getScriptManager(conn);
		try {
			// Counts counters 1 to MAX_COUNTERS whose COUNTER_OPEN is 1 and outputs the count C.
			wkCountScript = sManager.createScript("wkCount","A = MAX_COUNTERS\n" +
			" B = 1\n" +
			" C = 0\n" +
			"WHILE(B LE A)\n" +
			"BEGIN\n" +
			"IF(COUNTER_OPEN(B) EQ 1)\n" +
			"BEGIN\n" +
			"C = C + 1\n" +
			"END\n" +
			"B = B+1\n" +
			"END\n" +
			"C");	
			wkCountScript.execute();
		}catch (Exception e){
			// Failures are only printed, so wkCountScript may stay null.
			System.out.println(e);
		}
	}

	/**
	 * gets the number of open workstations
	 * @return int the number of open workstations
	 */
	public int getOpenWorkstationCount() 
	{
		try{
			return Integer.parseInt(wkCountScript.execute());
		}catch (Exception e){
			// -1 on any failure, including a script that was never created or a non-numeric reply.
			return -1;
		}
	}
}
