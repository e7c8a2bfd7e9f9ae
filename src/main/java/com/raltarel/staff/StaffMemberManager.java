package com.raltarel.staff;

import com.raltarel.appointment.AppointmentManager;
import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.database.DBAnswer;
import com.raltarel.database.DatabaseException;
import com.raltarel.database.SQLConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Manager for {@link StaffMember}.
 */
abstract public class StaffMemberManager
{
	private Connection conn;
	private SQLConnection sql;

    /**
     * Creates a new StaffMemberManager.
     * 
     * @param conn the {@link Connection} to use
     */
	protected StaffMemberManager(Connection conn)
	{
		this.conn = conn;
		sql = new SQLConnection(this.conn)
		{
		};
	}

	/**
	 * Deletes a staff member from the database. Note: This operation cannot
	 * be undone.
	 * 
	 * @param staff the staff
	 */
	public void deleteStaffMember(StaffMember staff) throws DatabaseException,
					CommandException
	{
		if (staff.getStaffInfoNo() == 0)
		{
			sql.execute("DELETE FROM StafInfo where Name='" + escape(staff.getName())
							+ "'");
		} 
		else
		{
			sql.execute("DELETE FROM StafInfo where StafInfoNo="
							+ staff.getStaffInfoNo());
		}
	}

	/**
	 * Remove all staff from group and delete group.
	 * Note: This operation cannot be undone.
	 * 
	 * @param group the group
	 * @param deleteStaffs whether staff members shall be deleted recursively
	 */
	public void deleteGroup(StaffMemberGroup group,
					boolean deleteStaffs) throws DatabaseException, CommandException
	{
		while (group.getMembers().size() > 0)
		{
			if (deleteStaffs)
			{
				deleteStaffMember(group.getMembers().getStaffMember(0));
			}
			group.remove(group.getMembers().getStaffMember(0));
		}
		sql.execute("delete from StafGrp where StafGRPNo=" + group.getGroupID());
	}

    /**
     * Updates staff information.
     * 
     * @param staff the {@link StaffMember}
     */
	public void updateStaff(StaffMember staff) throws DatabaseException, CommandException
	{
		sql.execute("UPDATE STAFiNFO SET " + "Name='" + escape(staff.getName())
						+ "'," + "Address='" + escape(staff.getAddress())
						+ "',"
						+ "ZIPCode='" + escape(staff.getZipCode()) + "',"
						+ "Town='" + escape(staff.getTown()) + "'," + "PINo='"
						+ escape(staff.getPINo()) + "'," + "Phone='"
						+ escape(staff.getPhone()) + "'," + "Regdate='"
						+ escape(staff.getRegdate()) + "'," + "Comments='"
						+ escape(staff.getComments()) + "',"
						+ "Salary='" + staff.getSalary() + "',"
						+ ((staff.getWorkStart().equals("") ? ""
										: ("WorkStart='"
														+ escape(staff
														.getWorkStart())
														+ "',")))
						+ ((staff.getWorkEnd().equals("") ? "" :
										("WorkEnd='" + escape(staff.getWorkEnd()) + "',")))
										+ "WorkMax1='" + escape(staff.getWorkMax1())
										+ "',"
										+ "WorkWeek1='"
										+ staff.getWorkWeek1()
										+ "',"
										+ "WorkMax2='"
										+ escape(staff.getWorkMax2())
										+ "',"
										+ "WorkWeek2='"
										+ staff.getWorkWeek2()
										+ "',"
										+ "WorkMonth2='"
										+ staff.getWorkMonth2()
										+ "',"
										+ "ButtonName='"
										+ escape(staff.getButtonName())
										+ "',"
										+ "Logonname='"
										+ escape(staff.getLogonName())
										+ "',"
										+ "WebUser='"
										+ escape(staff.getWebUser())
										+ "',"
										+ "WebPsw='"
										+ escape(staff.getWebPWD())
										+ "',"
										+ "OfficePRN='"
										+ escape(staff.getOfficePRN())
										+ "',"
										+ "Pager='"
										+ escape(staff.getPager())
										+ "',"
										+ "Email='"
										+ escape(staff.getEmail())
										+ "'"
										+ " where stafinfono=" + staff.getStaffInfoNo());
	}

    /**
     * Creates a new {@link StaffMember}.
     * 
     * @return a new {@link StaffMember}
     */
	public StaffMember createStaffMember()
	{
		StaffMember staff = new newStaffMember();
		staff.setConnection(conn);
		return staff;
	}

    /**
     * Creates a new {@link StaffMemberGroup}.
     * 
     * @return a new {@link StaffMemberGroup}
     */
	public StaffMemberGroup createGroup() throws DatabaseException, CommandException 
	{
		return new newGroup(this);
	}

    /**
     * Creates a new {@link StaffMemberGroup} with given ID.
     * 
     * @param groupID the ID of the group
     * @return a new {@link StaffMemberGroup} with given ID
     */
	public StaffMemberGroup createGroup(int groupID) throws DatabaseException, CommandException 
	{
		return new newGroup(this, groupID);
	}

    /**
     * Gets a {@link StaffMemberGroup} with given ID.
     * 
     * @param groupID the ID of the group
     * @return a {@link StaffMemberGroup} with given ID
     */
	public StaffMemberGroup getGroup( int groupID ) throws DatabaseException, CommandException
	{
		StaffMemberGroup theGroup =createGroup( groupID );
        StaffMemberList groupMembers = createStaffMembersFromRecordSet(getStaffMemberFromDatabase(
                "WHERE StafInfoNo in (SELECT StafInfoNo from MMSTAGRP WHERE StafGrpNo="+groupID+")"));
		addStaffMemberListToGroups( groupMembers, theGroup);
		GroupContext.getGroupContext().setGroup( theGroup );
		return theGroup;
	}
	
	/**
	 * Get all {@link StaffMemberGroup}s.
	 * @return a list of all {@link StaffMemberGroup}s. 
	 */
	public List getGroups() throws DatabaseException, CommandException
	{
		List list = new ArrayList();
		DBAnswer rs = sql.execute( "SELECT STAFGRPNO FROM STAFGRP" );
		for( int i= 0 ; i<rs.getRecordNum();i++)
		{
			rs.setRecord(i);
			list.add( getGroup(Integer.parseInt(rs.getField(0)) ));
		}
		return list;
	}

    /**
     * Gets a {@link StaffMemberGroup} with given name.
     * 
     * @param name the name
     * @return a {@link StaffMemberGroup} with given name
     */
	public StaffMemberGroup getGroup( String name ) throws DatabaseException, CommandException, StaffGroupException
	{
		boolean doStaffMembers = true ;
		
        StaffMemberGroup theGroup = null;
        
        DBAnswer ans = sql.execute("SELECT DISTINCT MMSTAGRP.StafGrpNo,Name,address,ZIPcode,town,PINo,Phone,"+
                                   "Regdate,Comments,Salary,WorkStart,Workend,WorkMax1,Workweek1,Workmax2,WorkWeek2,WorkMonth2,ButtonName,"+
                                   "LogonName,WebUser,WebPSW,OfficePRN,Pager,Email,StafInfo.StafInfoNo FROM STAFINFO,MMSTAGRP WHERE StafInfo.StafInfoNo=MMSTAGRP.StafInfoNo "+
                                   "AND MMSTAGRP.StafGrpNo IN (SELECT StafGrpNo FROM StafGrp WHERE Name='"+escape(name)+"')");
        
        if( ans.getRecordNum() == 0 ) //if it didnt find group members, check if group exists
        {
            doStaffMembers = false;
            
            ans = sql.execute( "SELECT StafGrpNo FROM StafGrp WHERE name='"+escape(name)+"'" );
            if( ans.getRecordNum() < 1 )
                throw new StaffGroupException("Group "+name+" doesnt exists");
        }
        
        theGroup = createGroup(Integer.valueOf(ans.getField(0)).intValue());
        
        if( doStaffMembers )           
        {
            StaffMemberList groupMembers = createStaffMembersFromRecordSet(ans,1);
            addStaffMemberListToGroups(groupMembers, theGroup);
        }
        
        GroupContext.getGroupContext().setGroup(theGroup);
        
        return theGroup;
	}

	private void addStaffMemberListToGroups(StaffMemberList memblist, StaffMemberGroup gr){
        for( int i = 0; i < memblist.size(); i++ )
        {
            //update memberdata
            //if the object already exists in the group(in memory) it's updated 
            //otherwise it's added as a new object
            gr.addMember(memblist.getStaffMember(i),false);
        }
	}
	
    /**
     * Saves a staff member to the database. A new staff
     * member are created.
     * Note: This operation can not be undone.
     * 
     * @param staff the staff
     */
	public void saveStaffMember( StaffMember staff ) throws DatabaseException, CommandException, StaffException 
	{
		int newID =  sql.createNewPost( "StafInfo" );
		DBAnswer ans = sql.execute("INSERT INTO STAFINFO "+
				"(StafInfoNo,Name,Address,ZIPCode,Town,PINo,Phone,Regdate,Comments,Salary,"+
                ((staff.getWorkStart().equals("") ? "" : "WorkStart,"))+
                ((staff.getWorkEnd().equals("") ? "" : "WorkEnd,"))+
                "WorkMax1,"+							
				"WorkWeek1,WorkMax2,WorkWeek2,WorkMonth2,ButtonName,Logonname,"+
				"WebUser,WebPsw,OfficePRN,Pager,Email) values ("+newID+",'"+escape(staff.getName())+"',"+
				"'"+escape(staff.getAddress())+"',"+
				"'"+escape(staff.getZipCode())+"',"+
				"'"+escape(staff.getTown())+"',"+
				"'"+escape(staff.getPINo())+"',"+
				"'"+escape(staff.getPhone())+"',"+
				"'"+escape(staff.getRegdate())+"',"+
				"'"+escape(staff.getComments())+"',"+
				""+staff.getSalary()+","+
                ((staff.getWorkStart().equals("") ? "" : "'"+escape(staff.getWorkStart())+"',"))+
                ((staff.getWorkEnd().equals("") ? "" : "'"+escape(staff.getWorkEnd())+"',"))+
                "'"+escape(staff.getWorkMax1())+"',"+
				""+staff.getWorkWeek1()+","+
				"'"+escape(staff.getWorkMax2())+"',"+
				""+staff.getWorkWeek2()+","+
				""+staff.getWorkMonth2()+","+
				"'"+escape(staff.getButtonName())+"',"+
				"'"+escape(staff.getLogonName())+"',"+
				"'"+escape(staff.getWebUser())+"',"+
				"'"+escape(staff.getWebPWD())+"',"+
				"'"+escape(staff.getOfficePRN())+"',"+
				"'"+escape(staff.getPager())+"',"+
           		"'"+escape(staff.getEmail())+"')  ");
        
        if( !ans.success() )
        {
            throw new StaffException("Unable to create staff:" + ans.getErrorMSG());
        }
        
		staff.setStaffInfoNo(newID);
        
		staff.incSave();
	}

    /**
     * Get staff members with given name from the database.
     * 
     * @param name the name of the staff member
     * @return a list of {@link StaffMember}
     */
	public StaffMemberList getStaffMember(String name) throws DatabaseException, CommandException 
	{
        return createStaffMembersFromRecordSet(getStaffMemberFromDatabase( "WHERE Name='" + escape(name) + "'" ));
	}

    /**
     * Get staff members with given ID from the database.
     * 
     * @param id the ID
     * @return a {@link StaffMember}, or null if none was found
     */
	public StaffMember getStaffMember(int id) throws DatabaseException, CommandException 
	{
        DBAnswer ans = getStaffMemberFromDatabase("WHERE StafInfoNo="+id);
        if( ans.getRecordNum() == 0 )
            return null;
        
        return (StaffMember)createStaffMembersFromRecordSet(ans).get(0);
	}

    /**
     * Get all staff from the database.
     * 
     * @return {@link StaffMemberList} of {@link StaffMember}
     */
	public StaffMemberList getAllStaffMembers() throws DatabaseException, CommandException 
	{
        return createStaffMembersFromRecordSet(getStaffMemberFromDatabase(""));
	}
    
    private static String escape(String value)
    {
        if( value == null )
            return null;
        StringBuffer buf = new StringBuffer(value.length());
        for( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt(i);
            buf.append(c);
            if( c == '\'' )
                buf.append('\'');
        }
        return buf.toString();
    }

    private DBAnswer getStaffMemberFromDatabase(String extraSQL) throws DatabaseException, CommandException
    {
        return sql.execute("SELECT Name,address,ZIPcode,town,PINo,Phone,"+
            "Regdate,Comments,Salary,WorkStart,Workend,WorkMax1,Workweek1,Workmax2,WorkWeek2,WorkMonth2,ButtonName,"+
            "LogonName,WebUser,WebPSW,OfficePRN,Pager,Email,StafInfoNo FROM STAFINFO "+extraSQL);
    }
    
    /**
     * Gets the {@link Connection} used.
     * 
     * @return the{@link Connection} used
     */
	public Connection getConnection()
	{
		return conn;
	}
    
    private StaffMemberList createStaffMembersFromRecordSet(DBAnswer answer) throws DatabaseException
    {
        return createStaffMembersFromRecordSet(answer, 0);
    }
    
    private StaffMemberList createStaffMembersFromRecordSet(DBAnswer answer, int basePos) throws DatabaseException
    {
        StaffMemberList staffs = new StaffMemberList();
        
        for( int i=0 ; i<answer.getRecordNum(); i++ )
        {
            StaffMember member = new newStaffMember();
            answer.setRecord(i);
            
            int pos = basePos;
            member.setName(answer.getField(pos++));
            member.setAddress(answer.getField(pos++));
            member.setZipCode( answer.getField(pos++));
            member.setTown( answer.getField(pos++));
            member.setPINo( answer.getField(pos++));
            member.setPhone( answer.getField(pos++));
            member.setRegdate( answer.getField(pos++));
            member.setComments( answer.getField(pos++));
            member.setSalary(Float.valueOf((answer.getField(pos++).equals("") ? "0" : answer.getField(pos-1) )).floatValue());
        	member.setWorkStart(answer.getField(pos++));
            member.setWorkEnd(answer.getField(pos++));
            member.setWorkMax1(answer.getField(pos++));
            member.setWorkWeek1((Float.valueOf((answer.getField(pos++).equals("") ? "0" : answer.getField(pos-1) ))).intValue());
            member.setWorkMax2(answer.getField(pos++));
            member.setWorkWeek2((Float.valueOf(answer.getField(pos++).equals("") ? "0" : answer.getField(pos-1) )).intValue() );
            member.setWorkMonth2((Float.valueOf(answer.getField(pos++).equals("") ? "0" : answer.getField(pos-1) )).intValue()); 
            member.setButtonName(answer.getField(pos++));
            member.setLogonName(answer.getField(pos++));
            member.setWebUser(answer.getField(pos++));
            member.setWebPWD(answer.getField(pos++));
            member.setOfficePRN(answer.getField(pos++));
            member.setPager(answer.getField(pos++));
            member.setEmail(answer.getField(pos++));
            member.setStaffInfoNo(Integer.valueOf((answer.getField(pos++).equals("") ? "0" : answer.getField(pos-1) )).intValue() );
            
            member.setConnection(conn);
            
            staffs.add(member);
        }
        return staffs;
    }
	

	/**
	 * A {@link StaffMember} implementation backed by the database.
	 */
	class newStaffMember implements StaffMember
	{
		public StaffMemberGroup[] getGroups() throws DatabaseException, CommandException
		{
            if( sman == null )
            {
                sman = new StaffMemberManager(conn)
                {
                };    
            }
            
            DBAnswer ans = StaffMemberManager.this.sql.execute("SELECT StafGrpNo FROM MMSTAGRP WHERE StafInfoNo="+this.getStaffInfoNo());
            StaffMemberGroup[] theGroups = new StaffMemberGroup[ans.getRecordNum()];
            for( int i=0;i<ans.getRecordNum(); i++ )
            {
                ans.setRecord(i);
                theGroups[i] = sman.getGroup( Integer.parseInt( ans.getField(0) ) );
            }
            
            return theGroups;
		}

		public void setStaffInfoNo( int value )
		{
			id = value;	
		}
		
		/**
		 * @return true if staff is member of the given group
		 */
		public boolean memberOf( StaffMemberGroup group )
		{
            try
            {
                StaffMemberGroup[] groups = getGroups();
                for( int i = 0 ; i< groups.length;i++)
                {
                    if( group.getGroupID() == groups[i].getGroupID())
                        return true;
                }
                return false;
            }
            catch (DatabaseException e)
            {
                e.printStackTrace();
                return false;
            }
            catch (CommandException e)
            {
                e.printStackTrace();
                return false;
            }
		}
		
		/**
		 * @param name - The staffs name.
		 */
		public void setName(String name)
		{
			Name = name;
		}

		/**
		 * @param group the group
		 */
		public void setGroupID( int group )
		{
			Group = group;
			
		}

		/**
		 * @param conn The connection used for this staff.
		 */
		public void setConnection(Connection conn)
		{
			this.conn = conn;
		}

		/**
		 * @param address The staffs address.
		 */
		public void setAddress(String address)
		{
			Address = address;
		}

		/**
		 * @param town The staffs town.
		 */
		public void setTown(String town)
		{
			Town = town;
		}
		
		
		/**
		 * @param zip The staffs zip code.
		 */
		public void setZipCode(String zip)
		{
			this.ZipCode = zip;
		}

		/**
		 * @param phone The staffs phone.
		 */
		public void setPhone(String phone)
		{
			this.Phone = phone;
		}

		/**
		 * @param email The staffs e-mail.
		 */
		public void setEmail(String email)
		{
			this.Email = email;
		}

		
		/**
		 * @param pin The staffs pin code.
		 */
		public void setPINo(String pin)
		{
			this.PINo = pin;
		}

		
		/**
		 * @param date The regdate to set.
		 */
		public void setRegdate(String date)
		{
			this.Regdate = date;
		}

		
		/**
		 * @param comments The staffs comments.
		 */
		public void setComments(String comments)
		{
			this.Comments = comments;
		}
		

		/**
		 * @param workMax2 The workMax2 to set.
		 */
		public void setWorkMax2(String workMax2)
		{
			WorkMax2 = workMax2;
		}

		/**
		 * @return Returns the workWeek1.
		 */
		public int getWorkWeek1()
		{
			return WorkWeek1;
		}

		/**
		 * @param workWeek1 The workWeek1 to set.
		 */
		public void setWorkWeek1(int workWeek1)
		{
			WorkWeek1 = workWeek1;
		}

		/**
		 * @return Returns the workWeek2.
		 */
		public int getWorkWeek2()
		{
			return WorkWeek2;
		}

		/**
		 * @param workWeek2 The workWeek2 to set.
		 */
		public void setWorkWeek2(int workWeek2)
		{
			WorkWeek2 = workWeek2;
		}

		/**
		 * @return Returns the workMonth2.
		 */
		public int getWorkMonth2()
		{
			return WorkMonth2;
		}

		/**
		 * @param workMonth2 The workMonth2 to set.
		 */
		public void setWorkMonth2(int workMonth2)
		{
			WorkMonth2 = workMonth2;
		}

		/**
		 * @return Returns the buttonName.
		 */
		public String getButtonName()
		{
			return ButtonName;
		}

		/**
		 * @param buttonName The buttonName to set.
		 */
		public void setButtonName(String buttonName)
		{
			ButtonName = buttonName;
		}
		
		/**
		 * @return Returns the logonName.
		 */
		public String getLogonName()
		{
			return LogonName;
		}

		/**
		 * @param logonName The logonName to set.
		 */
		public void setLogonName(String logonName)
		{
			LogonName = logonName;
		}
		
		/**
		 * @return Returns the webUser.
		 */
		public String getWebUser()
		{
			return WebUser;
		}

		/**
		 * @param webUser The webUser to set.
		 */
		public void setWebUser(String webUser)
		{
			WebUser = webUser;
		}
		
		/**
		 * @return Returns the webPWD.
		 */
		public String getWebPWD()
		{
			return WebPWD;
		}

		/**
		 * @param webPWD The webPWD to set.
		 */
		public void setWebPWD(String webPWD)
		{
			WebPWD = webPWD;
		}

		/**
		 * @return Returns the connection.
		 */
		public Connection getConn()
		{
			return conn;
		}

		/**
		 * @param conn The connection to set.
		 */
		public void setConn(Connection conn)
		{
			this.conn = conn;
		}

		/**
		 * @return Returns the name.
		 */
		public String getName()
		{
			return Name;
		}
		/**
		 * @return Returns the address.
		 */
		public String getAddress()
		{
			return Address;
		}

		/**
		 * @return Returns the town.
		 */
		public String getTown()
		{
			return Town;
		}


		/**
		 * @return Returns the zip.
		 */
		public String getZipCode()
		{
			return ZipCode;
		}


		/**
		 * @return Returns the phone.
		 */
		public String getPhone()
		{
			return Phone;
		}


		/**
		 * @return Returns the email.
		 */
		public String getEmail()
		{
			return Email;
		}


		/**
		 * @return Returns the pIN.
		 */
		public String getPINo()
		{
			return PINo;
		}


		/**
		 * @return Returns the regdate.
		 */
		public String getRegdate()
		{
			return Regdate;
		}


		/**
		 * @return Returns the comments.
		 */
		public String getComments()
		{
			return Comments;
		}


		/**
		 * @return Returns the officePRN.
		 */
		public String getOfficePRN()
		{
			return OfficePRN;
		}

		/**
		 * @param officePRN The officePRN to set.
		 */
		public void setOfficePRN(String officePRN)
		{
			OfficePRN = officePRN;
		}
		
		public float getSalary()
		{
			return Salary;
		}

		/**
		 * @param salary The salary to set.
		 */
		public void setSalary(float salary)
		{
			Salary = salary;
		}
		


		/**
		 * @return Returns the workStart.
		 */
		public String getWorkStart()
		{
			return WorkStart;
		}

		/**
		 * @param workStart The workStart to set.
		 */
		public void setWorkStart(String workStart)
		{
			WorkStart = workStart;
		}
		
		
		/**
		 * @return Returns the workEnd.
		 */
		public String getWorkEnd()
		{
			return WorkEnd;
		}

		/**
		 * @param workEnd The workEnd to set.
		 */
		public void setWorkEnd(String workEnd)
		{
			WorkEnd = workEnd;
		}
		
		public String getWorkMax1()
		{
			return WorkMax1;
		}

		/**
		 * @param workMax1 The workMax1 to set.
		 */
		public void setWorkMax1(String workMax1)
		{
			WorkMax1 = workMax1;
		}
		
		public String getWorkMax2()
		{
			return WorkMax2;
		}
		

		public int getStaffInfoNo()
		{
			return id;
		}


		public StaffMemberGroup getGroup() throws DatabaseException, CommandException
		{
			StaffMemberManager staff = new StaffMemberManager(conn)
			{
			};
			return staff.getGroup( Group );
		}
		public int getGroupID()
		{
			return Group;
		}


		public void setPager(String pager)
		{
			Pager = pager;
		}
		public String getPager()
		{
			return Pager;
		}
		
		public int getSave()
		{
			return save;
		}
		
		public void incSave()
		{
			save++;
		}
		
        public Connection getConnection()
        {
            return this.conn;
        }
        
        public AppointmentManager getAppointmentManager()
        {
            return new AppointmentManager( this )
            {
            };
        }
        

		private Connection conn = null;
		private StaffMemberManager sman = null;
		private String Name = "";
		private String Address = "";
		private String Town = "";
		private String ZipCode = "";
		private String Phone = "";
		private String Email = "";
		private String PINo = "";
		private String Regdate = Calendar.getInstance().get( Calendar.YEAR ) + 
		"-" + ( Calendar.getInstance().get( Calendar.MONTH ) +1 ) + 
		"-" + Calendar.getInstance().get( Calendar.DAY_OF_MONTH ) +
		" " + Calendar.getInstance().get( Calendar.HOUR_OF_DAY ) + ":" +
		+ Calendar.getInstance().get( Calendar.MINUTE ) + ":" +
		+ Calendar.getInstance().get( Calendar.SECOND ) ;
		private String Comments = "";
		private String Pager = "";
		private float Salary = 0f;
		private int Group = 0;
		private String WorkStart = "";
		private String WorkEnd = "";
		private String WorkMax1 = "0";
        private String WorkMax2 = "0";
		private int	WorkWeek1 = 0;
        private int WorkWeek2 = 0;
		private int WorkMonth2 = 0;
		private int id = 0;
		
		// Optional fields
        String ButtonName = "";
		String LogonName = "";
		String WebUser = "";
		String WebPWD = "";
		String OfficePRN = "";
		private int save = 0;
	}
	
	class newGroup implements StaffMemberGroup
	{
		private StaffMemberList members;
		private int groupID = -1;
		private StaffMemberManager staffManager;
		private Connection conn = null;
		private SQLConnection sql;
        
		private StaffMemberList getLatestUpdated()
		{
			if( groupID == -1 )
				return null;
			if( GroupContext.getGroupContext().getGroup( this ) != null )
			{
				members = GroupContext.getGroupContext().getGroup( this ).getMembers(false);
			}
			return members;
		}
        
        private int createGroupID() throws DatabaseException, CommandException
        {
            return sql.createNewPost("STAFGRP");
        }
		
		public String getName() throws StaffGroupException, DatabaseException, CommandException 
		{
            if( groupID == -1 ) //group doesnt have an ID, not in database yet.
                throw new StaffGroupException("Group has no ID, unable to get data.");
            
            DBAnswer ans = sql.execute("SELECT NAME FROM STAFGRP WHERE STAFGRPNO="+groupID);
           
            if( ans.getRecordNum() >= 1 )
            {
                return ans.getField(0);
            }
            else 
                throw new StaffGroupException("Unable to retrieve name:"+ans.getErrorMSG());
		}
        
        public void setName(String name) throws StaffGroupException
        {
            if( groupID == -1 ) //group doesnt have an ID, not in database yet.
                throw new StaffGroupException("Group has no ID, unable to make changes");
            
            try
            {
                sql.execute("UPDATE StafGrp SET NAME='"+escape(name)+"' where StafGrpNo="+groupID);
            }
            catch(Exception e)
            {
                e.printStackTrace();   
            }
        }
        
        public void setAvailbleForAppointments(boolean available) throws StaffGroupException, DatabaseException, CommandException
        {
            if( groupID == -1 ) //group doesnt have an ID, not in database yet.
                throw new StaffGroupException("Group has no ID, unable to make changes");
        
            sql.execute("UPDATE StafGRP SET ApptAvail="+(available?"1":"0")+" where StafGrpNo="+groupID);
        }
        
        public boolean isAvailbleForAppointments() throws StaffGroupException, DatabaseException, CommandException
        {
            if( groupID == -1 ) //group doesnt have an ID, not in database yet.
                throw new StaffGroupException("Group has no ID, unable to make changes");
        
            DBAnswer ans = sql.execute("SELECT ApptAvail FROM STAFGRP WHERE STAFGRPNO="+groupID);
            
            if( ans.getRecordNum() >= 1 )
            {
                return ans.getField(0).equals("1");
            }
            else 
                throw new StaffGroupException("Unable to retrieve status:"+ans.getErrorMSG());
        }
        
        public AppointmentManager getAppointmentManager()
        {
            return new AppointmentManager( this )
            {
					protected Connection getConnection()
					{
						return newGroup.this.conn;
					}
            };
        }
		
		private void setObjects( StaffMemberManager staffManager )
		{
			this.staffManager = staffManager;
			conn = staffManager.getConnection();
            sql = new SQLConnection( conn )
            {
            };
			members = new StaffMemberList(); 
		}

		public newGroup( StaffMemberManager staffManager ) throws DatabaseException, CommandException
		{
            this(staffManager, -1);
            sql.execute("iNSERT iNTO sTAfGRP (StafGrpNo) values ("+groupID+")");
        }
        
		public newGroup( StaffMemberManager staffManager, int gr ) throws DatabaseException, CommandException
		{
			setObjects( staffManager );
            if (gr == -1) {
            	groupID = createGroupID();
            } else {
            	groupID = gr;
        	}
        }
 
		public void addMember( StaffMember member )
		{
			addMember(member, true);
		}
        
		public void addMember( StaffMember member, boolean saveToDatabase )
		{
			getLatestUpdated();
			
			//First check if the member exist in the group member list, if it do: update it.
			StaffMemberList tempList = getMembers(false); //get current member list
			for( int i = 0 ; i < tempList.size(); i++ )
			{
				if( tempList.getStaffMember( i ).getStaffInfoNo() == member.getStaffInfoNo() )
				{
					tempList.set( i, member ); //it already exists so just set its contents
					return;
				}
			}
			
			//if it wasnt found in the previous list, add it
			members.add(member);
            if( !saveToDatabase )
                return;
            
			try
			{
				sql.execute( "INSERT INTO MMStaGrp (StafGrpNo,StafInfoNo) values ("+this.groupID+","+
                              member.getStaffInfoNo() +")" );
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
        
		public void remove( int pos )
		{
			getLatestUpdated();
			StaffMember member = (StaffMember)members.get( pos );
			remove( member );
		}
        
		public void remove( StaffMember member )
		{
			for( int i = 0 ; i< members.size(); i++ )
			{
				if( ( (StaffMember)members.get(i)).getStaffInfoNo() == member.getStaffInfoNo() )
				{
					members.remove(i);
				}
			}
			try
			{
				sql.execute("delete from MMSTAGRP where StafInfoNo="+member.getStaffInfoNo()+
                            " and StafGrpNo="+groupID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public int getGroupID()
		{
			return groupID;
		}
		
		public StaffMemberList getMembers()
		{
			return getLatestUpdated();
		}
		
		public StaffMemberList getMembers( boolean searchLatest )
		{
			if( !searchLatest )
				return members;
			return getMembers();
		}
	}

}
// EOF
