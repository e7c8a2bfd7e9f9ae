/*
 * Holds one shared registry of staff member groups, kept in a Vector and matched by group ID
 * through a linear scan. getGroupContext creates the instance on first use. setGroup inserts or
 * replaces a group. The int getGroup throws StaffGroupException for an unknown ID, while the
 * object getGroup registers an unknown group. moveTo registers the target group first, then takes
 * the member out of the old group and puts it in the new one.
 */
package com.raltarel.staff;

import java.util.Vector;

public class GroupContext {

  private Vector groups = new Vector();
  private static GroupContext context;

  protected GroupContext() {
  }

  public static GroupContext getGroupContext() {
    if (context == null) {
      context = new GroupContext();
    }
    return context;
  }

  public void setGroup(StaffMemberGroup group) {
    // A group whose ID is already present replaces the old entry at the same position, so each ID
    // appears at most once.
    int pos = findGroup(group.getGroupID());
    if (pos == -1) {
      groups.add(group);
    } else {
      groups.set(pos, group);
    }
  }

  public StaffMemberGroup getGroup(int group) throws StaffGroupException {
    int pos = findGroup(group);
    if (pos != -1) {
      return (StaffMemberGroup) groups.get(pos);
    }
    throw new StaffGroupException("Unable to find group " + group);
  }

  public StaffMemberGroup getGroup(StaffMemberGroup group) {
    int pos = findGroup(group.getGroupID());
    if (pos != -1) {
      return (StaffMemberGroup) groups.get(pos);
    }
    // Unlike the int overload, an unknown group is added and then returned itself rather than
    // raising an error.
    groups.add(group);
    return group;
  }
  /**
   * Searches through the groups vector to see if there is one with &quot;groupid&quot; 
   * as its groupid.
   * <code>int <b>groupid</b></code>.
   * @return the index of the group, or -1 if none is found.
   */

  private int findGroup(int groupid) {
    // The first match wins; for stored IDs 3 and 7, looking up 7 returns index 1.
    for (int i = 0; i < groups.size(); i++) {
      if (((StaffMemberGroup)groups.elementAt(i)).getGroupID() == groupid)
        return i;
    }
    return -1;
  }

  public void moveTo(StaffMemberGroup oldgroup, StaffMemberGroup newgroup, StaffMember member) {
    StaffMemberGroup cg = getGroup(newgroup);
    if (cg == null) {
      groups.add(newgroup);
      cg = newgroup;
    }
    oldgroup.remove(member);
    newgroup.addMember(member);
  }
}
