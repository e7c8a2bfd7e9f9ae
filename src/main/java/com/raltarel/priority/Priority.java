package com.raltarel.priority;

import com.raltarel.connection.CommandException;

import java.util.List;

public interface Priority {
	/**
	 * return the priority level number
	 * 
	 * @return the priority level number
	 */
	public int getPriorityId();

	/**
	 * get the descriptive name of the priority level
	 */
	public String getPriorityName();

	/**
	 * get the complete program for the priority level
	 * 
	 * @return the complete program
	 */
	public String getPriorityProgram() throws CommandException;

	/**
	 * set the complete program for the priority level
	 * 
	 * @param script
	 *            the program script
	 */
	public void setPriorityProgram(String script) throws CommandException;

	/**
	 * get a list of lines representing the program behaviour
	 * 
	 * @return List a list containing Line objects
	 */
	public List getLines() throws CommandException;

	/**
	 * Converts a Line to another line type
	 * 
	 * @param l
	 *            the old line
	 * @param newLineType
	 *            the new line type (see the TYPE constants defined in the Line
	 *            interface)
	 * @return the new Line
	 */
	public Line convertLine(Line l, int newLineType) throws CommandException;

	/**
	 * Creates a new blank line
	 */
	public abstract Line createLine() throws CommandException;

	/**
	 * removes the Line from the priority level
	 */
	public void removeLine(Line l) throws CommandException;

	/**
	 * removes the line at lineNumber from the priority level
	 */
	public void removeLine(int lineNo) throws CommandException;

	/**
	 * stores the line into the level programming
	 */
	public void storeLine(Line l) throws CommandException;

}
