package com.raltarel.appointment;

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
 * Manages appointments. Read, delete, update and create appointments.  
 */
@SuppressWarnings("unused")
public abstract class AppointmentManager {
	protected AppointmentManager(Connection conn) {
		this.conn = conn;
		sql =new SQLConnection(conn){};
		staffman= new StaffMemberManager(conn){};
		custman= new CustomerManager(conn){};
		// Starts with an always-true condition so every constructor and search can append its
		// filters as " AND ..." without checking whether a WHERE clause already exists.
		TypeSpecSQL="WHERE 1=1 ";
	}
	
	/** When set, queries use Access DB date syntax (#...#) instead of MySQL quoting.
	 * */
	public boolean USEACCESDB=true;
	
	private Connection conn;
	private SQLConnection sql;
	private StaffMemberManager staffman;
	private CustomerManager custman;
	
	protected AppointmentManager(Customer cust) {
		this(cust.getConnection());
		TypeSpecSQL+=" AND AppID="+cust.getCustInfoNo();
	}
	
	
	protected AppointmentManager(StaffMember staff) {
		this(staff.getConnection());
		TypeSpecSQL+=" AND PlanID="+staff.getStaffInfoNo();
	}
	
	protected AppointmentManager(StaffMemberGroup staffGroup) {
		// Takes the connection from the first member, so an empty group throws before any filter
		// is added.
		this(((StaffMember) staffGroup.getMembers().get(0)).getConnection());
		// Any member's appointments: " AND PlanID IN (3,5)".
		String ids = "";
		for(int i=0; i < staffGroup.getMembers().size(); i++ ) {
			ids+=(i > 0 ? "," : "")+((StaffMember) staffGroup.getMembers().get(i)).getStaffInfoNo();
		}
		TypeSpecSQL+=" AND PlanID IN ("+ids+")";
	}
	
	protected AppointmentManager(AppointmentList apps) {
		this(apps.getAppointment(0).getStaffMember().getConnection());
		// The listed appointments: " AND ApptID IN (12,14)".
		String ids = "";
		for(int i=0; i < apps.size(); i++ ) {
			ids+=(i > 0 ? "," : "")+apps.getAppointment(i).getAppID();
		}
		TypeSpecSQL+=" AND ApptID IN ("+ids+")";
	}
	
	/**
	 * Escapes single quotes for use inside an SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Doubles every single quote, so it's becomes it''s. A null value is returned as null, and
		// concatenating it puts the text null into the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Save appointment to the database. 
	 * @param app Appointment to save
	 * @throws AppointmentException 
	 * @throws DatabaseException 
	 * @throws CommandException 
	 */
	public void saveAppointment(Appointment app) throws AppointmentException, CommandException, DatabaseException {	
		// Builds day/month/two-digit year for the APPOINT command, with no zero padding. The month
		// is counted from 1 (Calendar.MONTH + 1). substring(2) keeps the last two digits of a
		// four-digit year.
		String startdate =app.getStartCal().get(Calendar.DAY_OF_MONTH)+"/"+(app.getStartCal().get(Calendar.MONTH)+1)+"/"+String.valueOf(app.getStartCal().get(Calendar.YEAR)).substring(2);
		String ans = new String( conn.getCommandAnswer( ("APPOINT "+startdate+" MAKE "+app.getStaffMember().getStaffInfoNo()+" "+
												        app.getStartCal().get(Calendar.HOUR_OF_DAY)+":"+app.getStartCal().get(Calendar.MINUTE)+" "+
														app.getLen()+" "+app.getCustomer().getCustInfoNo()).getBytes() ) );
		// A reply starting with 'Y' means the command succeeded. The check runs before the ID
		// lookup and the queue-number update, so a refused booking touches no existing row. An
		// empty reply throws StringIndexOutOfBoundsException.
		if( ans.charAt(0) != 'Y' ) 
			throw new AppointmentException("Unable to create appointment: "+ans);
		//findappointment ID
		findAppointmentID(app);
		//update
		if(app.getTicketNumber()!=0)
			sql.execute("UPDATE APPOINT SET QueueNo="+app.getTicketNumber()+",QNoPreset=1 WHERE ApptID="+app.getAppID());
	}
	
	/**
	 * After APPOINT was created, there will be an update to the appointment tab. This method get the identifiering number for the appointment
	 * @param app
	 * @throws AppointmentException
	 * @throws CommandException
	 * @throws DatabaseException
	 */
	private void findAppointmentID(Appointment app) throws AppointmentException, CommandException, DatabaseException {
		String query;
		// Both branches match the same columns. Access needs dates between # signs; the other
		// branch quotes them. AppTime is compared with a time on the fixed day 1980-01-01, so only
		// its time of day is matched.
		if(!USEACCESDB)
			query = "SELECT APPTID FROM APPOINT " +
				"WHERE PlanID="+app.getStaffMember().getStaffInfoNo()+" "+
				"AND Applength="+app.getLen()+" "+
				"AND Appdate='"+app.getStartCal().get(Calendar.YEAR)+"-"+(app.getStartCal().get(Calendar.MONTH)+1)+"-"+app.getStartCal().get(Calendar.DAY_OF_MONTH)+"' "+
				"AND AppTime='1980-01-01 "+app.getStartCal().get(Calendar.HOUR_OF_DAY)+":"+app.getStartCal().get(Calendar.MINUTE)+":"+app.getStartCal().get(Calendar.SECOND)+"' "+
				"AND AppID="+app.getCustomer().getCustInfoNo();
		else
		query = "SELECT APPTID FROM APPOINT " +
		"WHERE PlanID="+app.getStaffMember().getStaffInfoNo()+" "+
		"AND Applength="+app.getLen()+" "+
		"AND Appdate=#"+app.getStartCal().get(Calendar.YEAR)+"-"+(app.getStartCal().get(Calendar.MONTH)+1)+"-"+app.getStartCal().get(Calendar.DAY_OF_MONTH)+"# "+
		"AND AppTime=#1980-01-01 "+app.getStartCal().get(Calendar.HOUR_OF_DAY)+":"+app.getStartCal().get(Calendar.MINUTE)+":"+app.getStartCal().get(Calendar.SECOND)+"# "+
		"AND AppID="+app.getCustomer().getCustInfoNo();
		DBAnswer ans = sql.execute(query);
		// Exactly one matching row is required to take an ID. Zero or several rows throw, as does
		// a failed query that returns no single row.
		if(ans.getRecordNum()==1)app.setAppID(Integer.parseInt(ans.getField(0)));
		else if( !ans.success() ) throw new AppointmentException("Unable to find appointment ID. Error executing query!");
		else if(ans.getRecordNum()==0) throw new AppointmentException("Unable to find appointment ID. No matching appointments found.");
		else if(ans.getRecordNum()>1) throw new AppointmentException("Unable to find appointment ID. Multiple appointments found.");

	}
	
	/**
	 * Update the given appointment in the database.
	 * @param app Appointment to update.
	 * @throws AppointmentException
	 * @throws CommandException 
	 * @throws DatabaseException
	 */
	public void updateAppointment(Appointment app) throws AppointmentException, CommandException, DatabaseException {

		
		// An ID of 0 means the appointment has no database row yet, for example before
		// saveAppointment has run.
		if(app.getAppID()==0) 
			throw new AppointmentException("Unable to update appointment. Appointmetn ID doesnt exists");
		DBAnswer ans = sql.execute("UPDATE APPOINT SET "+
								" PlanId="+app.getStaffMember().getStaffInfoNo()+","+
								"AppId="+app.getCustomer().getCustInfoNo()+","+
								"AppDate=#"+app.getStartCal().get(Calendar.YEAR)+"-"+(app.getStartCal().get(Calendar.MONTH)+1)+"-"+app.getStartCal().get(Calendar.DAY_OF_MONTH)+"#,"+
								"AppTime=#1980-01-01 "+app.getStartCal().get(Calendar.HOUR_OF_DAY)+":"+app.getStartCal().get(Calendar.MINUTE)+":"+app.getStartCal().get(Calendar.SECOND)+"#,"+
								"AppLength="+app.getLen()+","+
								"QueueNo="+app.getTicketNumber()+","+
								"Comments='"+ escapeSql(app.getComments() == null ? "" : app.getComments())+"' "+
								"WHERE ApptID="+app.getAppID() );
		if( !ans.success() ) throw new AppointmentException("Unable to update appointment. "+ans.getErrorMSG());
	}
	
	/**
	 * Delete the given appointment in the database.
	 * @param app Appointment to delete 
	 * @throws AppointmentException
	 * @throws CommandException 
	 * @throws DatabaseException 
	 */
	public void deleteAppointment(Appointment app) throws AppointmentException, CommandException, DatabaseException {
		String startdate =app.getStartCal().get(Calendar.DAY_OF_MONTH)+"/"+(app.getStartCal().get(Calendar.MONTH)+1)+"/"+String.valueOf(app.getStartCal().get(Calendar.YEAR)).substring(2);
		// Without a staff member, the row is deleted directly by its ID. Otherwise the APPOINT DEL
		// command identifies the appointment by staff, date, time and length.
		if(app.getStaffMember()==null){
			DBAnswer ans = sql.execute("DELETE FROM Appoint WHERE ApptID="+app.getAppID());
			if(!ans.success())throw new AppointmentException("Unable to delete appointment: "+ans.getErrorMSG());
		}else{
			String ans = new String( conn.getCommandAnswer(("APPOINT "+startdate+" DEL "+app.getStaffMember().getStaffInfoNo()+" "+
													app.getStartCal().get(Calendar.HOUR_OF_DAY)+":"+app.getStartCal().get(Calendar.MINUTE)+" "+
													app.getLen()  ).getBytes()));
			if( ans.charAt(0) != 'Y' ) 
			throw new AppointmentException("Unable to delete appointment: "+ans);
			}
	}
	
	/**
	 * Rebook an appointment;
	 * @param oldapp
	 * @param newApp
	 * @throws AppointmentException
	 * @throws CommandException
	 * @throws DatabaseException
	 */
	public void rebookAppointment(Appointment oldapp, Appointment newApp) throws AppointmentException, CommandException, DatabaseException {
		// The old appointment is deleted first, so if saving the new one throws, the old one is
		// already gone.
		deleteAppointment(oldapp);
		saveAppointment(newApp);
	}
	
	/**
	 * Get all appointments in the system. 
	 * @return
	 * @throws DatabaseException
	 * @throws CommandException
	 * @throws AppointmentException
	 */
	public AppointmentList getAppointments() throws DatabaseException, CommandException, AppointmentException {
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase(""));
	}
	
	public AppointmentList getAppointments(AppointSearchCriterea crit) throws DatabaseException, CommandException, AppointmentException {
		// Null criteria arrays are treated as empty, so those filters are skipped.
		StaffMember [] StaffMembers =  (crit.getStaffs()!=null)?crit.getStaffs():new StaffMember [0];
		Customer [] Customers =  (crit.getCustomers()!=null)?crit.getCustomers():new Customer [0];
		String [] Comments=(crit.getComments()!=null)?crit.getComments():new String[0];
		
		/**
		 * Start and Stop dates...
		 */
		GregorianCalendar start=crit.getStartDate();
		GregorianCalendar end=crit.getEndDate();
		
		/**
		 * Time of day (start)
		 */
		GregorianCalendar tstart=crit.getStartTime();
		/**
		 * Time of day (stop)
		 */
		GregorianCalendar tend=crit.getEndTime();
		
		// Each search starts from no conditions.
		SearchCrit="";
		// Any of the members: " AND PlanID IN (1,2)".
		for(int i=0; i<StaffMembers.length; i++)SearchCrit+=(i>0?",":" AND PlanID IN (")+StaffMembers[i].getStaffInfoNo();
		if(StaffMembers.length>0)SearchCrit+=")";
		for(int i=0; i<Customers.length; i++)SearchCrit+=" AND AppID="+Customers[i].getCustInfoNo();
		for(int i=0; i<Comments.length; i++)SearchCrit+=" AND Comments='"+escapeSql(Comments[i])+"'";
		if(start!=null)SearchCrit+=" AND Appdate >= #"+start.get(Calendar.YEAR)+"-"+(start.get(Calendar.MONTH)+1)+"-"+start.get(Calendar.DAY_OF_MONTH)+"#";
		if(tstart!=null)SearchCrit+=" AND AppTime >=# 1980-01-01 "+tstart.get(Calendar.HOUR_OF_DAY)+":"+tstart.get(Calendar.MINUTE)+":"+tstart.get(Calendar.SECOND)+"#";
		if(tend!=null)SearchCrit+=" AND AppTime <=# 1980-01-01 "+tend.get(Calendar.HOUR_OF_DAY)+":"+tend.get(Calendar.MINUTE)+":"+tend.get(Calendar.SECOND)+"# ";
		if(end!=null)SearchCrit+=" AND Appdate <=#"+end.get(Calendar.YEAR)+"-"+(end.get(Calendar.MONTH)+1)+"-"+end.get(Calendar.DAY_OF_MONTH)+"#";
		/**
		 * We have build up the entire search criterea string from Search crit, now we execute a SQL command!
		 * 
		 */
		System.out.println(SearchCrit);
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase(SearchCrit));
	}
	
	/**
	 * Retrieve all appointments for the specified customer.
	 * @param cust Customer to find appointments for.
	 * @return
	 * @throws DatabaseException
	 * @throws CommandException
	 * @throws AppointmentException
	 */
	public AppointmentList getAppointments(Customer cust) throws DatabaseException, CommandException, AppointmentException {
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase("AND AppID="+cust.getCustInfoNo() ));
	}
	
	/**
	 * Get appointment based on the customerName
	 * @param custname name of customer
	 * @return
	 * @throws DatabaseException
	 * @throws CommandException
	 * @throws AppointmentException
	 */
	public AppointmentList getAppointmentsbyCustomerName(String custname) throws DatabaseException, CommandException, AppointmentException {
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase("AND AppID in (SELECT CustInfoNo From CustInfo Where Name='"+escapeSql(custname)+"')" ));
	}
	
	public AppointmentList getAppointmentsbyStaffName(String staffname) throws DatabaseException, CommandException, AppointmentException {
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase("AND PlanID in (SELECT StafInfoNo From StafInfo Where Name='"+escapeSql(staffname)+"')" ));
	}
	
	public AppointmentList getAppointmentsbyDate(GregorianCalendar start, GregorianCalendar end) throws DatabaseException, CommandException, AppointmentException {
		SearchCrit="";
		if(start!=null)SearchCrit+=" AND  Appdate >= #"+start.get(Calendar.YEAR)+"-"+(start.get(Calendar.MONTH)+1)+"-"+start.get(Calendar.DAY_OF_MONTH)+"#";
		if(end!=null)SearchCrit+=" AND Appdate <=#"+end.get(Calendar.YEAR)+"-"+(end.get(Calendar.MONTH)+1)+"-"+end.get(Calendar.DAY_OF_MONTH)+"#";
		AppointmentList thelist = createAppointmentsFromRecordSet(getAppointmentsFromDatabase(SearchCrit));
		// A missing bound becomes the extreme long value, so the in-memory filter below never
		// drops anything on that side.
		long Start=(start!=null)?start.getTimeInMillis():Long.MIN_VALUE;
		long End=(end!=null)?end.getTimeInMillis():Long.MAX_VALUE;
		// Removing an element shifts the rest left, so i is decremented to recheck the same index.
		for(int i=0;i<thelist.size();i++){
			// The SQL filter works on whole dates; this pass also drops appointments that start
			// before start or end after end by exact time.
			if(thelist.getAppointment(i).getStartCal().getTimeInMillis()<Start){
				thelist.remove(i);
				i--;
			}else if (thelist.getAppointment(i).getEndCal().getTimeInMillis()>End){
				thelist.remove(i);
				i--;
			}
		}
		return thelist;
	}
	/**
	 * Retrieve all appointments for the specified staff member.
	 * @param staff Staff member with appointments.
	 * @return
	 * @throws DatabaseException
	 * @throws CommandException
	 * @throws AppointmentException
	 */
	public AppointmentList getAppointments(StaffMember staff) throws DatabaseException, CommandException, AppointmentException {
		return createAppointmentsFromRecordSet(getAppointmentsFromDatabase("AND PlanID="+staff.getStaffInfoNo() ));
	}
	
	/**
	 * Create a new appointment with no values set.
	 * @return
	 */
	public Appointment createAppointment() {
		return new newAppointment();
	}
	
	/**
	 * Create a new appointment with specified values. 
	 * @param appdate The date of the appointment in the format generated by <tt>getAPPDATE</tt>
	 * @param apptime The time of the appointment in the format generated by <tt>getAPPTIME</tt>
	 * @param len Length of appointment in minuts
	 * @return Newly created appointment
	 * @throws AppointmentException If date is invalid.
	 */
	public Appointment createAppointment(String appdate, String apptime, String len) throws AppointmentException {
		Appointment app = new newAppointment();
		// The first 10 characters of appdate plus everything from the first space of apptime make
		// one "date time" string for setStart. The date stored in AppTime is discarded. If apptime
		// has no space, indexOf returns -1 and substring throws.
		String time = appdate.substring(0, 10);
		time += apptime.substring(apptime.indexOf(' '));
		app.setStart(time);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(app.getStartCal().getTime());
		// len is a whole number of minutes; a non-numeric value throws NumberFormatException.
		cal.add(Calendar.MINUTE,Integer.valueOf(len));
		app.setEnd(cal);
		return app;
	}
	
	private DBAnswer getAppointmentsFromDatabase(String AddSQL) throws CommandException, DatabaseException {
		// TypeSpecSQL supplies the WHERE clause, and AddSQL is appended directly after it. Field
		// order here fixes the indexes read in createAppointmentsFromRecordSet.
		return sql.execute("SELECT AppDate,AppTime,Applength,AppID,PlanID,Comments,ApptID FROM Appoint "+TypeSpecSQL+" "+ AddSQL );
	}
	/**
	 * Convert the result from unswerset to a list of appointmetns
	 * @param ans
	 * @return
	 * @throws DatabaseException
	 * @throws AppointmentException
	 * @throws CommandException
	 */
	private AppointmentList createAppointmentsFromRecordSet(DBAnswer ans) throws DatabaseException, AppointmentException, CommandException {
		AppointmentList list = new AppointmentList();
		int CustID,StaffID;
		String Comments;
		for( int i = 0; i<ans.getRecordNum(); i++) {
			ans.setRecord(i);
			// Fields 0-6 follow the SELECT order: date, time, length, customer, staff, comments,
			// appointment ID.
			Appointment app = createAppointment(ans.getField(0), ans.getField(1), ans.getField(2));
			CustID = Integer.valueOf(ans.getField(3));
			StaffID = Integer.valueOf(ans.getField(4));
			Comments = ans.getField(5);
			// An unknown customer leaves the appointment with a null customer. Exceptions from the
			// staff lookup still propagate.
			try {
				app.setCustomer( custman.getCustomer(CustID) );
			} catch( CustomerException e ) {				 
				app.setCustomer(null);
			}
			app.setStaffMember(  staffman.getStaffMember(StaffID) );
			app.setComments(Comments);
			app.setAppID(Integer.parseInt(ans.getField(6)));
			list.add(app);
		}
		return list;
	}

	/**
	 * Holds start and end as calendars. The length is always derived from them rather than stored.
	 */
	class newAppointment implements  Appointment {

		private int AppID;
		public int getAppID() {
			return AppID;
		}

		public void setAppID(int appID) {
			AppID = appID;
		}

		public GregorianCalendar getStartCal() {
			return Start;
		}

		public GregorianCalendar getEndCal() {
			return End;
		}

		public void setEnd(String str) throws AppointmentException {
			End =  convertFormString(str);
		}

		public Customer getCustomer() {
			return Cust;
		}

		public StaffMember getStaffMember() {
			return Staff;
		}

		public String getStartTime() {
			return convertFormCalendar(Start);
		}

		/**
		 * Only hours and minutes count; seconds and the date are ignored. Example: start 9:45, end
		 * 11:15 gives (11-9)*60 + (15-45) = 90.
		 */
		public int getLen() {
			return  (End.get(Calendar.HOUR_OF_DAY)-Start.get(Calendar.HOUR_OF_DAY))*60 +
					(End.get(Calendar.MINUTE)-Start.get(Calendar.MINUTE));
		}

		public String getComments() {
			return Comments;
		}

		public void setCustomer(Customer cust) {
			Cust = cust;
		}

		public void setStaffMember(StaffMember staff) {
			Staff = staff;
		}

		public void setStart(String start) throws AppointmentException {
			Start = convertFormString(start);
		}

		public void setStart(GregorianCalendar start) {
			this.Start = start;
		}

		public void setEnd(GregorianCalendar end) {
			this.End = end;
		}

		public void setComments(String comments) {
			this.Comments = comments;
		}
		
		public void  setTicketNumber(int i){
			TicketNumber=i;
		}
		
		public int getTicketNumber(){
			return TicketNumber;
		}
		/**
		 * 0 means no ticket number. saveAppointment updates QueueNo only when this is non-zero.
		 */
		int TicketNumber=0;
		private GregorianCalendar Start;
		private GregorianCalendar End;
		private Customer Cust;
		private StaffMember Staff;

		private String Comments;
		
		
		private String convertFormCalendar(GregorianCalendar date) {
			return date.get(Calendar.YEAR)+"-"+(date.get(Calendar.MONTH)+1)+"-"+date.get(Calendar.DAY_OF_MONTH)+" "+
			date.get(Calendar.HOUR_OF_DAY)+":"+date.get(Calendar.MINUTE)+":"+date.get(Calendar.SECOND);
		}
		
		/**
		 * Convert the input date to a GregorianCalendar
		 * @param date Input date in form YYYY-MM-dd hh:mm:ss
		 * @return
		 * @throws AppointmentException If input string is not well formated
		 */
		private GregorianCalendar convertFormString(String date) throws AppointmentException {
			// The input must be exactly 19 characters, the length of the pattern, because every
			// field below is read at a fixed offset: year 0-4, month 5-7, day 8-10, time after the
			// space.
			if( date.length() != "YYYY-MM-dd hh:mm:ss".length() )
				throw new AppointmentException("Invalid date format. Format must be 'YYYY-MM-dd hh:mm:ss'. Not '"+date+"'.");
			int year = Integer.valueOf( date.substring(0, 4) );
			int month = Integer.valueOf( date.substring(5, 7) ) - 1;
			int day = Integer.valueOf( date.substring(8, 10) );
			date = date.substring(date.indexOf(' ') + 1);
			int hour = Integer.valueOf( date.substring(0, 2) ) ;
			int min = Integer.valueOf( date.substring(3, 5) ) ;
			int sec = Integer.valueOf( date.substring(6) ) ;
			// The month field counts from 1 and GregorianCalendar's from 0; convertFormCalendar adds
			// the 1 back.
			return new GregorianCalendar(year,month,day,hour,min,sec);
		}
		
	}

	private String TypeSpecSQL="";
	
	private String SearchCrit="";
}
