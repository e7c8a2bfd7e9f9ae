package com.raltarel.network;

/**
 * A user name and password that an Authenticator keeps connected.
 */
public class Login
{
	private String username;
	private String password;

	public Login(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
