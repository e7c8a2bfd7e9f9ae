/*
 * Named group of staff members with an optional ACL that decides which user groups may reach it.
 * The member list and the ACL reference each have their own lock object, so member changes and ACL
 * changes do not block each other. getMembers creates the member list the first time it is needed,
 * and membership is decided by matching Member ids.
 */
package com.raltarel.staff.direct2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a staff group.
 */
public class StaffGroup
{
	private int id = -1;
	private List members;
	private ACL acl;
	private String name;
	private boolean availableForAppointments;
	private Object aclSync = new Object();
	private Object memberSync = new Object();


	public boolean isAvailableForAppointments() {
		return this.availableForAppointments;
	}
	public void setAvailableForAppointments(boolean availableForAppointments) {
		this.availableForAppointments = availableForAppointments;
	}
	/**
	 * Scans the ACL entries under aclSync and returns true at the first entry whose user group id
	 * equals the given group's id. No ACL, or no match, gives false. The flags on the entry are
	 * not read.
	 */
	public boolean isAccessableFrom(UserGroup group) {
		synchronized (this.aclSync) {
			if (this.acl != null) {
				Iterator i = this.acl.getEntries().iterator();
				while (i.hasNext()) {
					ACLEntry e = (ACLEntry)i.next();
					if (e.getUserGroup().getId() == group.getId())
						return true;
				}
			}
		}
		return false;
	}
	/**
	 * A null member is ignored. Duplicates are not checked, so one member can appear twice, and
	 * removeMember then removes only the first copy.
	 */
	public void addMember(Member member) {
		if (member != null)
			synchronized (this.memberSync) {
				getMembers().add(member);
			}
	}
	public void removeMember(Member member)
	{
		if (member != null) {
			synchronized (this.memberSync) {
				if (this.members != null) {
					Iterator i = this.members.iterator();
					while (i.hasNext()) {
						Member m = (Member)i.next();
						if (m.getId() == member.getId()) {
							this.members.remove(m);
							break;
						}
					}
				}
			}
		}
	}
	public boolean isMember(Member member) {
		if (member != null) {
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
		}
		return false;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Creates the list under memberSync the first time it is read, then returns the live list, so
	 * callers share it with the group.
	 */
	public List getMembers() {
		synchronized (this.memberSync) {
			if (this.members == null) {
				this.members = new ArrayList();
			}
			return this.members;
		}
	}

	public void setMembers(List members) {
		synchronized (this.memberSync) {
			this.members = members;
		}
	}

	public ACL getAcl() {
		return this.acl;
	}

	public void setAcl(ACL acl) {
		synchronized (this.aclSync) {
			this.acl = acl;
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
