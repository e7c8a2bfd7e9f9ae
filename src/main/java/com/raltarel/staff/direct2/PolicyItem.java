/*
 * Holds one policy item's name, parent, description and on/off flag, plus a list of child items
 * that addChild appends to and setChildren replaces.
 */
package com.raltarel.staff.direct2;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a policy (a POLICYITEM row) with its on/off state and its child items.
 */
public class PolicyItem
{
	private String name;
	/**
	 * The parent is kept as a plain string, not as a reference to another PolicyItem.
	 */
	private String parent;
	private String description;
	/**
	 * Stays false until setEnabled is called.
	 */
	private boolean enabled;
	private List children = new ArrayList();

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParent() {
		return this.parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addChild(PolicyItem child) {
		this.children.add(child);
	}

	/**
	 * Returns the live list, so changes made through it and through addChild show in both; after
	 * setChildren, addChild appends to the list that was passed in.
	 */
	public List getChildren() {
		return this.children;
	}

	public void setChildren(List children) {
		this.children = children;
	}
}
