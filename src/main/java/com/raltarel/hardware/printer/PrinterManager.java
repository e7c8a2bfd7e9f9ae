/*
 * Reads and writes printer settings stored in the PRINTER section through a SettingsManager. Each
 * method makes one direct call, with no caching, so every value is read from or written to the
 * settings store each time.
 */
package com.raltarel.hardware.printer;

import com.raltarel.connection.CommandException;
import com.raltarel.settings.SettingsManager;

public class PrinterManager {

	private SettingsManager sm;

	public PrinterManager( SettingsManager sm ) {
		this.sm = sm;
	}

	public String[] getPrinters() throws CommandException {
		return sm.getStringList("PRINTER", "NAME", "PRINTER", "MAX");
  }
  
  public int getStartingIdCode() throws CommandException {
    return sm.getNumericSetting("PRINTER", "ID_NO_START");
  }

  public void setStartingIdCode( int startingIdCode ) throws CommandException {
    sm.setNumericSetting("PRINTER", "ID_NO_START", startingIdCode);
  }

  public void setCodePage( int codePage ) throws CommandException {
    sm.setNumericSetting("PRINTER", "CODE_PAGE", codePage);
  }

  public int getCodePage() throws CommandException {
    return sm.getNumericSetting("PRINTER", "CODE_PAGE");
  }

}
