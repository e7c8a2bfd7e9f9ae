/*
 * Vector of staff members with a casting getter; only the package and subclasses can construct it.
 */
package com.raltarel.staff;

import java.util.Vector;

public class StaffMemberList extends Vector {

  protected StaffMemberList() {
    super();
  }

  public StaffMember getStaffMember(int index) {
    return (StaffMember)get(index);
  }
}
