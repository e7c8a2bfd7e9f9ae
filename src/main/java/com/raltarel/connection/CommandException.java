package com.raltarel.connection;

/**
 * Exception for command packets.
 *
 */
public class CommandException extends java.lang.Exception {
    /**
     * TIMEOUT_EXCEPTION is fired if no answer from server
     * within a time out given (probelm sending)
     */
    public static final int TIMEOUT_EXCEPTION = 0;
    /**
     * SEND_EXCEPTION is a general send exception
     */
    public static final int SEND_EXCEPTION = 1;
    /**
     * RECEIVE_EXCEPTION is a general receive exception
     */
    public static final int RECEIVE_EXCEPTION = 2;

    /**
     * License not valid for this server.
     */
    public static final int LICENSE_NOT_VALID = 3;

    /** Error code */
    protected int err;



    /**
     * Create
     *
     * @param msg Message
     * @param err Error code
     */
    public CommandException(String msg, int err) {
        super(msg);
        // Meant to hold one of the constants above, but the constructor accepts any int without
        // checking it.
        this.err = err;
    }

    /**
     * Returns the error code.
     *
     * @return The error code.
     */
    public int getErrorCode() {
        // Compare with TIMEOUT_EXCEPTION, SEND_EXCEPTION, RECEIVE_EXCEPTION or LICENSE_NOT_VALID.
        return err;
    }

}
