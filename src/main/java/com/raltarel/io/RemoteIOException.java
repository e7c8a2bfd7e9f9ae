package com.raltarel.io;

/**
 * Exception wrapper that adds two different constructors to the definition
 * of a normal Exception. This Exception is thrown when a file operation is 
 * rejected by the remote machine
 */
 
public class RemoteIOException extends Exception{

	/*** Debug data containing the string sent to the remote machine */
	public String debug;
	
	
	/***
	 * Constructor
	 */
	public RemoteIOException(String message) {
		// Leaves debug null.
		super(message);
	}

	/***
	 * Constructor
	 */
	public RemoteIOException(String message, String debug)
	{
		this(message);
		// Keeps the command string alongside the message.
		this.debug = debug;	
	}
}
