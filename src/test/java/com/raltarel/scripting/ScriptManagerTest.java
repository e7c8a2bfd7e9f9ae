/*
 * Runs scripts through the ScriptManager kept for a connection, covering creation, repeated runs,
 * lookup, killing and both error codes.
 */
package com.raltarel.scripting;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;
import com.raltarel.connection.Connection;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ScriptManagerTest {

	@Test
	void makeRunAndKillScripts() throws Exception {
		Connection c = StandIn.start('S').createSession().getConnection();
		ScriptManager sm = ScriptManager.getScriptManager(c);
		assertSame(sm, ScriptManager.getScriptManager(c));
		// The loop adds B from 1 to 4, so A = 10, and MAX_COUNTERS reads 4 on this server.
		Script sum = sm.createScript("sum", "A = 0\nB = 1\nWHILE(B LE 4)\nBEGIN\nA = A + B\nB = B + 1\nEND\n\"sum=\"A\";\"MAX_COUNTERS");
		assertEquals("sum=10;4", sum.execute());
		// A script can be executed again with the same result.
		assertEquals("sum=10;4", sum.execute());
		Script names = sm.createScript("names", "IF (GROUP_LETTER(2) EQ \"L\") BEGIN GROUP_NAME(2) END ELSE BEGIN \"?\" END");
		assertEquals("Loans", names.execute());
		assertSame(sum, sm.getScript("sum"));
		assertEquals(2, Collections.list(sm.getScripts()).size());

		assertTrue(sm.killScript(sum));
		assertNull(sm.getScript("sum"));
		assertEquals(1, Collections.list(sm.getScripts()).size());
		sm.killAll();
		assertFalse(sm.getScripts().hasMoreElements());
		assertTrue(names.getIsKilled());

		ScriptException bad = assertThrows(ScriptException.class, () -> sm.createScript("bad", "WHILE(1 BEGIN"));
		assertEquals(ScriptException.COMPILATION_EXCEPTION, bad.getErrorCode());
		// An anonymous subclass gives a manager apart from the shared one. The script 1/0 compiles
		// but fails when executed.
		Script failing = new ScriptManager(c) {}.createScript("div", "1/0");
		ScriptException run = assertThrows(ScriptException.class, failing::execute);
		assertEquals(ScriptException.EXECUTION_EXCEPTION, run.getErrorCode());
	}
}
