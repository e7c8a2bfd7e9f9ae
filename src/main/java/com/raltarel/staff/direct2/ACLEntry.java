/*
 * Links one UserGroup to one staff group id and carries three int flags.
 * StaffGroup.isAccessableFrom reads only the user group, and ACL.getEntries(int) reads only the
 * staff group id.
 */
package com.raltarel.staff.direct2;

public class ACLEntry
{
	/**
	 * Must be non-null once the entry is in a StaffGroup's ACL, because isAccessableFrom calls
	 * getId on it without checking.
	 */
	private UserGroup userGroup;
	private int staffFlag;
	private int apptFlag;
	private int schedFlag;
	private int staffGroupId;

	public int getStaffGroupId()
	{
		return this.staffGroupId;
	}

	public void setStaffGroupId(int id) {
		this.staffGroupId = id;
	}

	public UserGroup getUserGroup()
	{
		return this.userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public int getStaffFlag() {
		return this.staffFlag;
	}

	public void setStaffFlag(int staffFlag) {
		this.staffFlag = staffFlag;
	}

	public int getApptFlag() {
		return this.apptFlag;
	}

	public void setApptFlag(int apptFlag) {
		this.apptFlag = apptFlag;
	}

	public int getSchedFlag() {
		return this.schedFlag;
	}

	public void setSchedFlag(int schedFlag) {
		this.schedFlag = schedFlag;
	}
}
