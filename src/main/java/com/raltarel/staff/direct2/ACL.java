/*
 * Holds the access entries for staff groups and filters them by staff group id. CALENDAR_READ and
 * STAFF_READ share the value 2, so that value alone does not tell which was meant.
 */
package com.raltarel.staff.direct2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ACL
{
	public static final int CALENDAR_READ = 2;
	public static final int CALENDAR_WRITE = 14;
	public static final int CALENDAR_SET_STATUS = 6;
	public static final int STAFF_READ = 2;
	public static final int STAFF_WRITE = 8;
	private List entries = new ArrayList();

	public List getEntries()
	{
		return this.entries;
	}

	public void setEntries(List entries) {
		this.entries = entries;
	}

	public void removeEntry(ACLEntry entry) {
		this.entries.remove(entry);
	}

	public void addEntry(ACLEntry entry) {
		this.entries.add(entry);
	}

	/**
	 * Builds a new list of the entries whose staff group id equals the argument, so no match gives
	 * an empty list. The entries in it are the same objects this ACL holds.
	 */
	public List getEntries(int staffGroupId) {
		ACLEntry ae = null;
		ArrayList tmp = new ArrayList();
		Iterator i = this.entries.iterator();

		while (i.hasNext())
		{
			ae = (ACLEntry)i.next();
			if (ae.getStaffGroupId() == staffGroupId) {
				tmp.add(ae);
			}

		}

		return tmp;
	}
}
