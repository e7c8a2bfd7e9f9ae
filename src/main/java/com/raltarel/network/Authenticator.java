package com.raltarel.network;

/**
 * Interface to keep a login connected.
 * 
 */
public interface Authenticator
{
	/**
	 * Returns the Login that this authenticator keeps connected.
	 */
	Login getLogin();
}
