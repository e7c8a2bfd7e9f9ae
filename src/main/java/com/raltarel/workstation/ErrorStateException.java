package com.raltarel.workstation;

import com.raltarel.scripting.Script;

/**
 * ErrorStateException - catch this to get some Script error feedback
 */
public class ErrorStateException extends Exception {
    private int state;
    private Script script;
    /**
     * The state is read from the text after the last "|" of a script result. Workstation throws
     * this only for a nonzero state.
     */
    public static final int STATE_ERROR = 1; // script ERROR
    public static final int STATE_OK = 2;
    public static final int STATE_NO_WAITING = 3;
    public static final int STATE_VALUE_ENTERED = 4;
    public static final int STATE_ASKS_FOR_MATTER = 5;
    public static final int STATE_ASKS_FOR_LOGIN = 6;

    /**
     * get Script state
     *
     * @param state  the error state
     * @param script the original Script that was run
     */
    public ErrorStateException(int state, Script script) {
        this.state = state;
        this.script = script;
    }

    /**
     * get the script that throw the error (or 'error' ie no work)
     */
    public Script getScript() {
        return script;
    }

    /**
     * gets the error state
     */
    public int getErrorState() {
        return state;
    }
}
