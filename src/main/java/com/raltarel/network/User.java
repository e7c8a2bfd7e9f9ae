/*
 * Holds a username and the list of named on/off policies that SessionImpl fills from the server's
 * user policy answer; every lookup scans that list in the order the entries were added.
 */
package com.raltarel.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a logged on user. The application will have access
 * to the objects of this type using Session#getUser(). The user
 * holds the policies reported by the server.
 *  
 */
public class User implements Serializable {
	private String username;
	private ArrayList policies = new ArrayList();
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void addPolicyItem(String name, boolean enabled) {
		policies.add(new PolicyImpl(name, enabled));
	}

	/**
	 * Returns the first entry with a matching name, so a later duplicate is never returned.
	 */
	public Policy getPolicy(String name) {
		Iterator i = policies.iterator();
		while(i.hasNext()) {
			Policy p = (Policy)i.next();
			if (p.getPolicyName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Returns true unless some entry with this name is disabled, so an unknown name counts as
	 * allowed.
	 */
	public boolean hasPolicy(String name) {
		Iterator i = policies.iterator();
		while(i.hasNext()){
			Policy p = (Policy)i.next();
			if (p.getPolicyName().equals(name) && !p.isEnabled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the live list, so a caller's changes affect later lookups.
	 */
	public List getPolycies() {		
		return policies;
	}

	class PolicyImpl implements Policy {
		private String name;
		private boolean enabled;

		public PolicyImpl(String name, boolean enabled) {
			this.name = name;
			this.enabled = enabled;
		}

		public String toString() {
			return name+"="+(enabled?"On":"Off");
		}
		
		public String getPolicyName() {
			return name;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}
}
