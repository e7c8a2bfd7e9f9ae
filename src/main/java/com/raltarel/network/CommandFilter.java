package com.raltarel.network;

/**
 * CommandFilter can be used for filtering of commands sent and received to and from the server 
 * For example when you using a communication that alters or extending the QwinPackages.
 * 
 */
public interface CommandFilter
{	
	/**
	 * Filter applied to datapackages just before they are sent to the Server.
	 */
	public byte[] prefilter(byte[] data);
	
	
	/**
	 * Filter applied to datapackages just before they are returned.
	 */
	public byte[] postfilter(byte[] data);
}
