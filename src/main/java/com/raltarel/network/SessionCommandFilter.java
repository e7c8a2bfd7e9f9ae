package com.raltarel.network;

import com.raltarel.network.r.ConnectionFilter;

/**
 * The session command filter will prefix a sessionID to all
 * commands. The filter will also encrypt all commands and decrypt
 * all answers.
 * 
 */
public class SessionCommandFilter implements CommandFilter {
	private byte[] sessionID;

	public SessionCommandFilter(String sessionID) {
		this.sessionID = sessionID.getBytes();
	}

	public byte[] prefilter(byte[] command) {
		byte[] enccommand = new byte[command.length+1];
		System.arraycopy(command, 0, enccommand, 1, command.length);
		enccommand[0] = 32;

		enccommand = ConnectionFilter.getInstance().crypt(enccommand);
		byte[] out = new byte[enccommand.length+6];
		System.arraycopy(sessionID, 0, out, 0, 6);
		System.arraycopy(enccommand, 0, out, 6, enccommand.length);
		return out;
	}

	public byte[] postfilter(byte[] command) {
		return ConnectionFilter.getInstance().decrypt(command);
	}
}
