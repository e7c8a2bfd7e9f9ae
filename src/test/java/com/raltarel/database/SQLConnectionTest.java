/*
 * Runs raw SQL on a new server and checks the record counter, row reading, quoting and error
 * reporting.
 */
package com.raltarel.database;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;

import org.junit.jupiter.api.Test;

class SQLConnectionTest {

	@Test
	void runSqlOnTheServer() throws Exception {
		SQLConnection sql = StandIn.start('S').createSession().getQWinFactory().getSQLConnection();
		// createNewPost gives 1 and then 2 for CUSTINFO.
		assertEquals(1, sql.createNewPost("CUSTINFO"));
		assertEquals(2, sql.createNewPost("CUSTINFO"));
		assertTrue(sql.execute("INSERT INTO CustInfo (CustInfoNo, Name, Town, VipLevel) VALUES (1, 'Ann', 'Lund', 2)").success());
		// The doubled quote is SQL escaping; the row reads back as O'Hara.
		assertTrue(sql.execute("INSERT INTO CustInfo (CustInfoNo, Name, VipLevel) VALUES (2, 'O''Hara', 0)").success());

		DBAnswer rows = sql.execute("SELECT CustInfoNo, Name, Town FROM CUSTINFO ORDER BY CustInfoNo");
		assertTrue(rows.success());
		assertEquals(2, rows.getRecordNum());
		// getField reads the current row by column position, and moveNext steps to the next row.
		assertEquals("1", rows.getField(0));
		assertEquals("Lund", rows.getField(2));
		assertTrue(rows.moveNext());
		assertEquals("O'Hara", rows.getField(1));
		// A column left out of the insert reads back as an empty string.
		assertEquals("", rows.getField(2));

		assertEquals(0, sql.execute("SELECT Name FROM CustInfo WHERE Name='nobody'").getRecordNum());
		// 'ann' finds Ann, so the comparison ignores case.
		assertEquals(1, sql.execute("SELECT Name FROM CustInfo WHERE Name='ann'").getRecordNum());
		DBAnswer bad = sql.execute("SELECT Nope FROM CustInfo");
		assertFalse(bad.success());
		assertTrue(bad.getErrorMSG().contains("NOPE"));
		assertThrows(DatabaseException.class, () -> sql.createNewPost("NOSUCH"));
		// A bad column gives an answer with success false, whereas an unknown table in
		// createNewPost and a SELECT without FROM throw DatabaseException.
		assertThrows(DatabaseException.class, () -> sql.execute("SELECT 1"));
	}
}
