package com.raltarel.workstation.mattercode;

import com.raltarel.connection.CommandException;

/**
 * A matter code entry: name, an id kept unique by save, a time, and a line position fixed at
 * creation.
 */
public interface Matter {

	/**
	 * @param name
	 *            the name to set
	 */
	void setName(String name) throws CommandException;

	/**
	 * @param id
	 *            the id to set
	 */
	void setId(int id) throws CommandException;

	/**
	 * @return the name
	 */
	String getName();

	/**
	 * @return the id
	 */
	int getId();

	/**
	 * @return the position of the matter in the settings list
	 */
	int getLineId();

	/**
	 * @param time
	 *            the time to set
	 */
	void setTime(int time);

	/**
	 * @return the time
	 */
	int getTime();
}
