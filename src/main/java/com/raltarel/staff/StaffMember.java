/*
 * Contract for one staff member: group membership checks, a database connection, get and set pairs
 * for personal, login, work-time and salary fields, an int save value and access to an appointment
 * manager. getGroups is the only method declared to throw CommandException and DatabaseException;
 * every other method declares no checked exceptions.
 */
package com.raltarel.staff;

import com.raltarel.appointment.AppointmentManager;
import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.database.DatabaseException;

public interface StaffMember {

  // Group association
  public boolean memberOf(StaffMemberGroup group);
  public StaffMemberGroup[] getGroups() throws CommandException, DatabaseException;
  public void setConnection(Connection conn);
  
  // Member maintanance
  public void setName(String Name);
  public void setAddress(String Address);
  public void setTown(String Town);
  public void setZipCode(String ZipCode);
  public void setPhone(String Phone);
  public void setEmail(String Email);
  public void setPINo(String PINo);
  public void setOfficePRN(String OfficePRN);
  public void setRegdate(String Regdate);
  public void setComments(String Comments);
  public void setWorkWeek1(int WorkWeek1);
  public void setWorkWeek2(int WorkWeek2);
  public void setWorkMonth2(int WorkMonth2);
  public void setButtonName(String ButtonName);
  public void setLogonName(String LogonName);
  public void setWebUser(String WebUser);
  public void setWebPWD(String WebPWD);
  /**
   * Salary is a float, so amounts are subject to binary floating-point rounding.
   */
  public void setSalary(float Salary);
  public void setWorkStart(String WorkStart);
  public void setWorkEnd(String WorkEnd);
  public void setWorkMax1(String WorkMax1);
  public void setWorkMax2(String WorkMax2);
  public void setStaffInfoNo(int StaffInfoNo);
  public void setPager(String pager);
  
  // Access methods
  public String getName();
  public String getAddress();
  public String getTown();
  public String getZipCode();
  public String getPhone();
  public String getEmail();
  public String getPINo();
  public String getOfficePRN();
  public String getRegdate();
  public String getComments();
  public int getWorkWeek1();
  public int getWorkWeek2();
  public int getWorkMonth2();
  public String getButtonName();
  public String getLogonName();
  public String getWebUser();
  public String getWebPWD();
  public float getSalary();
  public String getWorkStart();
  public String getWorkEnd();
  public String getWorkMax1();
  public String getWorkMax2();
  public int getStaffInfoNo();
  public String getPager();
  /**
   * Only getSave and incSave touch this value; there is no setter or reset.
   */
  public int getSave();
  public void incSave();
  
  /**
   * A second setter taking a Connection besides setConnection; callers should check which one an
   * implementation uses for getConnection.
   */
  public void setConn(Connection conn);
  
  public Connection getConnection();
  
  public AppointmentManager getAppointmentManager();
  
}
