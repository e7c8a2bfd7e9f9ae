/*
 * Saves, reads, updates and deletes customers on a new server of version S.
 */
package com.raltarel.customer;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;
import com.raltarel.database.DatabaseException;

import org.junit.jupiter.api.Test;

class CustomerManagerTest {

	@Test
	void customers() throws Exception {
		CustomerManager cm = StandIn.start('S').createSession().getQWinFactory().getCustomerManager();
		Customer carl = cm.createCustomer();
		carl.setName("Carl");
		carl.setTown("Lund");
		carl.setVIPLevel(2);
		cm.saveCustomer(carl);
		Customer dora = cm.createCustomer();
		dora.setName("Dora O'Neil");
		cm.saveCustomer(dora);
		// Customer numbers are given out from 1 in save order.
		assertEquals(1, carl.getCustInfoNo());
		assertEquals(2, dora.getCustInfoNo());
		Customer longName = cm.createCustomer();
		longName.setName("x".repeat(300));
		// A 300-character name is refused with DatabaseException and the customer keeps number 0.
		assertThrows(DatabaseException.class, () -> cm.saveCustomer(longName));
		assertEquals(0, longName.getCustInfoNo());

		Customer back = cm.getCustomer(1);
		assertEquals("Carl", back.getName());
		assertEquals("Lund", back.getTown());
		assertEquals(2, back.getVIPLevel());
		// Lookup by name returns a list and must match the saved name with its apostrophe.
		assertEquals(1, cm.getCustomer("Dora O'Neil").size());
		assertEquals(2, cm.getAllCustomers().size());
		// An unused number gives null rather than an exception.
		assertNull(cm.getCustomer(7));

		back.setComments("vip");
		back.setEmail("carl@example.org");
		cm.updateCustomer(back);
		assertEquals("vip", cm.getCustomer(1).getComments());
		assertEquals("carl@example.org", cm.getAllCustomers().getCustomer(0).getEmail());

		cm.deleteCustomer(dora);
		assertEquals(1, cm.getAllCustomers().size());
		Customer nameless = cm.createCustomer();
		nameless.setName("Carl");
		// nameless was never saved and has number 0, yet deleting it removes Carl, so the test
		// expects deletion to match a customer by name.
		cm.deleteCustomer(nameless);
		assertEquals(0, cm.getAllCustomers().size());
	}
}
