/*
 * Abstract source of script variable values: subclasses supply getVariable and call
 * fireScriptVariableChanged, which passes the changed variable's id to each registered
 * ScriptVariablesListener.
 */
package com.raltarel.scripting;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ScriptVariables {
    
    private Vector listeners = new Vector();
    
    public ScriptVariables() {
        
    }
    
    abstract public String getVariable(String id); 
    
    public void addScriptVariablesListener(ScriptVariablesListener listener) {
        listeners.add(listener);
    }
    
    public void removeScriptVariablesListener(ScriptVariablesListener listener) {
        listeners.remove(listener);
    } 
    
    // fire an event to all listeners
    protected void fireScriptVariableChanged(String variable) {
        // Listeners are called in the order they were added, once per registration, so a listener
        // added twice hears each change twice.
        Enumeration enu = listeners.elements();
        while(enu.hasMoreElements()) {
            ((ScriptVariablesListener)enu.nextElement()).variableChanged(variable);
        }
    }
}
