/*
 * Callback that ScriptVariables invokes with the id of a changed variable.
 */
package com.raltarel.scripting;

public interface ScriptVariablesListener {

    public void variableChanged(String variableId);
    
}
