/*
 * Describes a customer record as string fields plus an int VIP level and an int id (CustInfoNo),
 * together with a Connection and access to an AppointmentManager. CustomerManager writes these
 * fields to, and fills them from, the columns of the CustInfo table. Its newCustomer
 * implementation stores null strings as empty ones.
 */
package com.raltarel.customer;

import com.raltarel.appointment.AppointmentManager;
import com.raltarel.connection.Connection;

public interface Customer {
    /**
     * CustomerManager sets this from the loaded row or after a successful insert, and
     * deleteCustomer treats 0 as not yet saved.
     */
    public void setCustInfoNo(int tr);

    public void setName(String string);

    public void setAddress(String string);

    public void setTown(String string);

    public void setZipCode(String string);

    public void setState(String string);

    public void setCountry(String string);

    public void setPhone(String string);

    public void setPhone2(String string);

    public void setEmail(String string);

    public void setPINo(String string);

    public void setAccountNo(String string);

    public void setCardNum(String string);

    public void setTitle(String string);

    public void setRegdate(String string);

    public void setBorn(String string);

    public void setVIPLevel(int i);

    public void setGender(String string);

    public void setSocial(String string);

    public void setFamily(String string);

    /**
     * Paired with getCustomerClass rather than a getClass getter, because Object.getClass is final
     * and cannot be redeclared.
     */
    public void setClass(String string);

    public void setComments(String string);

    public void setConnection(Connection conn);

    public String getName();

    public String getAddress();

    public String getTown();

    public String getZipCode();

    public String getState();

    public String getCountry();

    public String getPhone();

    public String getPhone2();

    public String getEmail();

    public String getPINo();

    public String getAccountNo();

    public String getCardNum();

    public String getTitle();

    public String getRegdate();

    public String getBorn();

    public int getVIPLevel();

    public String getGender();

    public String getSocial();

    public String getFamily();

    public String getCustomerClass();

    public String getComments();

    public int getCustInfoNo();

    public Connection getConnection();

    /**
     * In newCustomer a new AppointmentManager is built for this customer on every call.
     */
    public AppointmentManager getAppointmentManager();
}
