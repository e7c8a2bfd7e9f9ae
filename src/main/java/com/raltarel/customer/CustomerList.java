package com.raltarel.customer;

import java.util.Vector;

/**
 * CustomerList is a vector of customers.
 *
 */
public class CustomerList extends Vector {

    public CustomerList() {
    }

    /**
     * Returns the customer specified by the index.
     *
     * @param index
     * @return the specified customer.
     */
    public Customer getCustomer(int index) {
        // Indexes past the end return null instead of throwing, but negative indexes still make
        // Vector throw.
        if (index >= this.size()) {
            return null;
        }

        return (Customer) this.get(index);
    }
}
