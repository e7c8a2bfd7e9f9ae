package com.raltarel.appointment2;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.customer.Customer;
import com.raltarel.customer.CustomerException;
import com.raltarel.customer.CustomerManager;
import com.raltarel.database.DBAnswer;
import com.raltarel.database.DatabaseException;
import com.raltarel.database.SQLConnection;
import com.raltarel.staff.StaffMember;
import com.raltarel.staff.StaffMemberGroup;
import com.raltarel.staff.StaffMemberManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Appointment manager.
 */
public abstract class AppointmentManager
{
    /**
     * Create a new appointment. This appointment has to be setup manually with the set-commands
     *
     * @return the appointment
     */
    public Appointment createAppointment()
	{
        return new newAppointment();
    }

    /**
     * Create new appointment from strings
     *
     * @param appdate - date of the new appointment, format yyyy-mm-dd
     * @param apptime - time of the new appointment, the part after the first space is used (hh:mm:ss)
     * @param len - length of the appointment in minutes.
     * @exception AppointmentException
     */
    public Appointment createAppointment(String appdate, String apptime, String len)
	throws AppointmentException
	{
        Appointment app = new newAppointment();

        String time = appdate.substring(0, 10) + apptime.substring(apptime.indexOf(' '));

        app.setStart(Appointment.buildStartTime(time));
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(app.getStart().getTime());
        cal.add(Calendar.MINUTE, Integer.parseInt(len));
        app.setEnd(cal);
        return app;
    }

    class newAppointment extends Appointment
    {
    }
    private Connection conn;
    private SQLConnection sql;
    public boolean USEACCESDB = true; //Set this if you use MS Access or similar.

    /**
     * Open a connection for appointment management to a staff member
     *
     * @param staff - the {@link StaffMember staffmember}
     */
    protected AppointmentManager(StaffMember staff)
	{
        this(staff.getConnection());
        TypeSpecSQL = TypeSpecSQL + " AND PlanID=" + staff.getStaffInfoNo();
	}

    /**
     * Open a connection for appointment management a staffmember group
     *
     * @param staffGroup  - the {@link StaffMemberGroup staffgroup}
     */
    protected AppointmentManager(StaffMemberGroup staffGroup)
	{
        this(((StaffMember) staffGroup.getMembers().get(0)).getConnection());
        // Any member's appointments: " AND PlanID IN (3,5)".
        String ids = "";
        for (int i = 0; i < staffGroup.getMembers().size(); i++)
		{
            ids = ids + (i > 0 ? "," : "") + ((StaffMember) staffGroup.getMembers().get(i)).getStaffInfoNo();
        }
        TypeSpecSQL = TypeSpecSQL + " AND PlanID IN (" + ids + ")";
    }

    /**
     * Open a connection for appointment management to a group of appointments or a specific appointment.
     * use a list with 1 element to get a single appointment from the database.
     *
     * @param apps  - the {@link AppointmentList appointmentlist}
     */
    protected AppointmentManager(AppointmentList apps)
	{
        this(apps.getAppointment(0).getStaffMember().getConnection());
        // The listed appointments: " AND ApptID IN (12,14)".
        String ids = "";
        for (int i = 0; i < apps.size(); i++)
  		{
            ids = ids + (i > 0 ? "," : "") + apps.getAppointment(i).getID();
		}
        TypeSpecSQL = TypeSpecSQL + " AND ApptID IN (" + ids + ")";
    }

    /**
     * Open a connection for management to a customer.
     *
     * @param cust  - the {@link Customer customer}
     */
    protected AppointmentManager(Customer cust)
	{
        this(cust.getConnection());
        TypeSpecSQL = TypeSpecSQL + " AND AppID=" + cust.getCustInfoNo();
	}

    /**
     * Construct Open a connection for management basic.
     *
     * @param conn  - the connection to use
     */
    protected AppointmentManager(Connection conn)
	{
        this.conn = conn;
        sql = new SQLConnection(conn)
		{
		};
        staffman = new StaffMemberManager(conn){};
        custman = new CustomerManager(conn){};
        TypeSpecSQL = "WHERE 1=1 ";
	}

    /**
     * Doubles single quotes so the value can be used inside a SQL string literal.
     */
    private static String escape(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * Save an appointment to the database. The appointment will be
     * made even if a staff member is already booked for a
     * selected time. In that case the staff member will have two
     * appointments for the same time.
     * 
     * @param app - the {@link Appointment appointment}.
     * @exception AppointmentException if unable to book the appointment
     */
    public void saveAppointment(Appointment app)
		throws AppointmentException, CommandException, DatabaseException
	{

        /*
		* Command = APPOINT <date> MAKE  <StaffInfoNo> <time> <length> <custinfoNO>
		*/

		String startdate = app.getStart().get(Calendar.DAY_OF_MONTH)
		   +"/"+
		  (app.getStart().get(Calendar.MONTH)+1)
		  +"/"+
		  String.valueOf(app.getStart().get(Calendar.YEAR)).substring(2);
		  // Raltarel format
		  // DAY/MONTH/YEAR

		/*
		  Create Command
		*/
		String sendcomm = "APPOINT "+startdate
		+" MAKE "+app.getStaffMember().getStaffInfoNo()+
		" "+app.getStart().get(Calendar.HOUR_OF_DAY)+":"+app.getStart().get(Calendar.MINUTE)+
		" "+Appointment.getAppointmentLength(app)+
		" "+app.getCustomer().getCustInfoNo();

		String ans = new String(conn.getCommandAnswer(sendcomm.getBytes()));
		if(ans.charAt(0) != 'Y')
		{
		  throw new AppointmentException("Unable to create appointment: "+ans);
		}

		findAppointmentID(app);

		  if(app.getComments() != null && !app.getComments().equals(""))
		 	sql.execute("UPDATE APPOINT SET Comments='"+escape(app.getComments())+"' WHERE ApptID="+app.getID());

		 if(app.getTicketNumber()!=0)
		 	sql.execute("UPDATE APPOINT SET QueueNo="+app.getTicketNumber()+",QNoPreset=1 WHERE ApptID="+app.getID());

	}

    /**
     * Find the appointmentID of the appointment
     *
     * @param app the {@link Appointment appointment} to search for
     */
    private void findAppointmentID(Appointment app)
	throws AppointmentException,CommandException, DatabaseException
	{
		/*
		  * Find the appointment ID
		  */
		String query;
		if(!USEACCESDB)
		{
			query = "SELECT APPTID FROM APPOINT WHERE "+
			"PlanID="+app.getStaffMember().getStaffInfoNo()+
			" AND Applength="+Appointment.getAppointmentLength(app)+ // Length of the appointment
			" AND Appdate='"+ // Date of the appointment
			app.getStart().get(Calendar.YEAR) + "-"+
			(app.getStart().get(Calendar.MONTH)+1)+"-"+
			app.getStart().get(Calendar.DAY_OF_MONTH) +
			"' AND AppTime='1980-01-01 "+app.getStart().get(Calendar.HOUR_OF_DAY)+":"+
			app.getStart().get(Calendar.MINUTE)+":"+ app.getStart().get(Calendar.SECOND)+"' AND AppID="+
			app.getCustomer().getCustInfoNo();
		}else
		{
			query = "SELECT APPTID FROM APPOINT WHERE "+
			"PlanID="+app.getStaffMember().getStaffInfoNo()+
			" AND Applength="+Appointment.getAppointmentLength(app)+ // Length of the appointment
			" AND Appdate=#"+ // Date of the appointment
			app.getStart().get(Calendar.YEAR) + "-"+
			(app.getStart().get(Calendar.MONTH)+1)+"-"+
			app.getStart().get(Calendar.DAY_OF_MONTH) +
			"# AND AppTime=#1980-01-01 "+app.getStart().get(Calendar.HOUR_OF_DAY)+":"+
			app.getStart().get(Calendar.MINUTE)+":"+ app.getStart().get(Calendar.SECOND)+"# AND AppID="+
			app.getCustomer().getCustInfoNo();
		}
		DBAnswer ans = sql.execute(query);
        if(ans.getRecordNum()==1)
		{
			app.setID(Integer.parseInt(ans.getField(0)));
			return;
        }
            if (!ans.success())
               throw new AppointmentException("Unable to find appointment ID. Error executing query.");
            else
            {
               if (ans.getRecordNum()==0)
                  throw new AppointmentException("Unable to find appointment ID. No matching appointments found.");
               else if (ans.getRecordNum()>1)
                  throw new AppointmentException("Unable to find appointment ID. Multiple appointments found.");
            }
	}

    /**
     * Update the appointment in the database.
     *
     * @param app - the {@link Appointment appointment} to update.
     * @exception AppointmentException if unable to update the appointment
     */
    public void updateAppointment(Appointment app)
	throws AppointmentException, CommandException,DatabaseException
	{
		 if(app.getID() == 0)
			throw new AppointmentException("Unable to update appointment. Appointmetn ID doesnt exists");


		 DBAnswer ans = sql.execute("UPDATE APPOINT SET "+
			" PlanId="+app.getStaffMember().getStaffInfoNo()+
			",AppId="+app.getCustomer().getCustInfoNo()+
			",AppDate=#"+app.getStart().get(Calendar.YEAR)+"-"+(app.getStart().get(Calendar.MONTH)+1)+"-"+app.getStart().get(Calendar.DAY_OF_MONTH)+"#"+
			",AppTime=#1980-01-01 "+app.getStart().get(Calendar.HOUR_OF_DAY)+":"+app.getStart().get(Calendar.MINUTE)+":"+app.getStart().get(Calendar.SECOND)+"#"+
			",AppLength="+Appointment.getAppointmentLength(app)+ // Length of the appointment
			",QueueNo="+app.getTicketNumber()+
			",Comments='"+escape(app.getComments() == null ? "" : app.getComments())+"' WHERE ApptID="+app.getID());

		 if(!ans.success())
		 	throw new AppointmentException("Unable to update appointment. "+ans.getErrorMSG());
	}

    /**
      * Delete the appointment from database
      * @param app - the {@link Appointment appointment} to delete.
      * @exception AppointmentException if the appointment cant b found or its
      * reference is null
      */
    public void deleteAppointment(Appointment app)
	throws AppointmentException,CommandException,DatabaseException
	{
        /*
         * Commando = APPOINT <date> DEL  <StaffInfoNo> <time> <length>
         */

		String startdate = app.getStart().get(Calendar.DAY_OF_MONTH) +
		  "/"+
		  (app.getStart().get(Calendar.MONTH)+1) +
		  "/"+
		  String.valueOf(app.getStart().get(Calendar.YEAR)).substring(2);
		  // Raltarel format
		  // DAY/MONTH/YEAR

		if(app.getStaffMember() == null)
		{
			// This appointment is an appointment without staffmember
			// lets find it and delete it using sql as this appointment
			// is without a planID
			DBAnswer ans = sql.execute("DELETE FROM Appoint"+
			" WHERE ApptID="+app.getID());
			if(!ans.success())
				throw new AppointmentException("Unable to delete appointment: "+ans.getErrorMSG());
		}else
		{
			String ans = new String(conn.getCommandAnswer(("APPOINT "+startdate+
			" DEL "+app.getStaffMember().getStaffInfoNo()+
			" "+app.getStart().get(Calendar.HOUR_OF_DAY)+":"+app.getStart().get(Calendar.MINUTE)+
			" "+Appointment.getAppointmentLength(app)).getBytes()));

			if(ans.charAt(0) != 'Y')
				throw new AppointmentException("Unable to delete appointment: "+ans);
		}
	}


    /**
     * Reschedule the appointment.
     * This is the same as deleting an appointment and the creating it at another time.
     *
     * @param oldappoint The appointment to reschedule
     * @param newAppointment The new appointment
     * @exception AppointmentException if not able to resechedule the appointment
     */
    public void rebookAppointment(Appointment oldappoint, Appointment newAppointment)
	throws AppointmentException, CommandException,DatabaseException
	{
        deleteAppointment(oldappoint);
        saveAppointment(newAppointment);
	}

    /**
     * Get all appointments from the database.
     *
     * @return list of all {@link Appointment appointments} in the database
     */
    public AppointmentList getAppointments()
	throws DatabaseException, CommandException, AppointmentException
	{
        return createAppointmentsFromRecordSet(getAppointmentsFromDatabase(""));
	}

    /**
     * Get appointments from a search criterea.
     * With this you can get a list of matching appointments to a scan
     *
     * @param crit The search criterea {@link AppointSearchCriterea}
     * @return List of appoints
     */
    public AppointmentList getAppointments(AppointSearchCriterea crit)
	throws DatabaseException, CommandException, AppointmentException
	{

		// Each search starts from no conditions.
		SearchCrit = "";
		StaffMember[] StaffMembers = (crit.getStaffs()!=null?crit.getStaffs() : new StaffMember[0]);
        Customer[] Customers = (crit.getCustomers()!=null?crit.getCustomers() : new Customer[0]);
        String[] Comments = (crit.getComments() != null ? crit.getComments() : new String[0]);
        GregorianCalendar start = crit.getStartDate();
        GregorianCalendar end = crit.getEndDate();
        GregorianCalendar tstart = crit.getStartTime();
        GregorianCalendar tend = crit.getEndTime();

        // Any of the members: " AND PlanID IN (1,2)".
        for (int i = 0; i < StaffMembers.length; i++) 
        {
        	SearchCrit += (i > 0 ? "," : " AND PlanID IN (")+StaffMembers[i].getStaffInfoNo();
        }
        if (StaffMembers.length > 0)
        	SearchCrit += ")";
        
        for(int i = 0;i < Customers.length;i++)
            SearchCrit += " AND AppID="+Customers[i].getCustInfoNo();

        for(int i = 0;i < Comments.length;i++)
        	SearchCrit += " AND Comments='"+escape(Comments[i])+"'";
            
        if(start != null)
         SearchCrit += " AND Appdate >= #"+start.get(Calendar.YEAR)+"-"+
            (1+start.get(Calendar.MONTH))+
            "-"+ start.get(Calendar.DAY_OF_MONTH)+"#";

        if(tstart != null)
            SearchCrit += " AND AppTime >=# 1980-01-01 "+
            tstart.get(Calendar.HOUR_OF_DAY)+":"+tstart.get(Calendar.MINUTE)
            +":"+tstart.get(Calendar.SECOND)+"#";

        if(tend != null)
            SearchCrit += " AND AppTime <=# 1980-01-01 "+
            tend.get(Calendar.HOUR_OF_DAY)+":"+tend.get(Calendar.MINUTE)
            +":"+tend.get(Calendar.SECOND)+"# ";
            
        if(end != null)
			SearchCrit += " AND Appdate <=#"+end.get(Calendar.YEAR)+"-"+
			(end.get(Calendar.MONTH)+1)+"-"+ end.get(Calendar.DAY_OF_MONTH)+"#";

		    System.out.println(SearchCrit);
		    return createAppointmentsFromRecordSet(getAppointmentsFromDatabase(SearchCrit));
	}

    /**
     * Get all appointments of a customer.
     *
     * @param cust the customer to find the appointments of.
     * @return The list of appointments.
     */
    public AppointmentList getAppointments(Customer cust)
	throws DatabaseException, CommandException, AppointmentException
	{
        return createAppointmentsFromRecordSet(getAppointmentsFromDatabase
                ("AND AppID="+cust.getCustInfoNo()));
	}

    /**
     * Get all appointments for a customer name.
     *
     * @param custname The customername
     * @return list of {@link Appointment appointments}
     */
    public AppointmentList getAppointmentsbyCustomerName(String custname)
	throws DatabaseException, CommandException, AppointmentException
	{
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase
                ("AND AppID in (SELECT CustInfoNo From CustInfo Where Name='"+escape(custname)+"')"));
	}

    /**
     * Get all appointments for a staffMember name.
     *
     * @param staffname The staffname
     * @return list of {@link Appointment appointments}
     */
    public AppointmentList getAppointmentsbyStaffName(String staffname)
	throws DatabaseException, CommandException, AppointmentException
	{
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase
                ("AND PlanID in (SELECT StafInfoNo From StafInfo Where Name='"+escape(staffname)+"')"));
	}

    /**
     * Get all appointments from a date span.
     *
     * @param start Start date
     * @param end End date
     * @return List of appointments
     */
    public AppointmentList getAppointmentsbyDate(GregorianCalendar start,
                                                 GregorianCalendar end)
	throws DatabaseException, CommandException, AppointmentException
	{
		SearchCrit = "";
		if(start != null)
			SearchCrit += " AND  Appdate >= #"+start.get(Calendar.YEAR)+"-"+
			(start.get(Calendar.MONTH)+1)+"-"+ start.get(Calendar.DAY_OF_MONTH)+"#";
		
		if(end != null)
			SearchCrit += " AND Appdate <=#"+end.get(Calendar.YEAR)+"-"+
			(end.get(Calendar.MONTH)+1)+"-"+ end.get(Calendar.DAY_OF_MONTH)+"#";

		AppointmentList thelist = createAppointmentsFromRecordSet(getAppointmentsFromDatabase(SearchCrit));
		// A missing bound is open on that side.
		long Start = start != null ? start.getTimeInMillis() : Long.MIN_VALUE,End=end != null ? end.getTimeInMillis() : Long.MAX_VALUE;

		for(int i = 0;i < thelist.size();i++)
		{
			if(thelist.getAppointment(i).getStart().getTimeInMillis() < Start)
			{
				thelist.remove(i);
				i--;
			}
			// NOw its ok, but check on end after!
			else if(thelist.getAppointment(i).getEnd().getTimeInMillis() > End)
			{
				thelist.remove(i);
				i--;
			}
		}
		return thelist;
	}

    /**
     * Get all appointments for a staff.
     *
     * @param staff the {@link StaffMember staffmember} to get appointments for
     * @return list of {@link Appointment appointments}
     */
    public AppointmentList getAppointments(StaffMember staff)
	throws DatabaseException, CommandException, AppointmentException
	{
        return createAppointmentsFromRecordSet(getAppointmentsFromDatabase
                (" AND PlanID=" + staff.getStaffInfoNo()));
	}

    /**
     * Get appointments from the Database.
     * 
     * @param AddSQL     extra SQL conditions appended to the query
     * @return the database answer holding the appointment records
     */
    private DBAnswer getAppointmentsFromDatabase(String AddSQL)
	throws CommandException,DatabaseException
	{
		DBAnswer ans = sql.execute("SELECT AppDate,AppTime,Applength,AppID,PlanID,Comments,ApptID FROM Appoint "+
                      TypeSpecSQL+AddSQL);
        if(ans.success())
        	return ans;
        throw new DatabaseException("Unable to get appointments: "+ans.getErrorMSG(),-1);
	}

    /**
     * Create appointments from a record set (DBAnswer)
     *
     * @param ans the answer from the database.
     * @return the list of appointments.
     */
    private AppointmentList createAppointmentsFromRecordSet(DBAnswer ans)
	throws DatabaseException, AppointmentException,CommandException
	{
         AppointmentList list = new AppointmentList();
         for(int i = 0;i < ans.getRecordNum();i++)
         {
            ans.setRecord(i);
            Appointment app = createAppointment(ans.getField(0),ans.getField(1),ans.getField(2));
            int CustID = Integer.parseInt(ans.getField(3));
            int StaffID= Integer.parseInt(ans.getField(4));
            String Comments = ans.getField(5);
            try
			{
		         app.setCustomer(custman.getCustomer(CustID));
			}
			catch (CustomerException e1)
			{
				app.setCustomer(null);
			}
            app.setStaffMember(staffman.getStaffMember(StaffID));
            app.setComments(Comments);
            app.setID(Integer.parseInt(ans.getField(6)));
            list.add(app);
        }
        return list;
    }
    private StaffMemberManager staffman;
    private CustomerManager custman;
    private String TypeSpecSQL = "";
    private String SearchCrit="";

}
