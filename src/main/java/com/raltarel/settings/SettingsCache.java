/*
 * Parses INI-style text into named sections of key/value pairs and answers lookups by section and
 * key; sections sit in a TreeMap, so getNamespaces iterates them sorted by name.
 */
package com.raltarel.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

public class SettingsCache {
	
	private Map namespaces;

	public SettingsCache() {
		namespaces = new TreeMap();
	}

    // get the value stored for the settings with the specified
    // namespace. 
    public String get(String namespace, String key) {
    	// An unknown section yields null.
    	Namespace ns = (Namespace)namespaces.get(namespace);
    	if(ns != null) {
    		return ns.get(key);
    	}
    	return null;
    }
        
	public void cacheIniPart(String part) {
		BufferedReader r = new BufferedReader(new StringReader(part));

		String line = "";
		int eqpos;
		
		String ns = null;
		try{
			while((line = r.readLine())!=null) {
				if(line.length() > 0) {
					if(line.charAt(0) == '[') {
						int eol = line.indexOf(']');
						// A header like "[Main]" sets the current section to "Main" for the lines
						// that follow.
						ns = line.substring(1,eol);
						continue;
					}
	
					// Pairs before the first header are dropped.
					if(ns != null) {
						eqpos  = line.indexOf('=');
						if(eqpos != -1) {
							// The line is split at the first '=', so "A = b=c" gives key "A" and
							// value "b=c".
							String key = line.substring(0,eqpos).trim();
							String value = line.substring(eqpos+1).trim();
							put(ns,key,value);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Map getNamespaces() {
		return namespaces;
	}
	
	public void put(String namespace, String key, String value) {
		Namespace ns;
		if(!namespaces.containsKey(namespace)) {
			namespaces.put(namespace, (ns = new Namespace()));
		} else {
			ns = (Namespace)namespaces.get(namespace);
		}
		ns.put(key, value);
	}
}
