/*
 * Checked exception for script failures, carrying one of the integer codes below and, optionally,
 * the server's raw reply text.
 */
package com.raltarel.scripting;

public class ScriptException extends Exception {

	/**
	 * These are the codes returned by getErrorCode.
	 */
	public static final int COMPILATION_EXCEPTION = 0;
	public static final int EXECUTION_EXCEPTION = 1;
	public static final int TIMEOUT_EXCEPTION = 2;
	public static final int SEND_EXCEPTION = 3;
	public static final int RECEIVE_EXCEPTION = 4;
	public static final int SERVER_BUSY = 5;
	
	protected int error;
	protected Script message;
	
	private String qwinResponse;
	
	public ScriptException(String message, int error, String resp) {
		super(message);
		this.error = error;
		this.qwinResponse = resp;
	}
	
	/**
	 * Leaves qwinResponse null, so getQWinResponse returns null for exceptions built this way.
	 */
	public ScriptException(String message, int error) {
		super(message);
		this.error = error;
	}

	public String getQWinResponse() {
		return qwinResponse; 
	}
	
	public int getErrorCode() {
		return error;
	}
	
}
