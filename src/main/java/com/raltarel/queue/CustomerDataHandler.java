/*
 * Callback contract with four events for receiving customer records as parameter name and value
 * pairs.
 */
package com.raltarel.queue;

public interface CustomerDataHandler {
	
	public void customerInfoStart();
	
	public void customerData(String paramName,String paramValue);
	
	public void customerInfoEnd();
	
	public void endOfList();
}
