/*
 * Read-only view of a user: login name and numeric code.
 */
package com.raltarel.user;

public interface User {

	public String getLoginName();

	public int getLoginCode();
}
