/*
 * Holds one template entry's name, description and program text, read from the NAMEn, DESCRn and
 * PROGn keys.
 */
package com.raltarel.scripting;

public class TemplateScript {

	String name;
	String desc;
	String prg;
	
	public TemplateScript(String name, String desc, String prg) {
		this.name = name;
		this.desc = desc;
		this.prg = prg;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getPrg() {
		return prg;
	}
}
