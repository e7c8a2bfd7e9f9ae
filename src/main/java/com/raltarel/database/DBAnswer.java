package com.raltarel.database;

import java.util.Vector;

/**
 * Holds a result from a query to the SQLConnection.
 */

public abstract class DBAnswer {
    /**
     * Each element is one row string in which every column ends with ",<column token>,".
     */
    private Vector records;
    private int cpos = 0;
    private int errorcode;
    private String errormessage;

    protected DBAnswer(Vector RecordVector) {
        records = RecordVector;
        cpos = 0;
        errorcode = 0;
        errormessage = "Y ";
    }

    protected DBAnswer(int errorcode, String errormessage) {
        this.records = new Vector();
        this.errorcode = errorcode;
        this.errormessage = errormessage;
    }

    /*
     * Returns true or false depending on if the query command was
     * successfully executed.
     */
    public boolean success() {
        // A "N No Records" answer also has code 0, so success() can be true with zero records.
        if (errorcode == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the error-messages associated with the query.
     * If succesfull it starts with a Y, if nothing was found it 
     * starts with N No Records, otherwise it holds the error text.
     */
    public String getErrorMSG() {
        return errormessage;
    }

    /**
     * Returns the number of records in the result.
     */
    public int getRecordNum() {
        return records.size();
    }

    /**
     * Sets the current record to the i:th record (zero indexed).
     */
    public void setRecord(int i) throws DatabaseException {
        if (i >= records.size())
            throw new DatabaseException("Record out of bounds, unable to set record " + i + " of total " + records.size() + ".", 0);
        cpos = i;
    }

    /**
     * Returns the i:th column on the current record. Zero indexed.
     */
    public String getField(int i) throws DatabaseException {
        String record;
        int parsepos, lastparsepos;
        int cpfield = 0;

        // The first record is current as soon as the answer is built. moveNext() only advances
        // from it.
        record = (String) records.elementAt(cpos);
        parsepos = -1;
        lastparsepos = 0;
        while ((parsepos = record.indexOf("," + SQLConnection.endOfColumnToken + ",", parsepos + 1)) != -1) {
            if (cpfield++ == i)
                return record.substring(lastparsepos, parsepos);
            // Skips the separator: the token length plus its two commas, which is 5 for a
            // three-character token.
            lastparsepos = parsepos + SQLConnection.endOfColumnToken.length() + 2;
        }
        throw new DatabaseException("Field out of bounds, unable to get field " + i + " of total " + cpfield + ".", 0);
    }

    /**
     * Moves the current record pointer to the next record.
     * Returns false if no next record is available, true otherwise.
     */
    public boolean moveNext() {
        // cpos never passes the last index here. At the last record the call returns false and
        // leaves cpos as it is.
        if (cpos + 1 >= records.size())
            return false;
        cpos++;
        return true;
    }
}
