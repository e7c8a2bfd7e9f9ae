package com.raltarel.network;

/**
 * Holds a login result code from the constants below, plus an optional message.
 */
public class LoginException extends Exception
{
	/**
	 * Result code set when login succeeded.
	 */
	public static final int PSW_RES_OK = 1;
	
	/**
	 * Result code set when login succeeded, but password is expiring.
	 */
	public static final int PSW_RES_OK_EXPERING = 2;
	
	/**
	 * Result code set when login failed due to invalid context.
	 */
	public static final int PSW_ERR_INV_CONTEXT = 3;

	/**
	 * Result code set when login failed due to invalid user name.
	 */
	public static final int PSW_ERR_INV_USER = 4;
	
	/**
	 * Result code set when login failed due to invalid password.
	 */
	public static final int PSW_ERR_INV_PASSWORD = 5;
	
	/**
	 * Result code set when login failed due to expired password.
	 */
	public static final int PSE_ERR_EXPIRED = 6;
	
	/**
	 * Result code set when login failed due to blocked user.
	 */
	public static final int PSW_ERR_BLOCKED = 7;
		
	/**
	 * Result code set when login failed due to already logged on user.
	 */
	public static final int PSW_ERR_LOGGED_ON = 8;
	
	/**
	 * Result code set when login failed due to invalid version.
	 */
	public static final int PSW_ERR_INV_VERSION = 9;
	
	/**
	 * Result code set when login failed due to internal error.
	 */
	public static final int PSW_ERR_ERROR = 10;
	
	/**
	 * Result code set when login failed due to general error.
	 */
	public static final int GENERAL_ERROR = 11;
	
	
	private int errorCode;
	private String message;
	
	public LoginException(int errorCode, String message)
	{
		// The message is kept in its own field. getMessage returns it in place of Exception's
		// message, which is never set.
		this.message = message;
		this.errorCode = errorCode;
	}
	public String getMessage() {
		return message;
	}
	public LoginException (int errorCode)
	{
		// getMessage returns null for an exception built with only a code.
		this(errorCode, null);
	}
	public int getErrorCode()
	{
		return errorCode;
	}
}
