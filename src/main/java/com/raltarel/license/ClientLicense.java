/*
 * Holds one client license: the account string, the slot it was opened on, and the time of its
 * last successful check. Two licenses are equal when their account strings are equal.
 */
package com.raltarel.license;

public class ClientLicense {

    protected int slotNr;
    String account;
    long lastValid;
    
    public ClientLicense() {
    }
    
    public void setSlotNr(int slotnr){
	this.slotNr = slotnr;
    }
    
    public void setAccount(String account){
	this.account = account;
    }
    
    public int getSlot(){
	return this.slotNr;
    }
    
    public String getAccount(){
	return this.account;
    }
    
    /**
     * Compares only the account strings, not the slot or timestamp; a null argument throws
     * NullPointerException.
     */
    public boolean equals(Object o){
	if(o.getClass().isInstance(this)){
	    ClientLicense lic = (ClientLicense)o;
	    if(lic.getAccount().equals(getAccount()))
		return true;
	}
	return false;
    }
    
    public long getLastValid(){
	return lastValid;
    }
    
    /**
     * Stamps the current time, which LicenseHandler.isValid compares against a two-minute limit.
     */
    public void tick(){
	lastValid = System.currentTimeMillis();
    }

}
