package com.raltarel.util;

import com.raltarel.connection.CommandException;
import com.raltarel.network.Connection;

public class Utils {
	
	/**
	 * Builds "EXE SET_GROUP button start length", e.g. button 3, start 100, length 50 gives "EXE
	 * SET_GROUP 3 100 50".
	 */
	public static boolean presetButton(Connection conn, int button, int start, int length) throws CommandException{
		return Utils.runEXECommand(conn, "SET_GROUP " + button + " " + start + " " + length);
	}
	
	public static boolean runLedTest(Connection conn, int seconds) throws CommandException{
		return Utils.runEXECommand(conn, "DISPTEST "+seconds);
	}
	
	public static boolean runIdTest(Connection conn, int seconds) throws CommandException{
		return Utils.runEXECommand(conn, "IDTEST "+seconds);
	}
	
	public static boolean uploadFont(Connection conn) throws CommandException{
		// Unlike the other commands, FONT UPLOAD is sent without the EXE prefix.
		return conn.getStringCommandAnswer("FONT UPLOAD").equals("Y");
	}
	
	public static boolean exitSystem(Connection conn) throws CommandException{
		return Utils.runEXECommand(conn, "QUIT");
	}
	
	public static boolean restartSystem(Connection conn) throws CommandException{
		return Utils.runEXECommand(conn, "RESTART");
	}

	public static boolean resetSystem(Connection conn) throws CommandException{
		return Utils.runEXECommand(conn, "RESET");
	}

	public static boolean testNewDay(Connection conn) throws CommandException{
		return Utils.runEXECommand(conn, "NEWDAY");
	}

    /**
     * Executes an EXE command
     *
     * @param conn the Connection object.
     * @param cmd the command to run.
     * @return true if "Y" was received.
     * @throws CommandException if an external error occurs.
     */
	public static boolean runEXECommand(Connection conn, String cmd) throws CommandException{
		// Any answer other than exactly "Y" counts as failure. A null answer throws
		// NullPointerException.
		String s = conn.getStringCommandAnswer("EXE "+cmd);
		if(s.equals("Y")){
			return true;
		}
		else{
			return false;
		}
		
	}

    /**
     * Converts an array of integers to a representation of a Raltarel array string.
     *
     * @param a
     * @return a string in the form "2,3,4,5".
     */
    public static String arrayToString(int[] a) {
        // {2,3,4} gives "2,3,4" with no trailing comma. An empty array gives "", and a null array
        // throws NullPointerException.
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < a.length; i++) {
            buf.append(a[i]);
            if(i != a.length-1)
                buf.append(',');
        }

        return buf.toString();
    }

}
