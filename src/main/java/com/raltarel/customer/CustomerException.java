package com.raltarel.customer;

/**
 * CustomerException is used when a customer i not able to create,
 * delete or update.
 *
 */
public class CustomerException extends Exception {
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    protected int err;

    /**
     * Creates a customer exception
     *
     * @param msg customer error message
     */
    public CustomerException(String msg) {
        super(msg);
    }

    /**
     * Creates a customer exception
     *
     * @param msg customer error message
     * @param err customer error code
     */
    public CustomerException(String msg, int err) {
        super(msg);
        this.err = err;
    }

    /**
     * Returns the customer error code
     *
     * @return customer error code
     */
    public int getErrorCode() {
        // Returns 0 when no code was given.
        return this.err;
    }
}
