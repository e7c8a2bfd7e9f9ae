package com.raltarel.settings;

/**
 * Values are addressed by the same namespace and key pair that PreparedQuery.add takes.
 */
public interface Result {

	/**
	 * Return the String value represented by the key in the 
	 * specified namespace.
	 * @param namespace		the namespace of the key
	 * @param key			the key
	 * @return				the value specified by the namespace 
	 * and key
	 */
	public String getString(String namespace, String key);

	/**
	 * Return the int value represented by the key in the 
	 * specified namespace.
	 * @param namespace		the namespace of the key
	 * @param key			the key
	 * @return				the value specified by the namespace 
	 * and key
	 */
	public int getInt(String namespace, String key); 
	
}
