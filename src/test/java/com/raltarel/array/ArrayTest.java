/*
 * Checks that array values written through one Array view read back as strings through another
 * view that starts at the same index.
 */
package com.raltarel.array;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.QwinFactory.QWinFactory;
import com.raltarel.StandIn;

import org.junit.jupiter.api.Test;

class ArrayTest {

	@Test
	void readAndWriteTheServersArray() throws Exception {
		QWinFactory qf = StandIn.start('S').createSession().getQWinFactory();
		Array a = qf.getArray(10, 3);
		// An index never written reads as an empty string.
		assertEquals("", a.getIndex(11).getValue());
		a.getIndex(10).setValue(42);
		a.getIndex(11).setValue("hi, there");
		assertEquals("42", a.getIndex(10).getValue());
		assertEquals("hi, there", a.getIndex(11).getValue());
		// Index 20 is written through getArray(10, 3) and read through getArray(10, 2), so the
		// second argument does not bound the indexes used.
		a.getIndex(20).setValue(-5);

		Array b = qf.getArray(10, 2);
		assertEquals("42", b.getIndex(10).getValue());
		assertEquals("hi, there", b.getIndex(11).getValue());
		assertEquals("-5", b.getIndex(20).getValue());
		assertEquals(12, b.getIndex(12).getIndex());
	}
}
