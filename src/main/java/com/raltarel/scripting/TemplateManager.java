/*
 * Loads the remote template.ini file, parses it with a SettingsCache and turns each INI section
 * into a TemplateSection filled with TemplateScripts, and getTemplateSections returns the finished
 * list. Sections come out in the cache's sorted name order.
 */
package com.raltarel.scripting;

import com.raltarel.connection.CommandException;
import com.raltarel.io.FileManager;
import com.raltarel.io.RemoteFile;
import com.raltarel.io.RemoteFileNotFoundException;
import com.raltarel.settings.SettingsCache;
import com.raltarel.settings.SettingsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TemplateManager {
	
	private FileManager fm;
	private List sections = new ArrayList();
	private SettingsCache sc;
	
	public TemplateManager(FileManager fm, SettingsManager sm) 
		throws CommandException, RemoteFileNotFoundException, IOException {
		this.fm = fm;
		RemoteFile file = fm.getFile("template.ini");
		BufferedReader in = new BufferedReader(new InputStreamReader(file.getInputStream()));
		
		StringBuffer buf = new StringBuffer();
		
		String line;
		while((line = in.readLine()) != null) {
			// Lines are rejoined with "\n" so that cacheIniPart can split them again.
			buf.append(line).append("\n");
		}
		
		sc = new SettingsCache();
		sc.cacheIniPart(buf.toString());
		
		in.close();

		Map ns = sc.getNamespaces();
		Set s = ns.keySet();
		Iterator i = s.iterator();
		
		while(i.hasNext()) {
			String sectionName = i.next().toString();
			String sectionDesc = sc.get(sectionName,"SECTION");
			TemplateSection ts = new TemplateSection(sectionName,sectionDesc);
			
			// MAX counts the numbered entries: with MAX=2 the loop reads NAME1, DESCR1 and PROG1,
			// then NAME2, DESCR2 and PROG2. A missing MAX gives null, and parseInt throws
			// NumberFormatException.
			int max = Integer.parseInt(sc.get(sectionName,"MAX"));
			for(int j=1; j <= max; j++) {
				// A missing numbered key leaves a null field rather than failing.
				String prgName = sc.get(sectionName,"NAME"+j);
				String prgDesc = sc.get(sectionName,"DESCR"+j);
				String prgPrg = sc.get(sectionName,"PROG"+j);
				TemplateScript tc = new TemplateScript(prgName,prgDesc,prgPrg);
				ts.addScript(tc);
			}
			
			sections.add(ts);
		}
	}
	
	public List getTemplateSections() {
		return sections;
	}
}
