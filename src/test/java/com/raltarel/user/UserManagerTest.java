/*
 * Checks the users from the 'S' configuration: there must be three, and the second must have login
 * code 1234.
 */
package com.raltarel.user;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;

import org.junit.jupiter.api.Test;

class UserManagerTest {

	@Test
	void configuredLogins() throws Exception {
		User[] users = StandIn.start('S').createSession().getQWinFactory().getUserManager().getUsers();
		assertEquals(3, users.length);
		assertEquals("Bob", users[1].getLoginName());
		assertEquals(1234, users[1].getLoginCode());
	}
}
