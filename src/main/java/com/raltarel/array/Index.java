/*
 * Exposes one array slot: its position and value; in Array's IndexImpl, setValue writes to the
 * server before updating getValue.
 */
package com.raltarel.array;

import com.raltarel.connection.CommandException;
import com.raltarel.scripting.ScriptException;

public interface Index {
    int getIndex();

    String getValue();

    void setValue(int value) throws ScriptException, CommandException;

    void setValue(String value)  throws ScriptException, CommandException;
}
