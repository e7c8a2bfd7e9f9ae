/*
 * Set-like list of user group ids stored as Integer, plus a separate single id, ug, that the list
 * methods never touch.
 */
package com.raltarel.staff.direct2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserGroupACL
{
	private int ug;
	private List groups = new ArrayList();

	public void setUserGroups(List groups) {
		this.groups = groups;
	}

	public int getUserGroup()
	{
		return this.ug;
	}

	public List getUserGroups() {
		return this.groups;
	}

	public void setUserGroup(int ug) {
		this.ug = ug;
	}

	public boolean contains(int ug) {
		Iterator i = this.groups.iterator();

		while (i.hasNext()) {
			Integer g = (Integer)i.next();
			if (g.intValue() == ug) {
				return true;
			}
		}

		return false;
	}

	public void addUserGroup(int ug) {
		if (!contains(ug))
			this.groups.add(new Integer(ug));
	}

	public void removeUserGroup(int ug)
	{
		// Boxing to Integer selects remove(Object), so the first equal value is removed rather
		// than the element at index ug. An absent id changes nothing.
		this.groups.remove(new Integer(ug));
	}
}
