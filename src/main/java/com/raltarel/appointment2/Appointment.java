package com.raltarel.appointment2;

import com.raltarel.customer.Customer;
import com.raltarel.staff.StaffMember;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The class represents one appointment. Both fictive and real
 */
public class Appointment
{
    /**
     * Get the ID of the appointment.
     *
     * @return the ID
     */
    public int getID()
    {
        return AppID;
    }

    /**
     * Set the ID
     *
     * @param appID - the ID to set
     */
    public void setID(int appID)
    {
        AppID = appID;
    }

    /**
     * The start time of the appointment.
     *
     * @return the start time
     */
    public java.util.GregorianCalendar getStart()
    {
        return Start;
    }

    /**
     * The end time of the appointment.
     *
     * @return the end time.
     */
    public java.util.GregorianCalendar getEnd()
    {
        return End;
    }

    /**
     * Get the customer of the appointment.
     *
     * @return the {@link Customer customer}.
     */
    public Customer getCustomer()
    {
        return Cust;
    }

    /**
     * Get the staff member of the appointment.
     *
     * @return the {@link StaffMember staffMember}.
     */
    public StaffMember getStaffMember()
    {
        return Staff;
    }

    /**
     * Get the comments of the appointment 
     *
     * @return the comments
     */
    public String getComments()
    {
        return Comments;
    }

    /**
     * Set the appointment customer
     *
     * @param cust - the {@link Customer customer} to set
     */
    public void setCustomer(Customer cust)
    {
        Cust = cust;
    }

    /**
     * Set the staff member
     *
     * @param staff - the {@link StaffMember staffMember} to set
     */
    public void setStaffMember(StaffMember staff)
    {
        Staff = staff;
    }

    /**
     * Set the start time for the appointment
     *
     * @param start - the time to set.
     */
    public void setStart(java.util.GregorianCalendar start)
    {
        Start = start;
    }

    /**
     * Set the end time for the appointment
     *
     * @param end - the time to set.
     */
    public void setEnd(java.util.GregorianCalendar end)
    {
        End = end;
    }

    /**
     * Set the appointment comments
     *
     * @param comments - comments to set
     */
    public void setComments(String comments)
    {
        Comments = comments;
    }

    /**
     * Set the used Q-ticket number
     *
     * @param i - number
     */
    public void setTicketNumber(int i)
    {
        TicketNumber = i;
    }

    /**
     * Get the qticket number
     *
     * @return ticket number
     */
    public int getTicketNumber()
    {
        return TicketNumber;
    }

    public Appointment()
    {
    }

    /**
     * Create the time from a string in the format 'yyyy-mm-dd hh:mm:ss'
     * If the string doesnt follow this format an AppointmentException will be
     * thrown
     *
     * @param date the string
     * @return date representation of the string
     * @throws AppointmentException
     */
    static public java.util.GregorianCalendar buildStartTime(String date)
        throws AppointmentException
    {
        int year, month, day, hour, min, sec;

        if (date.length() != "YYYY-MM-dd hh:mm:ss".length())
        {
            throw new AppointmentException("Invalid date format. Format " +
                "must be 'YYYY-MM-dd hh:mm:ss'. Not '" + date + "'.");
        }

        year = Integer.valueOf(date.substring(0, 4)).intValue();
        month = Integer.valueOf(date.substring(5, 7)).intValue();
        day = Integer.valueOf(date.substring(8, 10)).intValue();

        date = date.substring(date.indexOf(' ') + 1);

        hour = Integer.valueOf(date.substring(0, 2)).intValue();
        min = Integer.valueOf(date.substring(3, 5)).intValue();
        sec = Integer.valueOf(date.substring(6)).intValue();

        month--;

        return new GregorianCalendar(year, month, day, hour, min, sec);
    }

    int TicketNumber = 0;
    private int AppID;
    private GregorianCalendar Start;
    private GregorianCalendar End;
    private Customer Cust;
    private StaffMember Staff;
    private String Comments;

    /**
     * Get the length of an appointment in minutes, computed from the hour
     * and minute fields of the start and end times.
     *
     * @param app The appointment to check
     * @return Appointment length in minutes
     */
    static public int getAppointmentLength(Appointment app)
    {
        java.util.GregorianCalendar Start;
        java.util.GregorianCalendar End;
        Start = app.getStart();
        End = app.getEnd();

        int hourdiff = (End.get(Calendar.HOUR_OF_DAY) - Start.get(Calendar.HOUR_OF_DAY));
        int mindiff = (End.get(Calendar.MINUTE) - Start.get(Calendar.MINUTE));

        return hourdiff * 60 + mindiff;
    }

}
