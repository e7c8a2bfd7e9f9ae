/*
 * Named group of members that carries a Policy and a UserGroupACL of other user group ids. The
 * constructor makes a policy whose id is "-1", and setId keeps the policy id in step as a string;
 * for example, setId(7) makes it "7". Membership is matched by Member id, and every member-list
 * method runs under memberSync.
 */
package com.raltarel.staff.direct2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a user group.
 */
public class UserGroup
{
	private int id = -1;
	private String name = "";
	private ArrayList members = new ArrayList();
	private Object memberSync = new Object();
	private Policy policy;
	private UserGroupACL acl = new UserGroupACL();

	public UserGroup() {
		this.policy = new Policy("USERGRP", "-1");
	}

	public void setUserGroupACL(UserGroupACL acl) {
		this.acl = acl;
	}

	public UserGroupACL getUserGroupACL()
	{
		return this.acl;
	}

	public int getId()
	{
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
		this.policy.setId(String.valueOf(id));
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList getMembers() {
		synchronized (this.memberSync) {
			if (this.members == null) {
				this.members = new ArrayList();
			}
			return this.members;
		}
	}

	public void setMembers(ArrayList members) {
		synchronized (this.memberSync) {
			this.members = members;
		}
	}

	public Policy getPolicy()
	{
		return this.policy;
	}

	/**
	 * A replacement policy keeps whatever id it already has until the next setId call.
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public void addACL(int ug) {
		this.acl.addUserGroup(ug);
	}

	/**
	 * isMember takes the same lock again, which is allowed because Java monitors are reentrant. A
	 * member whose id is already present is skipped without any signal.
	 */
	public void addMember(Member member) {
		synchronized (this.memberSync) {
			if (!isMember(member))
				getMembers().add(member);
		}
	}

	public boolean removeMember(Member member)
	{
		synchronized (this.memberSync) {
			if (this.members != null) {
				Iterator i = this.members.iterator();
				while (i.hasNext()) {
					Member m = (Member)i.next();
					if (m.getId() == member.getId()) {
						this.members.remove(m);
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isMember(Member member)
	{
		synchronized (this.memberSync) {
			if (this.members != null) {
				Iterator i = this.members.iterator();
				while (i.hasNext()) {
					Member m = (Member)i.next();
					if (m.getId() == member.getId()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
