package com.raltarel.appointment;

import com.raltarel.customer.Customer;
import com.raltarel.staff.StaffMember;

import java.util.GregorianCalendar;

/**
 * Links a customer and a staff member to a start and end time.
 */
public interface Appointment{

    public Customer getCustomer();
    public StaffMember getStaffMember();
    public GregorianCalendar getStartCal();
    public GregorianCalendar getEndCal();
    public String getStartTime();
    public int getLen();
    public int getAppID();
    public void setAppID(int id);
    public String getComments();
    public void setCustomer(Customer cust);
    public void setStaffMember(StaffMember staff);
    /**
     * The text forms of start and end may be rejected with AppointmentException. The calendar
     * overloads declare no exception.
     */
    public void setStart(String date)throws AppointmentException;
    public void setStart(GregorianCalendar date);
    public void setEnd(String date)throws AppointmentException;
    public void setEnd(GregorianCalendar date);
    public void setComments(String comments);
    
    /**
     * returns the ticket number which is related to this appointment
     *
     * @return an <code>int</code> value
     */
    public int getTicketNumber();

    /**
     * Sets the number of the ticket related to this appointment
     *
     * @param number the number of the ticket
     */
    public void setTicketNumber(int number);
}
