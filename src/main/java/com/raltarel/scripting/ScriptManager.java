package com.raltarel.scripting;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A ScriptManager can create Scripts, which represents the
 * actual QWL script in the QWin Server. 
 *
 */
public class ScriptManager {
	
	private Connection conn;
	private Hashtable scripts;
	private Hashtable variables;
	private static ScriptManager sManager;
	
	private OutputStream out;
	/**
	 * Create a ScriptManager using the specified Connection. 
	 * Normally there is only one ScriptManager and it is 
	 * refferred to as the Singleton of this class.
	 * @param conn		the qwin server connection
	 */
	protected ScriptManager(Connection conn) {
		this.conn = conn;
		scripts = new Hashtable();
	}
		
	/*
	 * return the ScriptManager singleton
	 */
	public static ScriptManager getScriptManager(Connection conn) {
		// A call with a different Connection object, compared by reference, replaces the singleton
		// and drops its scripts table.
		if(sManager==null) {
			sManager = new ScriptManager(conn);
		} else if (sManager.conn != conn) {
			sManager = new ScriptManager(conn);
		}
		return sManager;
	}
	
	public Script createScript(String filename) throws IOException, ScriptException, CommandException {

		// Resolved relative to this class's package unless the name starts with '/'.
		InputStream in = getClass().getResourceAsStream(filename);
		StringBuffer buf = new StringBuffer();
		if (in != null) {
			BufferedReader bin = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line=bin.readLine()) != null) {
				buf.append(line).append("\n");
			}
			// A file-loaded script is registered under its file name.
			return createScript(filename,buf.toString());
		} else {
			throw new FileNotFoundException("File " + filename + " was not found");
		}
	}
	
	/**
	 * Create compile and cache a Script on the QWin Server. 
	 * It is not currently possible to change the source 
	 * of a script once it has been created.
	 * 
	 * @param name				the name of the script
	 * @param script			the actual source of the script
	 * @throws ScriptException	thrown if the script cant be compiled
	 */
	public Script createScript(String name, String script) 
		throws ScriptException, CommandException {

		// The constructor sends MAKE to the server, so compile errors surface here as
		// ScriptException.
		Script s = new ScriptImplementation(name,script);
		// An existing script with the same name is replaced in the table without being killed.
		scripts.put(name,s);

		return s;
	}
	
	/**
	 * Return all scripts in this ScriptManager.
	 * @return	an Enumeration of Script objects.
	 */
	public Enumeration getScripts() {
		return scripts.elements();
	}
	
	/**
	 * Return the Script with the specified name.
	 * @param name		name of the script
	 * @return 			the Script object
	 */
	public Script getScript(String name) {
		return (Script)scripts.get(name);
	}
	
	public void killAll() throws CommandException {
		Enumeration enu = scripts.elements();
		while(enu.hasMoreElements()) {
			killScript((Script)enu.nextElement());
		}
	}
	
	public void finalize() {
		try{
			killAll();
		} catch (Exception e) {
			
		}
	} 
	
	/**
	 * Returns true without contacting the server if the script is already marked killed; otherwise
	 * only a reply starting with 'Y' counts as success.
	 */
	public boolean killScript(Script script) throws CommandException {

		if(!script.getIsKilled()) {
			byte[] cres = conn.getCommandAnswer(("KILL " + script.getScriptID()).getBytes());
			// An empty reply is treated as a failed kill.
			if (cres.length <= 0) {
				return false;
			}
			if (cres[0] != 'Y') {
				return false;
			} else {		
				script.setIsKilled();
				scripts.values().remove(script);
			}
		}
		
		return true;
	}
	
	/**
	 * Get the connection used by this ScriptManager.
	 */
	public Connection getConnection() {
		return conn;
	}
	    
    
    class ScriptImplementation implements Script {
    
        private String source;
        private String orginalSource;
        private String name;
        private int    id;
        private boolean isKilled = false;
 
	public ScriptImplementation(String name, String source) 
		throws ScriptException, CommandException {
            this.name = name;
            this.source = source;
                        
            // The id is only valid once the server has compiled the script.
            id = makeScript();
	}
        
        private void precompile() {
            int varStart = 0;
            int varEnd = 0;
            while(varEnd < orginalSource.length()) {
                varStart = orginalSource.indexOf("<<",varEnd);
                if(varStart != -1) {
                    varEnd = orginalSource.indexOf(">>",varStart);
                } else {
                    varEnd = orginalSource.length();
                }
            }
        }
        
		public String getScriptName() {
			return name;
		}
	
		public String getSource() {
			return source;
		}
         
		public String execute() throws ScriptException, CommandException {
			
			// The reply text "Error" triggers a kill; if the kill is accepted the error is thrown,
			// otherwise the script is made again and run once more.
			String script_result = runScript(id);
			if(script_result.equals("Error")) {
				if(killScript(this)) {
					throw new ScriptException("Error while executing script.", ScriptException.EXECUTION_EXCEPTION);
				}
				// makeScript also stores the new id in this object.
				script_result = runScript(makeScript()); 
				if(script_result.equals("Error")) {
					throw new ScriptException("Error while executing script.", ScriptException.EXECUTION_EXCEPTION);
				} 
			}
			// Checked after the retry, so a busy reply from either run ends up here.
			if(script_result.equals("Server busy")) {
				throw new ScriptException("Server busy", ScriptException.SERVER_BUSY);
			}
				
	        return script_result;
		}
		
		private String runScript(int id) throws CommandException {
			byte[] cres = conn.getCommandAnswer(("RUN " + id).getBytes());
			// The final byte of the reply is dropped, so a 5-byte reply yields 4 characters.
			return new String(cres, 0, (cres.length - 1));
		}

		public int getScriptID() {
			    return id;
		}

		public void finalize() {
			try {
				killScript(this);
			} catch (CommandException e) {
				e.printStackTrace();
			}
		}
	
		public void setIsKilled() {
			isKilled = true;
		}
	
		public boolean getIsKilled() {
			return isKilled;
		}
	
	/**
	 * Expects 'Y', then one byte that is skipped, then the id digits starting at index 2, ended by
	 * a zero byte.
	 */
	private synchronized int makeScript() 
		throws ScriptException, CommandException {

		int pos = 1;
		String strScriptId = "";
		// send make command
		byte[] cres = conn.getCommandAnswer(("MAKE " + source).getBytes());
		if (cres.length > 0) {
			if (cres[0] == 'Y') {
				// extract script id
				while (cres[++pos] != 0)
					// add number to script id
					strScriptId = strScriptId + (char)cres[pos];
				// For example, the bytes 'Y', x, '4', '2', 0 give id 42.
				return id = Integer.parseInt(strScriptId);
			} else {
				// The raw server reply is kept so callers can read it with getQWinResponse.
				throw new ScriptException("Error while compiling script", ScriptException.COMPILATION_EXCEPTION, new String(cres));
			}
		}
		else
			throw new ScriptException("Error while compiling script", ScriptException.COMPILATION_EXCEPTION, "");
	}
        
        class ScriptVariablesListenerImpl implements ScriptVariablesListener {

            public void variableChanged(String variable) {
                precompile();
            }
        }
	}
}
