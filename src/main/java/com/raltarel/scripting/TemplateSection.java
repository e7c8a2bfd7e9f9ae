/*
 * Groups the TemplateScripts of one template.ini section with its name and SECTION description;
 * getScripts returns the internal list itself, so callers' changes affect it.
 */
package com.raltarel.scripting;

import java.util.ArrayList;
import java.util.List;

public class TemplateSection {
	
	private String name;
	private String description;
	private ArrayList scripts;
	
	public TemplateSection(String name, String description) {
		this.name = name;
		this.description = description;
		this.scripts = new ArrayList();
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void addScript(TemplateScript script) {
		scripts.add(script);
	}
	
	public List getScripts() {
		return scripts;
	}
}
