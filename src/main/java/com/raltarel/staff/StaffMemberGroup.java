/*
 * Contract for a group of staff members identified by an int ID, which GroupContext uses to match
 * groups. Members are added, optionally with a force flag, or removed by position or by object.
 * The name and appointment-availability accessors may throw group, database or command exceptions.
 */
package com.raltarel.staff;

import com.raltarel.appointment.AppointmentManager;
import com.raltarel.connection.CommandException;
import com.raltarel.database.DatabaseException;

public interface StaffMemberGroup {

  public void addMember(StaffMember member);

  public void addMember(StaffMember member, boolean force);

  public void remove(int index);

  public void remove(StaffMember member);

  public void setAvailbleForAppointments(boolean enable) throws StaffGroupException, DatabaseException, CommandException;

  public boolean isAvailbleForAppointments() throws StaffGroupException, DatabaseException, CommandException;
  
  public String getName() throws StaffGroupException, DatabaseException, CommandException;
  
  public void setName(String name) throws StaffGroupException, DatabaseException, CommandException;

  public int getGroupID();

  public StaffMemberList getMembers();

  public StaffMemberList getMembers(boolean remote);

  public AppointmentManager getAppointmentManager();
}
