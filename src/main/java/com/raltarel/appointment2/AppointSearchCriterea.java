package com.raltarel.appointment2;

import com.raltarel.customer.Customer;
import com.raltarel.staff.StaffMember;

import java.util.GregorianCalendar;

/**
 * A class to hold appointment search criterea.
 */
public interface AppointSearchCriterea
{
	 /**
     * Get the customer list to seach for
     *
     * @return Customer list
     */
    public Customer[] getCustomers();

    /**
     * Get the staff member list to search for
     *
     * @return staff member list
     */
    public StaffMember[] getStaffs();

    /**
     * Get the start date.
     *
     * @return date
     */
    public GregorianCalendar getStartDate();

    /**
     * Get the end date
     *
     * @return date
     */
    public GregorianCalendar getEndDate();

    /**
     * Get the start time
     *
     * @return time
     */
    public GregorianCalendar getStartTime();

    /**
     * Get the end time
     *
     * @return time
     */
    public GregorianCalendar getEndTime();

    /**
     * Get the list of comments to search for
     *
     * @return list of comments
     */
    public String[] getComments();

}
