/*
 * Tests the parts of settings handling that need no server: folding group members into an entry
 * string, and parsing ini text into SettingsCache.
 */
package com.raltarel.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SettingsLocalTest {

	@Test
	void groupEntryFoldsRunsOfMembers() {
		// Members are sorted first (1,2,3,4,7,9), then runs become ranges, 1-4, 7 and 9, each
		// followed by =group and a comma.
		assertEquals("1-4=1,7=1,9=1,", SettingsManager.toString(1, new int[] {9, 2, 1, 7, 3, 4}));
		assertEquals("5=2,", SettingsManager.toString(2, new int[] {5}));
		// No members give an empty string.
		assertEquals("", SettingsManager.toString(3, new int[0]));
	}

	@Test
	void mainPrintsAGroupEntry() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			SettingsManager.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1-4=1,7=1,9=1,", buf.toString().trim());
	}

	@Test
	void cacheParsesIniSections() {
		SettingsCache cache = new SettingsCache();
		// Lines before the first section are dropped, keys and values are trimmed, and lines
		// without = are skipped. Only the first = splits a line, so EXPR is a=b.
		cache.cacheIniPart("ignored=1\r\n[MATTER]\r\nMAX = 2\r\nNAME1=Loan\r\nnoequals\r\nEXPR=a=b\r\n\r\n[LOGIN]\r\nMAX=3\r\n");
		assertEquals("2", cache.get("MATTER", "MAX"));
		assertEquals("Loan", cache.get("MATTER", "NAME1"));
		assertEquals("a=b", cache.get("MATTER", "EXPR"));
		assertEquals("3", cache.get("LOGIN", "MAX"));
		assertNull(cache.get("MATTER", "ignored"));
		assertNull(cache.get("MATTER", "NAME2"));
		assertNull(cache.get("NONE", "MAX"));
		// A second part, with plain newlines, merges into the cache: MAX is replaced and NAME1 is
		// kept.
		cache.cacheIniPart("[MATTER]\nMAX=4\n");
		assertEquals("4", cache.get("MATTER", "MAX"));
		assertEquals("Loan", cache.get("MATTER", "NAME1"));
	}
}
