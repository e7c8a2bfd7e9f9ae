package com.raltarel.scripting;

import com.raltarel.connection.CommandException;

/**
 * A Script represents a remote script (QWL script) stored in
 * QWin's script manager.
 */
public interface Script {

	/**
	 * Runs the script on the server and returns its reply text.
	 */
	public String execute() throws ScriptException, CommandException;
	
	public int getScriptID();
	
	public String getSource();
	
	/**
	 * One-way flag; nothing shown here clears it again.
	 */
	public void setIsKilled();
	 
	public boolean getIsKilled();
}
