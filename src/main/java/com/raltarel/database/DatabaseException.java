package com.raltarel.database;

/**
 * Database exception, thrown for errors concerning the database
 * record or column pointers and for statements that cannot be handled.
 */
public class DatabaseException extends Exception {
    protected int err;

    public DatabaseException(String message, int err) {
        super(message);
        // Every throw in this package passes 0 as the code.
        this.err = err;
    }

    public int getErrorCode() {
        return err;
    }
}
