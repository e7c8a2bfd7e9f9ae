/*
 * Entries are added by namespace and key, then execute produces a Result.
 */
package com.raltarel.settings;

import com.raltarel.connection.CommandException;
import com.raltarel.scripting.ScriptException;

public interface PreparedQuery {

	public void add(String namespace, String key, String value);

	public Result execute() throws ScriptException, CommandException;
	
}
