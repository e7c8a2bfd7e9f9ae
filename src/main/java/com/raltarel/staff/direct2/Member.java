/*
 * Plain data holder for one staff member: personal, contact, login, printer and work-limit fields,
 * each with a getter and a setter that do no checking. Strings start empty rather than null,
 * numbers start at zero and the id starts at -1. StaffGroup and UserGroup identify members only by
 * getId, so the id decides membership, not object identity.
 */
package com.raltarel.staff.direct2;

import java.util.Date;

/**
 * Represents a staff member.
 */
public class Member
{
	/**
	 * Group membership checks compare this value. Two members both left at -1 match each other in
	 * StaffGroup.isMember and UserGroup.isMember, so set the id before adding a member to a group.
	 */
	private int id = -1;
	private int loginCode = 0;
	private int workWeek2 = 0;
	private int workWeek1 = 0;
	private int workMonth2 = 0;
	private int lockedToButton = 0;
	private int lockedToPriority = 0;
	/**
	 * Reading any of these strings before its setter is called gives an empty string, not null.
	 * The setters accept null and store it unchanged.
	 */
	private String name = "";
	private String address = "";
	private String town = "";
	private String zipCode = "";
	private String phone = "";
	private String email = "";
	private String PINo = "";
	private String comments = "";
	private String buttonName = "";
	private String logonName = "";
	private String printer = "";
	private String pager = "";
	private String officePrinter = "";
	private String password = "";
	/**
	 * Both limits start at zero, and nothing here checks them against the week or month counts.
	 */
	private double workMax2 = 0.00D;
	private double workMax1 = 0.00D;
	private float salary = 0.0F;
	/**
	 * Both start at the epoch instant, zero milliseconds, so an unset value reads as that instant
	 * rather than null.
	 */
	private Date workStart = new Date(0L);
	private Date workEnd = new Date(0L);
	/**
	 * Set when the Member is constructed, so each new instance gets its own registration time
	 * unless setRegDate replaces it.
	 */
	private Date regDate = new Date();
	/**
	 * Held as an int rather than a boolean; this class only stores the value.
	 */
	private int mustChangePassword = 0;
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getMustChangePassword() {
		return mustChangePassword;
	}
	
	public void setMustChangePassword(int mustChangePassword) {
		this.mustChangePassword = mustChangePassword;
	}
	
	public String getOfficePrinter() {
		return officePrinter;
	}
	
	public void setOfficePrinter(String officePrinter) {
		this.officePrinter = officePrinter;
	}
	
	public int getId()
	{
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLoginCode()
	{
		return this.loginCode;
	}

	public void setLoginCode(int loginCode) {
		this.loginCode = loginCode;
	}

	public int getWorkWeek2()
	{
		return this.workWeek2;
	}

	public void setWorkWeek2(int workWeek2) {
		this.workWeek2 = workWeek2;
	}

	public int getWorkWeek1()
	{
		return this.workWeek1;
	}

	public void setWorkWeek1(int workWeek1) {
		this.workWeek1 = workWeek1;
	}

	public int getWorkMonth2()
	{
		return this.workMonth2;
	}

	public void setWorkMonth2(int workMonth2) {
		this.workMonth2 = workMonth2;
	}

	public int getLockedToButton()
	{
		return this.lockedToButton;
	}

	public void setLockedToButton(int lockedToButton) {
		this.lockedToButton = lockedToButton;
	}

	public int getLockedToPriority()
	{
		return this.lockedToPriority;
	}

	public void setLockedToPriority(int lockedToPriority) {
		this.lockedToPriority = lockedToPriority;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTown()
	{
		return this.town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getZipCode()
	{
		return this.zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail()
	{
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPINo()
	{
		return this.PINo;
	}

	public void setPINo(String PINo) {
		this.PINo = PINo;
	}

	public String getComments()
	{
		return this.comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getButtonName()
	{
		return this.buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getLogonName()
	{
		return this.logonName;
	}

	public void setLogonName(String logonName) {
		this.logonName = logonName;
	}

	public String getPrinter()
	{
		return this.printer;
	}

	public void setPrinter(String printer) {
		this.printer = printer;
	}

	public String getPager()
	{
		return this.pager;
	}

	public void setPager(String pager) {
		this.pager = pager;
	}

	public double getWorkMax2()
	{
		return this.workMax2;
	}

	public void setWorkMax2(double workMax2) {
		this.workMax2 = workMax2;
	}

	public double getWorkMax1()
	{
		return this.workMax1;
	}

	public void setWorkMax1(double workMax1) {
		this.workMax1 = workMax1;
	}

	public float getSalary()
	{
		return this.salary;
	}

	public void setSalary(float salary) {
		this.salary = salary;
	}

	/**
	 * Returns the stored Date object itself, so a caller who mutates it changes this member's
	 * value too.
	 */
	public Date getWorkStart()
	{
		return this.workStart;
	}

	/**
	 * Keeps the caller's Date reference rather than a copy.
	 */
	public void setWorkStart(Date workStart) {
		this.workStart = workStart;
	}

	public Date getWorkEnd()
	{
		return this.workEnd;
	}

	public void setWorkEnd(Date workEnd) {
		this.workEnd = workEnd;
	}

	public Date getRegDate()
	{
		return this.regDate;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}
}
