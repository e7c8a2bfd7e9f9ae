package com.raltarel.settings;

/**
 * A SettingsGroup is a group of QWin settings.
 */
public interface SettingsGroup {

	/**
	 * Returns the group number.
	 */
	public int getGroup();
	
	public int[] getMembers();
	
}
