package com.raltarel.settings;

import java.util.Map;
import java.util.TreeMap;

/**
 * The key/value pairs of one INI section, as kept by SettingsCache.
 */
class Namespace {

	private Map values = new TreeMap();

	/**
	 * Returns null when the key is not in this namespace.
	 */
	public String get(String key) {
		return (String)values.get(key);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}
}
