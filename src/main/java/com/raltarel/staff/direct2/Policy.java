package com.raltarel.staff.direct2;

import java.util.ArrayList;
import java.util.List;

/**
 * The policy of one context (e.g. a user group): its top-level policy items, each with its
 * children. Stored in POLICY and POLICYITEM by StaffDAO.
 */
public class Policy
{
	private String type;
	private String id;
	private ArrayList groups = new ArrayList();

	public Policy(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return this.type;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addGroup(PolicyItem item) {
		this.groups.add(item);
	}

	public List getPolicyGroups() {
		return this.groups;
	}
}
