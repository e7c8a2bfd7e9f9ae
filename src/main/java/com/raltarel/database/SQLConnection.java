/*
 * Runs SQL text through a command connection and turns the reply into a DBAnswer. Before sending,
 * execute rewrites each SELECT so every column is followed by a column token and each row ends
 * with a row token. The reply is checked for a Y, N No Records, error or short N answer, with
 * short N answers retried. The rows are then split on the row token, and DBAnswer later splits
 * each row on the column token. createNewPost uses this twice, once to increment and once to read
 * a counter.
 */
package com.raltarel.database;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;

import java.util.Vector;

/**
 * Executes SQL commands (queries) and returns the result.
 */
public abstract class SQLConnection {
    /**
     * Supplies the raw answer bytes for every command sent by execute.
     */
    Connection conn;
    /**
     * Both tokens are shared with DBAnswer, which splits rows on the column token, so changing
     * either one breaks parsing.
     */
    public static final String endOfColumnToken = "y6H";
    public static final String endOfRowToken = "1Q9";

    /** Create a new post in the table specified.
     * Increases the LastID counter of the table in PARAMS
     * and returns the new value.
     */

    public int createNewPost(String tableName)
            throws DatabaseException, CommandException {
        // Statements without SELECT pass through addCustomSeparator unchanged, so the update is
        // sent as written. It must run before the SELECT so the value read back is the incremented
        // one.
        execute("UPDATE PARAMS SET LastID=LastID+1 where tableName='" + quote(tableName) + "'");
        DBAnswer ans = execute("SELECT LastID FROM Params where tableName='" + quote(tableName) + "'");

        // No row means PARAMS has no entry for this table. Integer.valueOf throws
        // NumberFormatException if the field is not numeric.
        if (ans.getRecordNum() > 0)
            return Integer.valueOf(ans.getField(0));
        else
            throw new DatabaseException("Unable to add post to " + tableName + ". Make sure table exists and is not " +
                    "opened exclusive by other user.", 0);
    }

    /** Escapes single quotes for use inside an SQL string literal. */
    private static String quote(String value) {
        // For example, O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    protected SQLConnection(Connection conn) {
        this.conn = conn;
    }

    /** Inserts the column separator after each selected column and a row terminator before FROM. */
    private String addCustomSeparator(String sql, String t, String eolt) throws DatabaseException {
        // Matching is case-sensitive and finds the first occurrence, so a lowercase select is left
        // untouched.
        int beginPos = sql.indexOf("SELECT");

        if (beginPos == -1) return sql;
        int endPos = sql.indexOf("FROM");
        if (endPos == -1) throw new DatabaseException("Unable to find keyword 'FROM' in SQL statement '" + sql + "'", 0);

        // Example with column token T and row token E: "SELECT a,b FROM X" becomes "SELECT a,'T',b
        // ,'T' , 'E' FROM X", so each column is followed by a T column and the row ends with an E
        // column.
        String newSql = sql.substring(0, beginPos);
        for (int i = beginPos; i < endPos; i++)
            if (sql.charAt(i) == ',')
                newSql += ",'" + t + "'" + sql.charAt(i);
            else
                newSql += sql.charAt(i);

        newSql += ",'" + t + "' , '" + eolt + "' ";
        newSql += sql.substring(endPos);
        return newSql;
    }

    /** Executes a query or update command and returns a DBAnswer object.
    */
    public DBAnswer execute(String upsql) throws DatabaseException, CommandException {
        String sql = addCustomSeparator(upsql, endOfColumnToken, endOfRowToken);
        String parsestr = "";
        int startPos, lastToken, semiPos, tryTimes = 0;
        Vector records = new Vector();
        records.removeAllElements();

        boolean isNetwork = false;
        com.raltarel.network.Connection c = null;
        if (conn instanceof com.raltarel.network.Connection) {
            isNetwork = true;
            c = (com.raltarel.network.Connection) conn;
        }
        // Sends the first attempt with large fixed parameters; the retries below use smaller ones.
        parsestr = new String(conn.getCommandAnswer(("SQL EXE_DIRECT 8000000 8000000 " + sql).getBytes()));
        if (isNetwork) c = (com.raltarel.network.Connection) conn;
        // Drops any text after the last semicolon, which ends the final row.
        semiPos = parsestr.lastIndexOf(';');
        if ((semiPos > 0) && (semiPos < parsestr.length()))
            parsestr = parsestr.substring(0, semiPos + 1);

        // An answer starting with Y is data, and the text after its two-character prefix is parsed
        // below.
        while ((parsestr.charAt(0) != 'Y')) {
            // An empty result is reported with error code 0, so success() is true and
            // getRecordNum() is 0.
            if (parsestr.startsWith("N No Records"))
                return new DBAnswer(0, parsestr) {
                };
            // Any answer other than a short one starting with "N " is an error. The two-character
            // prefix and the final character are removed to form the message, and the error code
            // is 1.
            if ((!parsestr.startsWith("N ")) || (parsestr.length() >= 5))
                return new DBAnswer(1, parsestr.substring(2, parsestr.length() - 1)) {
                };

            // After eight retries the raw answer is returned with error code 2.
            if (tryTimes >= 8)
                return new DBAnswer(2, parsestr) {
                };

            // Each retry lowers the first parameter by 4096, from 32767 down to 4095 on the eighth
            // try.
            parsestr = new String(conn.getCommandAnswer(("SQL EXE_DIRECT " + (32767 - (tryTimes * 4096)) + " 400 " + sql).getBytes()));
            tryTimes++;
        }

        parsestr = parsestr.substring(2);
        startPos = 0;
        lastToken = 0;
        // Each row ends with the row-token pattern, and the search starts one past the previous
        // end.
        while ((startPos = parsestr.indexOf("," + SQLConnection.endOfRowToken + ",;", lastToken + 1)) != -1) {
            // The appended comma completes the ",token," pattern that DBAnswer.getField uses to
            // find the last column.
            records.addElement(parsestr.substring(lastToken, startPos) + ",");
            lastToken = startPos + ("," + SQLConnection.endOfRowToken + ",;").length();
        }
        return new DBAnswer(records) {
        };

    }

}
