/*
 * Declares a policy by name and whether it is enabled.
 */
package com.raltarel.network;

public interface Policy {
	public boolean isEnabled();
	public String getPolicyName();
}
