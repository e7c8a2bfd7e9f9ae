/*
 * Reads the script templates of an S-version server as sections, then runs one template's program
 * through the ScriptManager.
 */
package com.raltarel.scripting;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;

import java.util.List;

import org.junit.jupiter.api.Test;

class TemplateManagerTest {

	@Test
	void scriptTemplatesFromTheServersFile() throws Exception {
		QWinFactory qf = StandIn.start('S').createSession().getQWinFactory();
		List sections = qf.getTemplateManager().getTemplateSections();
		assertEquals(2, sections.size());
		TemplateSection greeting = (TemplateSection)sections.get(0);
		assertEquals("GREETING", greeting.getName());
		assertEquals("Greeting scripts", greeting.getDescription());
		assertEquals(2, greeting.getScripts().size());
		// Scripts keep their order within a section, so index 1 is the second one.
		TemplateScript counters = (TemplateScript)greeting.getScripts().get(1);
		assertEquals("Counters", counters.getName());
		assertEquals("Prints the number of counters", counters.getDesc());
		// The template program compiles as an ordinary script and prints the counter count, which
		// is 4 on this server.
		assertEquals("Counters: 4", qf.getScriptManager().createScript("t", counters.getPrg()).execute());
		assertEquals("QUEUE", ((TemplateSection)sections.get(1)).getName());
	}
}
