package com.raltarel.io;

/**
 * Exception wrapper that adds two different constructors to the definition
 * of a normal Exception. This Exception is thrown when file operations
 * on a file fails, but not because of network problems
 */
 
public class FileSystemException extends Exception {
	/**
	 * Holds the command string sent to the remote machine, or null when built with the message
	 * alone.
	 */
	public String debug;

	public FileSystemException(String message) {
		super(message);
	}

	/**
	 * Keeps the command string alongside the message.
	 */
	public FileSystemException(String message, String debug) {
		this(message);
		this.debug = debug;
	}
	
}
