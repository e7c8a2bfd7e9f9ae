/*
 * Hands out the manager objects that wrap one Connection. Most getters create their manager on
 * first request, keep it in a field and return that same instance afterwards. Array,
 * ScriptManager, Workstation and AppointmentManager are built anew on every call. Several managers
 * are built on other managers: TemplateManager on the file and settings managers,
 * MatterCodeManager on the settings manager, and the priority manager, array and second
 * workstation manager on a script manager. Each object is created as an anonymous subclass of its
 * type.
 */
package com.raltarel.QwinFactory;

import com.raltarel.appointment.AppointmentList;
import com.raltarel.appointment.AppointmentManager;
import com.raltarel.array.Array;
import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.customer.Customer;
import com.raltarel.customer.CustomerManager;
import com.raltarel.database.SQLConnection;
import com.raltarel.io.FileManager;
import com.raltarel.io.RemoteFileNotFoundException;
import com.raltarel.priority.PriorityLoadException;
import com.raltarel.priority.PriorityManager;
import com.raltarel.queue.QueueManager;
import com.raltarel.schedule.Scheduler;
import com.raltarel.scripting.ScriptException;
import com.raltarel.scripting.ScriptManager;
import com.raltarel.scripting.TemplateManager;
import com.raltarel.settings.SettingsManager;
import com.raltarel.staff.StaffMember;
import com.raltarel.staff.StaffMemberGroup;
import com.raltarel.staff.StaffMemberManager;
import com.raltarel.user.UserManager;
import com.raltarel.workstation.Workstation;
import com.raltarel.workstation.WorkstationManager;
import com.raltarel.workstation.mattercode.MatterCodeManager;

import java.io.IOException;

public class QWinFactory{

    /**
     * The one connection passed to every manager built straight from a connection.
     */
    private Connection connection;
    private Array array = null;
    private QueueManager qman = null;
    private ScriptManager scrman = null;
    private PriorityManager pman = null;
    private StaffMemberManager staffman = null;
    private CustomerManager custman = null;
    private SQLConnection sqlconn = null;
    private WorkstationManager wsMan = null;
    private UserManager um = null;
    private SettingsManager sm = null;
    private FileManager fm = null;
    private  TemplateManager tm = null;
    private Scheduler scheduler = null;
  private MatterCodeManager mcm;
    private com.raltarel.workstation2.WorkstationManager wsMan2;

    public QWinFactory(Connection Conn){
	connection = Conn;
    }


    /**
     * Each call gets a new ScriptManager from getScriptManager, so two arrays never share one.
     */
    public Array getArray(int start, int length) throws IOException, ScriptException, CommandException{
	return new Array(getScriptManager(), start, length);
    }

    public Scheduler getScheduler(){
	if(scheduler == null){
	    // make sure the settings manager exists before the scheduler uses it
	    getSettingsManager();
	    // The override reads the sm field directly rather than calling the getter. It relies on
	    // the call just above having filled it, so the scheduler shares the factory's cached
	    // settings manager.
	    scheduler = new Scheduler(){
		    protected SettingsManager getSettingsManager(){
			return QWinFactory.this.sm;
		    }
		};
	}
	return scheduler;
    }


    public QueueManager getQueueManager() throws CommandException, ScriptException{
	// Created once per factory on first request, then the same instance is returned. The file,
	// staff, customer, SQL, workstation, user and settings getters follow the same pattern.
	if(qman == null){
	    qman = new QueueManager(connection){};
	    return qman;
	}else
	    return qman;
    }

    public Connection getConnection(){
	return connection;
    }

    public TemplateManager getTemplateManager() throws IOException, CommandException, RemoteFileNotFoundException{
	if(tm == null){
	    // Calling the getters here creates the file and settings managers if needed, so the
	    // template manager shares the cached ones.
	    tm = new TemplateManager(getFileManager(), getSettingsManager());
	}
	return tm;
    }

    public FileManager getFileManager(){
	if(fm == null){
	    fm = new FileManager(connection){};
	    return fm;
	}else
	    return fm;
    }


    public StaffMemberManager getStaffMemberManager(){
	if(staffman == null){
	    staffman = new StaffMemberManager(connection){};
	    return staffman;
	}else
	    return staffman;
    }


    public CustomerManager getCustomerManager()	{
	if(custman == null){
	    custman = new CustomerManager(connection){};
	    return custman;
	}else
	    return custman;
    }

    
    public MatterCodeManager getMatterCodeManager(){
      if(mcm==null){
        // Built over the shared settings manager, creating it first if it does not exist yet.
        mcm = new MatterCodeManager(getSettingsManager());
        return mcm;
      }
      else
        return mcm;
    }
  
    public com.raltarel.workstation2.WorkstationManager getWorkstationManager2(){
      if(wsMan2==null){
        // Takes a newly built ScriptManager and keeps it for as long as this cached manager lives.
        wsMan2 = new com.raltarel.workstation2.WorkstationManager(getScriptManager());
      }
      return wsMan2;
    }


    public SQLConnection getSQLConnection(){
	if(sqlconn == null){
	    sqlconn = new SQLConnection(connection){};
	    return sqlconn;
	}else 
	    return sqlconn;
    }

    public AppointmentManager getAppointmentManager(){
	// Appointment managers are never cached. Each overload returns a new manager over its source:
	// a connection, customer, list, staff member or group.
	return new AppointmentManager(connection){};
    }

    public AppointmentManager getAppointmentManager(Customer cust){
	return new AppointmentManager(cust){};
    }

    public AppointmentManager getAppointmentManager(AppointmentList list){
	return new AppointmentManager(list){};
    }

    public AppointmentManager getAppointmentManager(StaffMember staff){
	return new AppointmentManager(staff){};
    }

    public AppointmentManager getAppointmentManager(StaffMemberGroup gr){
	return new AppointmentManager(gr){};
    }


    public Workstation getWorkStation(int i) throws  CommandException, ScriptException{
	// Alias that only delegates to getWorkstation.
	return getWorkstation(i);
    }

    public Workstation getWorkstation(int i) throws ScriptException, CommandException{

	// A new Workstation is built on every call for the given number, so callers do not share
	// instances.
	return new Workstation(i, connection){};

    }

    public WorkstationManager getWorkStationManager(){
	if(wsMan == null){
	    wsMan = new WorkstationManager(connection){};
	    return wsMan;
	}else
	    return wsMan;
    }

    public UserManager getUserManager(){
	if(um == null){
	    um = new UserManager(connection){};
	    return um;
	}else
	    return um;
    }

    public SettingsManager getSettingsManager(){
	if(sm == null){
	    sm = new SettingsManager(connection){};
	    return sm;
	}else
	    return sm;
    }

  public PriorityManager getPriorityManager() throws PriorityLoadException{
    if(pman == null){
      // Cached after the first call, but built over a fresh ScriptManager rather than a shared
      // one.
      pman = new PriorityManager(getScriptManager()){};
    }
    return pman;
  }

    public ScriptManager getScriptManager(){
      // Unlike most getters, this one is not cached: every call returns a new ScriptManager over
      // the connection.
      return new ScriptManager(connection){};
    }


} //QWinFactory
