/*
 * Returns configuration values from the classpath resource /qwinapi.properties, through one lazily
 * created shared instance. The file is read on the first getProperty call and kept for later
 * lookups.
 */
package com.raltarel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Category;

public class Configuration{

    private static Configuration cfg = null;
    private Properties props;

    private static Category log = Category.getInstance(Configuration.class.getName());

    protected Configuration(){}

    public static Configuration getInstance(){
	if(cfg == null)
	    cfg = new Configuration();
	return cfg;
    }

    public String getProperty(String key){
	if(props == null){
	    props = new Properties();
	    InputStream in = getClass().getResourceAsStream("/qwinapi.properties");
	    // The Properties object is assigned before this check. If the resource is missing or fails
	    // to load, later calls skip loading and logging and look keys up in the empty or partly
	    // loaded set, which gives null for absent keys.
	    if(in == null){
		log.error("Unable to find /qwinapi.properties");
		return null;
	    }else
		try {
		    props.load(in);
		} catch (IOException e) {
		    log.error("Enable to load properties file", e);
		    return null;
		}
	}
	return props.getProperty(key);
    }


}// Configuration
