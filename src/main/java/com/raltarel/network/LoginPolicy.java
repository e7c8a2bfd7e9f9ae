/*
 * Turns a policy string into three login flags by checking whether each marker such as
 * "ENTER_USER_NAME=1" appears anywhere in it; for example, "ENTER_USER_NAME=1 PSW_NEEDED=0" gives
 * username required, password not required and listing not allowed.
 */
package com.raltarel.network;

/**
 * A class which holds the login policy from the SM.
 * Used when logging on to the Connection class.
 *  
 */
public class LoginPolicy {

	public static LoginPolicy createLoginPolicy(String policy)
	{
		LoginPolicy p = new LoginPolicy();
		// indexOf matches substrings, so a marker embedded in a longer token also counts. A null
		// policy throws NullPointerException.
		p.setUsernameRequired((policy.indexOf("ENTER_USER_NAME=1") >= 0));
		p.setPasswordRequired((policy.indexOf("PSW_NEEDED=1") >= 0));
		p.setUsernameListingAllowed((policy.indexOf("LIST_USER_NAME=1") >= 0));
		return p;
	}
	/**
	 * These defaults apply only to instances built directly; createLoginPolicy sets all three.
	 */
	private boolean usernameRequired = true;
	private boolean passwordRequired = true;
	private boolean usernameListingAllowed = false;

	public boolean isUsernameRequired() {
		return usernameRequired;
	}
	public void setUsernameRequired(boolean usernamerequired) {
		usernameRequired = usernamerequired;
	}
	public boolean isPasswordRequired() {
		return passwordRequired;
	}
	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}
	public boolean isUsernameListingAllowed() {
		return usernameListingAllowed;
	}
	public void setUsernameListingAllowed(boolean usernameListingAllowed) {
		this.usernameListingAllowed = usernameListingAllowed;
	}

}
