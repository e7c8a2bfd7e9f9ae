/*
 * Maps Customer objects to rows of the CustInfo table by building SQL text and sending it through
 * an SQLConnection made from the given Connection. Reads go through getCustomerFromDatabase, which
 * runs one fixed SELECT with a caller-supplied suffix. createCustomersFromRecordSet then turns
 * each returned record into a newCustomer by column position. Inserts, updates and deletes build
 * their statements inline, passing each text value through escape inside single quotes. The inner
 * newCustomer class is the only Customer built here, whether fresh from createCustomer or loaded
 * from the database, and each one gets the manager's Connection.
 */
package com.raltarel.customer;

import com.raltarel.appointment.AppointmentManager;
import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.database.DBAnswer;
import com.raltarel.database.DatabaseException;
import com.raltarel.database.SQLConnection;

import java.util.Calendar;
import java.util.Vector;

/**
 * CustomerManager provides method for handling customers
 */
abstract public class CustomerManager {

    /**
     * Handed to every customer this manager creates or loads, and used to build sql.
     */
    private Connection conn;
    /**
     * Runs every statement of this class; built once in the constructor.
     */
    private SQLConnection sql;

    /**
     * CustomerManager
     *
     * @param conn Connection
     */
    protected CustomerManager(Connection conn) {
        this.conn = conn;
        // An empty anonymous subclass of SQLConnection wrapping the same connection.
        sql = new SQLConnection(conn) {
        };
    }

    /**
     * Doubles single quotes so a value can be placed inside an SQL string literal.
     */
    private static String escape(String value) {
        // A null argument comes back as null instead of throwing.
        if (value == null) {
            return null;
        }
        // Doubling is how SQL writes a quote inside a quoted literal, so O'Neil becomes O''Neil
        // and the value stays one literal.
        return value.replace("'", "''");
    }

    /**
     * Deletes a customer
     *
     * @param cust Customer to delete
     * @throws DatabaseException Database connection problem
     * @throws CommandException Connection problem
     */
    public void deleteCustomer(Customer cust) throws DatabaseException,
            CommandException {
        // A customer never saved or loaded keeps the default id 0, so the row is matched by name
        // instead, which removes every CustInfo row with exactly this name.
        if (cust.getCustInfoNo() == 0) {
            sql.execute("DELETE FROM CustInfo where Name='" +
                    escape(cust.getName()) + "'");
        } else {
            sql.execute("DELETE FROM CustInfo where CustInfoNo=" +
                    cust.getCustInfoNo());
        }
    }

    /**
     * Updates the customers. Customer has to exist in database
     *
     * @param cust Customer to update
     * @throws DatabaseException Database connection problem
     * @throws CommandException Connection problem
     */
    public void updateCustomer(Customer cust) throws DatabaseException,
            CommandException {
        // Writes all 21 data columns, everything except CustInfoNo, onto the row with the
        // customer's id, and VipLevel is the only unquoted value. The row must already exist, so a
        // new customer, whose id is still 0, has to go through saveCustomer first.
        sql.execute("UPDATE CustInfo SET " + "Name='" + escape(cust.getName()) + "'," +
                "Address='" + escape(cust.getAddress()) + "'," +
                "ZIPCode='" + escape(cust.getZipCode()) + "'," +
                "Town='" + escape(cust.getTown()) + "'," +
                "PINo='" + escape(cust.getPINo()) + "'," +
                "Phone='" + escape(cust.getPhone()) + "'," +
                "Phone2='" + escape(cust.getPhone2()) + "'," +
                "Regdate='" + escape(cust.getRegdate()) + "'," +
                "Comments='" + escape(cust.getComments()) + "'," +
                "AccountNo='" + escape(cust.getAccountNo()) + "'," +
                "CardNum='" + escape(cust.getCardNum()) + "'," +
                "Title='" + escape(cust.getTitle()) + "'," +
                "Born='" + escape(cust.getBorn()) + "'," +
                "VipLevel=" + cust.getVIPLevel() + "," +
                "Gender='" + escape(cust.getGender()) + "'," +
                "Social='" + escape(cust.getSocial()) + "'," +
                "Family='" + escape(cust.getFamily()) + "'," +
                "Class='" + escape(cust.getCustomerClass()) + "'," +
                "State='" + escape(cust.getState()) + "'," +
                "Country='" + escape(cust.getCountry()) + "'," +
                "Email='" + escape(cust.getEmail()) + "' where custinfono=" +
                cust.getCustInfoNo());
    }

    /**
     * Saves a customer into the dabase.
     *
     * @param customer Customer to save
     * @throws DatabaseException Database connection problem
     * @throws CommandException Connection problem
     */
    public void saveCustomer(Customer customer) throws DatabaseException,
            CommandException {
        // The new id is obtained before the insert and written into the CustInfoNo column, so the
        // row and the object end up sharing it.
        int id = sql.createNewPost("CUSTINFO");

        // Column list and value list must stay in the same order: VipLevel is written as a bare
        // number, every other value as quoted, escaped text.
        DBAnswer ans = sql.execute(
                "INSERT INTO CustInfo (CustInfoNo,Name,Address,ZIPCode,Town," +
                        "PINo,Phone,Phone2,Regdate,Comments,AccountNo,CardNum," +
                        "Title,Born,VipLevel,Gender,Social,Family,Class," +
                        "State,Country,Email) values (" +
                        id + "," +
                        "'" + escape(customer.getName()) + "'," +
                        "'" + escape(customer.getAddress()) + "'," +
                        "'" + escape(customer.getZipCode()) + "'," +
                        "'" + escape(customer.getTown()) + "'," +
                        "'" + escape(customer.getPINo()) + "'," +
                        "'" + escape(customer.getPhone()) + "'," +
                        "'" + escape(customer.getPhone2()) + "'," +
                        "'" + escape(customer.getRegdate()) + "'," +
                        "'" + escape(customer.getComments()) + "'," +
                        "'" + escape(customer.getAccountNo()) + "'," +
                        "'" + escape(customer.getCardNum()) + "'," +
                        "'" + escape(customer.getTitle()) + "'," +
                        "'" + escape(customer.getBorn()) + "'," +
                        customer.getVIPLevel() + "," +
                        "'" + escape(customer.getGender()) + "'," +
                        "'" + escape(customer.getSocial()) + "'," +
                        "'" + escape(customer.getFamily()) + "'," +
                        "'" + escape(customer.getCustomerClass()) + "'," +
                        "'" + escape(customer.getState()) + "'," +
                        "'" + escape(customer.getCountry()) + "'," +
                        "'" + escape(customer.getEmail()) + "')");
        // A failed insert throws and leaves the old id on the object.
        if (!ans.success()) {
            // The -1 code carries no server error number; the server's message is kept in the
            // exception text.
            throw new DatabaseException("Unable to save customer: " + ans.getErrorMSG(), -1);
        }
        // The object takes the new id only after success, so later update or delete calls target
        // the inserted row.
        customer.setCustInfoNo(id);
    }

    /**
     * Returns all customer with specified name.
     *
     * @param name Customer name
     * @return List of customers
     * @throws DatabaseException Database connection problem
     * @throws CommandException Connection problem
     * @throws CustomerException Customer error
     */
    public CustomerList getCustomer(String name) throws DatabaseException,
            CommandException, CustomerException {
        // Matches Name exactly with no wildcards added, and returns an empty list, not null, when
        // no row matches.
        return createCustomersFromRecordSet(getCustomerFromDatabase(
                        "WHERE Name='" + escape(name) + "' "));
    }

    /**
     * Returns a customer with specified id.
     *
     * @param id Customer id
     * @return The customer, or null if none is found
     * @throws DatabaseException Database connection problem
     * @throws CommandException Connection problem
     * @throws CustomerException Customer error
     */
    public Customer getCustomer(int id) throws DatabaseException,
            CommandException, CustomerException {
        // If several rows share the id, only the first record is returned.
        Vector v = createCustomersFromRecordSet(
                getCustomerFromDatabase("WHERE CustInfoNo=" + id));

        if (v.size() > 0) {
            return (Customer) v.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns all customers.
     *
     * @return List of customers
     * @throws DatabaseException Database connection problem
     * @throws CommandException Connection problem
     * @throws CustomerException Customer error
     */
    public CustomerList getAllCustomers() throws DatabaseException,
            CommandException, CustomerException {
        // An empty suffix leaves the SELECT without a WHERE clause, so every row is loaded.
        return createCustomersFromRecordSet(getCustomerFromDatabase(""));
    }

    /**
     * Create a new customer.
     *
     * @return Customer object
     */
    public Customer createCustomer() {
        // A fresh customer has id 0 and a registration time set at construction, and is not stored
        // until saveCustomer is called.
        Customer tC = new newCustomer();

        tC.setConnection(this.conn);
        return tC;
    }

    /**
     * The suffix is appended right after FROM CustInfo, so it must be empty or start with WHERE.
     */
    private DBAnswer getCustomerFromDatabase(String sqlAddString)
            throws DatabaseException, CommandException, CustomerException {
        // The column order here fixes the field indexes read in createCustomersFromRecordSet (Name
        // is 0, VipLevel 14, CustInfoNo 20, Town 21), so adding or moving a column means
        // renumbering there.
        DBAnswer answer = sql.execute(
                "SELECT  Name ,Address,ZIPCode,State,Country,Phone,Phone2,Email,PINo,AccountNo,CardNum,Title,Regdate,Born,VipLevel," +
                        "Gender,Social,Family,Class,Comments,CustInfoNo,Town FROM CustInfo " +
                        sqlAddString);

        // A failed query becomes a CustomerException carrying the server message, so callers never
        // receive an unsuccessful answer.
        if (!answer.success()) {
            throw new CustomerException("Unable to get customer from dataabase: " +
                    answer.getErrorMSG());
        }

        return answer;
    }

    private CustomerList createCustomersFromRecordSet(DBAnswer cust)
            throws DatabaseException {
        CustomerList tCust = new CustomerList();

        // One newCustomer per record; zero records give an empty list.
        for (int i = 0; i < cust.getRecordNum(); i++) {
            Customer tC = new newCustomer();

            // Selects the record that the following getField calls read from, so it must come
            // before them.
            cust.setRecord(i);
            tC.setName(cust.getField(0));
            tC.setAddress(cust.getField(1));
            tC.setZipCode(cust.getField(2));
            tC.setState(cust.getField(3));
            tC.setCountry(cust.getField(4));
            tC.setPhone(cust.getField(5));
            tC.setPhone2(cust.getField(6));
            tC.setEmail(cust.getField(7));
            tC.setPINo(cust.getField(8));
            tC.setAccountNo(cust.getField(9));
            tC.setCardNum(cust.getField(10));
            tC.setTitle(cust.getField(11));
            tC.setRegdate(cust.getField(12));
            tC.setBorn(cust.getField(13));
            // A VipLevel that is empty or not an integer, for example abc, is loaded as 0 instead
            // of failing the whole list.
            try {
                tC.setVIPLevel(Integer.parseInt(cust.getField(14)));
            } catch (NumberFormatException nfe) {
                tC.setVIPLevel(0);
            }

            tC.setGender(cust.getField(15));
            tC.setSocial(cust.getField(16));
            tC.setFamily(cust.getField(17));
            tC.setClass(cust.getField(18));
            tC.setComments(cust.getField(19));
            // Unlike VipLevel there is no fallback here: a non-numeric id throws
            // NumberFormatException out of this method.
            tC.setCustInfoNo(Integer.parseInt(cust.getField(20)));

            tC.setTown(cust.getField(21));

            // Loaded customers get the manager's connection, just like those from createCustomer.
            tC.setConnection(conn);

            tCust.add(tC);
        }

        return tCust;
    }

    /**
     * Default Customer implementation; null strings are stored as empty.
     *
     */
    class newCustomer implements Customer {
        /**
         * Null until setConnection; createCustomer and the loader both set it.
         */
        private Connection conn = null;

        public Connection getConnection() {
            return conn;
        }

        private String Name = "";
        private String Address = "";
        private String Town = "";
        private String ZipCode = "";
        private String State = "";
        private String Country = "";
        private String Phone = "";
        private String Phone2 = "";
        private String Email = "";
        private String PINo = "";
        private String AccountNo = "";
        private String CardNum = "";
        private String Title = "";
        /**
         * Default registration time taken when the object is built, as year-month-day
         * hour:minute:second with no zero padding. Calendar months start at 0, hence the plus one.
         * Loaded customers have it replaced by the stored value.
         */
        private String Regdate = Calendar.getInstance().get(Calendar.YEAR) +
                "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" +
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " " +
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +
                Calendar.getInstance().get(Calendar.MINUTE) + ":" +
                Calendar.getInstance().get(Calendar.SECOND);
        private String Born = "";
        private String Gender = "";
        private String Social = "";
        private String Family = "";
        private String Class = "";
        private String Comments = "";
        /**
         * Stays 0 until set by the loader or by saveCustomer; deleteCustomer reads 0 as not yet
         * saved.
         */
        private int id;
        private int save = 0;
        /**
         * Stored as given, with no range check.
         */
        private int VIPLevel = 0;

        public newCustomer() {
        }

        public void setCustInfoNo(int id) {
            this.id = id;
        }

        /**
         * Every string field starts as an empty string and every string setter maps null to an
         * empty one, so the string getters never return null.
         */
        public void setName(String string) {
            if (string == null) {
                string = "";
            }
            this.Name = string;
        }

        public void setAddress(String string) {
            if (string == null) {
                string = "";
            }
            this.Address = string;
        }

        public void setTown(String string) {
            if (string == null) {
                string = "";
            }
            this.Town = string;
        }

        public void setZipCode(String string) {
            if (string == null) {
                string = "";
            }
            this.ZipCode = string;
        }

        public void setState(String string) {
            if (string == null) {
                string = "";
            }
            this.State = string;
        }

        public void setCountry(String string) {
            if (string == null) {
                string = "";
            }
            this.Country = string;
        }

        public void setPhone(String string) {
            if (string == null) {
                string = "";
            }
            this.Phone = string;
        }

        public void setPhone2(String string) {
            if (string == null) {
                string = "";
            }
            this.Phone2 = string;
        }

        public void setEmail(String string) {
            if (string == null) {
                string = "";
            }
            this.Email = string;
        }

        public void setPINo(String string) {
            if (string == null) {
                string = "";
            }
            this.PINo = string;
        }

        public void setAccountNo(String string) {
            if (string == null) {
                string = "";
            }
            this.AccountNo = string;
        }

        public void setCardNum(String string) {
            if (string == null) {
                string = "";
            }
            this.CardNum = string;
        }

        public void setTitle(String string) {
            if (string == null) {
                string = "";
            }
            this.Title = string;
        }

        /**
         * Overwrites the construction-time default; passing null leaves an empty string, not the
         * default.
         */
        public void setRegdate(String string) {
            if (string == null) {
                string = "";
            }
            this.Regdate = string;
        }

        public void setBorn(String string) {
            if (string == null) {
                string = "";
            }

            Born = string;
        }

        public void setVIPLevel(int i) {
            this.VIPLevel = i;
        }

        public void setGender(String string) {
            if (string == null) {
                string = "";
            }
            this.Gender = string;
        }

        public void setSocial(String string) {
            if (string == null) {
                string = "";
            }
            this.Social = string;
        }

        public void setFamily(String string) {
            if (string == null) {
                string = "";
            }
            this.Family = string;
        }

        public void setClass(String string) {
            if (string == null) {
                string = "";
            }
            this.Class = string;
        }

        public void setComments(String string) {
            if (string == null) {
                string = "";
            }
            this.Comments = string;
        }

        public void setConnection(Connection conn) {
            this.conn = conn;
        }

        /**
         * Each call builds a new anonymous AppointmentManager bound to this customer; no instance
         * is kept.
         */
        public AppointmentManager getAppointmentManager() {
            return new AppointmentManager(this) {
            };
        }

        public String getName() {
            return this.Name;
        }

        public String getAddress() {
            return this.Address;
        }

        public String getTown() {
            return this.Town;
        }

        public String getZipCode() {
            return ZipCode;
        }

        public String getState() {
            return State;
        }

        public String getCountry() {
            return Country;
        }

        public String getPhone() {
            return Phone;
        }

        public String getPhone2() {
            return Phone2;
        }

        public String getEmail() {
            return Email;
        }

        public String getPINo() {
            return PINo;
        }

        public String getAccountNo() {
            return AccountNo;
        }

        public String getCardNum() {
            return CardNum;
        }

        public String getTitle() {
            return Title;
        }

        public String getRegdate() {
            return Regdate;
        }

        public String getBorn() {
            return Born;
        }

        public int getVIPLevel() {
            return VIPLevel;
        }

        public String getGender() {
            return Gender;
        }

        public String getSocial() {
            return Social;
        }

        public String getFamily() {
            return Family;
        }

        /**
         * Returns the value stored by setClass under a different name, since Object already
         * declares a final getClass.
         */
        public String getCustomerClass() {
            return Class;
        }

        public String getComments() {
            return Comments;
        }

        /**
         * Returns 0 for a customer that has been neither saved nor loaded.
         */
        public int getCustInfoNo() {
            return id;
        }

        public void incSave() {
            save++;
        }

        public int getSave() {
            return save;
        }
    }
}
