/*
 * Criteria for searching appointments: arrays of customers, staff and comments, plus start and end
 * dates and start and end times.
 */
package com.raltarel.appointment;

import com.raltarel.customer.Customer;
import com.raltarel.staff.StaffMember;

import java.util.GregorianCalendar;

public interface AppointSearchCriterea {
    public Customer[] getCustomers();
    public StaffMember[] getStaffs();
    public GregorianCalendar getStartDate();
    public GregorianCalendar getEndDate();
    public GregorianCalendar getStartTime();
    public GregorianCalendar getEndTime();
    public String[] getComments();
}
