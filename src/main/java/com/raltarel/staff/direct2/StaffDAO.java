/*
 * Stores and loads staff members, staff groups, user groups, their link tables, their access rows
 * and their policy settings over JDBC, using a DataSource found through JNDI. Each public method
 * gets its own connection from getConnection, runs its statements and closes everything in a
 * finally block. Loaders that build a whole object, such as getUserGroup and getStaffGroup, close
 * their first connection and then call other methods that open connections of their own, so one
 * load can use several connections in turn. An id of -1 marks an object that has not been saved;
 * save gives it a new id from createNewId's PARAMS counter. Link and access rows are saved by
 * deleting a group's rows and inserting the current ones again. Search methods check the column
 * name with checkColumn before putting it into the SQL text.
 */
package com.raltarel.staff.direct2;

import com.raltarel.Configuration;
import com.raltarel.staff.StaffException;
import com.raltarel.web.staff.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class StaffDAO {
    /**
     * Context type under which user-group policy items and values are stored; getUserGroup and the
     * getUserGroups methods pass it to getPolicy, with the group id converted to a string as the
     * context value.
     */
    public static final String POLICY_TYPE_USER_GROUP = "USERGRP";
    public static final String POLICY_TYPE_LOGIN = "USERGRP";
    /**
     * Looked up once and then cached; every method reaches the database only through
     * getConnection, which fills this field on first use.
     */
    protected DataSource ds;

    /**
     * Returns a new connection from the cached DataSource, looking the DataSource up under the
     * "database.jndiPath" property if it is not cached yet. Every failure, whether in the lookup
     * or in getting the connection, ends with a null return rather than an exception.
     */
    protected Connection getConnection() {
        // The lookup runs only while ds is still null, so a failed lookup is tried again on the
        // next call, and after one success it is never repeated.
        if (ds == null) {
            try {
                String jndi = Configuration.getInstance()
                    .getProperty("database.jndiPath");
                Context initCtx = new InitialContext();

                ds = (DataSource)initCtx.lookup(jndi);
            } catch (Exception e) {
            }
        }

        // If the lookup failed, ds is still null and ds.getConnection() throws
        // NullPointerException; that is caught here like an SQLException, so the caller gets null
        // in both cases.
        try {
            return ds.getConnection();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws SQLException unless the table has a column whose name matches field, ignoring case.
     * The search methods call it before pasting field into query text, so only real column names
     * reach the SQL.
     */
    private void checkColumn(Connection conn, String table, String field)
        throws SQLException {
        Statement st = conn.createStatement();

        try {
            // The condition 1=0 matches no rows, but the result metadata still lists every column,
            // so the column names are read without fetching any data.
            ResultSet r = st.executeQuery("SELECT * FROM " + table +
                    " WHERE 1=0");
            ResultSetMetaData md = r.getMetaData();

            // JDBC numbers result columns from 1, so the loop runs from 1 to getColumnCount()
            // inclusive.
            for (int c = 1; c <= md.getColumnCount(); c++) {
                // The match ignores case, so a field of "name" is accepted for a NAME column. A
                // null field never matches, and the method ends with the exception.
                if (md.getColumnName(c).equalsIgnoreCase(field)) {
                    r.close();

                    return;
                }
            }

            r.close();
        } finally {
            st.close();
        }

        // Reached only when no column matched. By this point the finally block has already closed
        // the statement, so the exception leaves no open statement behind.
        throw new SQLException("Unknown column: " + field);
    }

    /**
     * Inserts one POLICY row as given, without checking for an existing row for the same context
     * and item. setPolicyItemValue is the method that updates a row in place when one exists.
     */
    public void addPolicy(String contextValue, String contextType,
        String policyItem, String policyValue) throws SQLException {
        Connection conn = null;
        PreparedStatement stmnt = null;

        try {
            conn = getConnection();
            stmnt = conn.prepareStatement(
                    "INSERT INTO POLICY (contextValue, contextType, policyItem, policyValue) VALUES (?, ?, ?, ?)");
            stmnt.setString(1, contextValue);
            stmnt.setString(2, contextType);
            stmnt.setString(3, policyItem);
            stmnt.setString(4, policyValue);

            stmnt.execute();
        } finally {
            // Failures while closing are only printed, so they cannot hide an exception thrown in
            // the try block.
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a POLICYITEM row. getAllPolicyItems reads these rows by ContextType, and getPolicy
     * treats a Parent of "0" as a top-level group; any other Parent must equal the Name of a
     * top-level item for the item to appear as its child.
     */
    public void addPolicyItem(String name, String contextType, String parent,
        String control, String description) throws SQLException {
        Connection conn = null;
        PreparedStatement stmnt = null;

        try {
            conn = getConnection();
            stmnt = conn.prepareStatement(
                    "INSERT INTO POLICYITEM (Name, ContextType, Parent, Control, Description) VALUES (?, ?, ?, ?, ?)");

            stmnt.setString(1, name);
            stmnt.setString(2, contextType);
            stmnt.setString(3, parent);
            stmnt.setString(4, control);
            stmnt.setString(5, description);

            stmnt.execute();
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks a login code from 1 to 9999 that no STAFINFO row uses yet. It starts at a random value
     * and steps upward, wrapping around, until it finds a free code.
     */
    public int createUniqueLoginCode() throws SQLException {
        Connection conn = null;
        Statement stmnt = null;
        ResultSet rs = null;

        try {
            conn = getConnection();
            stmnt = conn.createStatement();
            // All codes in use are read into memory at once, and each candidate is then checked
            // against that list instead of querying again.
            rs = stmnt.executeQuery("SELECT Code FROM STAFINFO");

            List usedloginCodesList = new ArrayList();

            while (rs.next()) {
                usedloginCodesList.add(new Integer(rs.getInt(1)));
            }

            // Math.random() gives a value in [0, 1), so the product lies in [0, 9998), the cast
            // gives 0 to 9997, and adding 1 gives a start from 1 to 9998. For example, 0.5 gives
            // 4999 + 1 = 5000.
            int code = ((int)(Math.random() * 9998) + 1);
            boolean codeIsUnique = false;
            int numberOfTries = 0;

            // Steps forward from the start one value at a time. If 9998 and 9999 are both used, a
            // start of 9998 moves to 9999 and then wraps to 1, which is returned when it is free.
            while (!codeIsUnique && (numberOfTries < 9999)) {
                if (!usedloginCodesList.contains(new Integer(code))) {
                    codeIsUnique = true;
                } else {
                    if (code == 9999) {
                        code = 1;
                    } else {
                        code++;
                    }

                    // Only collisions count as tries. When every value from 1 to 9999 is in use,
                    // the loop stops after 9999 steps and returns the last candidate, which is one
                    // already in use.
                    numberOfTries++;
                }
            }

            return code;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts a member with id -1 and then gives it its new id, or else updates the row with the
     * member's id. Before either, it throws StaffException when a different STAFINFO row already
     * has the same trimmed login name.
     */
    public void save(Member member) throws StaffException, SQLException {
        // Check so we don't add a duplicate login name.
        Connection sqlConn = null;
        PreparedStatement stmnt = null;
        ResultSet rset = null;

        try {
            sqlConn = getConnection();

            // The duplicate check runs only for a non-blank login name. A null or all-space name
            // skips it, but the insert and update below still call trim() on getLogonName(), so
            // that value must not be null.
            String loginName = member.getLogonName();

            if ((loginName != null) && ((loginName = loginName.trim()) != null) &&
                    (loginName.length() != 0)) {
                stmnt = sqlConn.prepareStatement(
                        "SELECT * FROM STAFINFO WHERE LOGONNAME=?");
                stmnt.setString(1, loginName);

                rset = stmnt.executeQuery();

                // A matching row with this member's own id is the member's own record and is
                // allowed, which lets an existing member be saved again without changing the name.
                // A match with any other id aborts the save before anything is written.
                while (rset.next()) {
                    if (rset.getInt("STAFINFONO") != member.getId()) {
                        throw new StaffException(
                            "Login name exists for another user");
                    }
                }

                // Both are closed here because stmnt is assigned again below; the finally block
                // closes only the last statement held in stmnt.
                rset.close();
                stmnt.close();
            }

            // An id of -1 means the member has no row yet. createNewId gives the new id on a
            // connection of its own, and the PARAMS counter keeps going up even if the insert that
            // follows fails.
            if (member.getId() == -1) {
                //if we have a new member
                int id = createNewId("STAFINFO");
                stmnt = sqlConn.prepareStatement(
                        "INSERT INTO STAFINFO (STAFINFONO, NAME,      ADDRESS,   ZIPCODE,  TOWN,      PINO,      PHONE,      REGDATE,  COMMENTS,   SALARY,    WORKSTART, WORKEND,  WORKMAX1,  WORKWEEK1, WORKMAX2,   WORKWEEK2, WORKMONTH2, BUTTONNAME, LOGONNAME, OFFICEPRN, PAGER, EMAIL,LOGINID,ChangePsw, CODE, PRIORITY,LockToButton)  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
                // The placeholder numbers follow the column list in the INSERT text, so adding or
                // moving a column means renumbering every setter after it.
                stmnt.setInt(1, id);
                stmnt.setString(2, member.getName().trim());
                stmnt.setString(3, member.getAddress());
                stmnt.setString(4, member.getZipCode());
                stmnt.setString(5, member.getTown());
                stmnt.setString(6, member.getPINo());
                stmnt.setString(7, member.getPhone());
                // getRegDate(), getWorkStart() and getWorkEnd() must not be null, because
                // getTime() is called on each. Each is converted to the java.sql type that matches
                // its column: a date, and two times of day.
                stmnt.setDate(8, new java.sql.Date(member.getRegDate().getTime()));
                stmnt.setString(9, member.getComments());
                stmnt.setFloat(10, member.getSalary());
                stmnt.setTime(11, new java.sql.Time(member.getWorkStart().getTime()));
                stmnt.setTime(12, new java.sql.Time(member.getWorkEnd().getTime()));
                stmnt.setDouble(13, member.getWorkMax1());
                stmnt.setInt(14, member.getWorkWeek1());
                stmnt.setDouble(15, member.getWorkMax2());
                stmnt.setInt(16, member.getWorkWeek2());
                stmnt.setInt(17, member.getWorkMonth2());
                stmnt.setString(18, member.getButtonName());
                stmnt.setString(19, member.getLogonName().trim());
                stmnt.setString(20, member.getPrinter());
                stmnt.setString(21, member.getPager());
                stmnt.setString(22, member.getEmail());
                // LOGINID is always 0 on insert, and the UPDATE below never sets it, so this
                // statement is the only one here that writes it.
                stmnt.setInt(23, 0);
                stmnt.setInt(24, member.getMustChangePassword());
                // CODE starts out equal to the new id, not a value from createUniqueLoginCode.
                // Later updates write getLoginCode() instead.
                stmnt.setInt(25, id);
                stmnt.setInt(26, member.getLockedToPriority());
                stmnt.setInt(27, member.getLockedToButton());
                stmnt.execute();
                // The id is set only after the insert succeeds. If the insert throws, the member
                // keeps -1 and a later save tries an insert again.
                member.setId(id);
                stmnt.close();

                // Runs only after a new member's row is written; the update branch makes no such
                // call.
                Utils.syncLater(1L);
                Utils.syncLater(5000L);
            }
            //if we are saving an existing member
            else {
                // Rewrites every column except STAFINFONO and LOGINID. A String field that is null
                // on the member becomes SQL NULL, so the caller must pass a fully loaded Member,
                // such as one from getMember.
                stmnt = sqlConn.prepareStatement(
                        "UPDATE STAFINFO SET NAME=?,       ADDRESS=?,    ZIPCODE=?,   TOWN=?,     PINO=?,     PHONE=?,    REGDATE=?, COMMENTS=?,   SALARY=?,     WORKSTART=?, WORKEND=?,  WORKMAX1=?, WORKWEEK1=?, WORKMAX2=?,   WORKWEEK2=?,WORKMONTH2=?, BUTTONNAME=?, LOGONNAME=?, OFFICEPRN=?, PAGER=?,      EMAIL=? ,ChangePsw=?,CODE=?, PRIORITY=? ,LOCKTOBUTTON=? WHERE STAFINFONO=?");
                stmnt.setString(1, member.getName().trim());
                stmnt.setString(2, member.getAddress());
                stmnt.setString(3, member.getZipCode());
                stmnt.setString(4, member.getTown());
                stmnt.setString(5, member.getPINo());
                stmnt.setString(6, member.getPhone());
                stmnt.setDate(7, new java.sql.Date(member.getRegDate().getTime()));
                stmnt.setString(8, member.getComments());
                stmnt.setFloat(9, member.getSalary());
                stmnt.setTime(10,
                    new java.sql.Time(member.getWorkStart().getTime()));
                stmnt.setTime(11, new java.sql.Time(member.getWorkEnd().getTime()));
                stmnt.setDouble(12, member.getWorkMax1());
                stmnt.setInt(13, member.getWorkWeek1());
                stmnt.setDouble(14, member.getWorkMax2());
                stmnt.setInt(15, member.getWorkWeek2());
                stmnt.setInt(16, member.getWorkMonth2());
                stmnt.setString(17, member.getButtonName());
                stmnt.setString(18, member.getLogonName().trim());
                stmnt.setString(19, member.getPrinter());
                stmnt.setString(20, member.getPager());
                stmnt.setString(21, member.getEmail());
                stmnt.setInt(22, member.getMustChangePassword());
                stmnt.setInt(23, member.getLoginCode());
                stmnt.setInt(24, member.getLockedToPriority());
                stmnt.setInt(25, member.getLockedToButton());
                // The id is bound last, for the WHERE clause. If no row has that id, the update
                // changes nothing and raises no error.
                stmnt.setInt(26, member.getId());
                stmnt.execute();
                stmnt.close();
            }

            // The connection is closed here and again in the finally block. Under JDBC, closing an
            // object that is already closed has no effect.
            sqlConn.close();
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes by the member's id only; the rest of the Member object is not read.
     */
    public void removeMember(Member member) throws SQLException {
        removeMember(member.getId());
    }

    /**
     * Removes the member row and the member's links in both link tables, using three separate
     * statements. The id is an int, so joining it into the SQL text always gives a plain number.
     */
    public void removeMember(int id) throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();

            // The member row goes first, then the user-group links, keyed by USERNO, then the
            // staff-group links, keyed by STAFINFONO.
            stmnt.execute("DELETE FROM STAFINFO WHERE STAFINFONO = " + id);
            stmnt.execute("DELETE FROM MMUSRGRP WHERE USERNO = " + id);
            stmnt.execute("DELETE FROM MMSTAGRP WHERE STAFINFONO = " + id);

            stmnt.close();
            sqlConn.close();
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the member with this id, or null if no row has it.
     */
    public Member getMember(int id) throws SQLException {
        Member m = null;
        Connection sqlConn = null;
        Statement s = null;
        ResultSet rs = null;

        try {
            sqlConn = getConnection();
            s = sqlConn.createStatement();

            rs = s.executeQuery("SELECT * FROM STAFINFO WHERE STAFINFONO=" + id);

            // STAFINFONO is expected to be unique, so only the first row is read.
            if (rs.next()) {
                m = getMember(rs);
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return m;
    }

    /**
     * Looks up by an exact LOGONNAME match without trimming. save stores names trimmed, so an
     * argument with leading or trailing spaces finds nothing. Returns null when there is no match,
     * and only the first row when several match.
     */
    public Member getMember(String logonName) throws SQLException {
        Member m = null;

        Connection sqlConn = null;
        PreparedStatement s = null;
        ResultSet rs = null;

        try {
            sqlConn = getConnection();
            s = sqlConn.prepareStatement(
                    "SELECT * FROM STAFINFO WHERE LOGONNAME = ?");

            s.setString(1, logonName);

            rs = s.executeQuery();
            m = null;

            int id = -1;

            if (rs.next()) {
                m = getMember(rs);
            }

            rs.close();
            s.close();
            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return m;
    }

    /**
     * Builds a Member from the row the ResultSet is on now. The caller must already have called
     * next(), and the query must include every STAFINFO column read here; the join queries that
     * select STAFINFO.* meet this.
     */
    public Member getMember(ResultSet rs) throws SQLException {
        Member m = new Member();
        // JDBC matches column labels without regard to case, so "StafInfoNo" reads the STAFINFONO
        // column.
        m.setId(rs.getInt("StafInfoNo"));
        m.setName(rs.getString("Name"));
        m.setAddress(rs.getString("Address"));
        m.setZipCode(rs.getString("ZIPCode"));
        m.setTown(rs.getString("Town"));
        m.setPINo(rs.getString("PINo"));
        m.setPhone(rs.getString("Phone"));
        m.setRegDate(rs.getDate("RegDate"));
        m.setComments(rs.getString("Comments"));
        // getFloat, getDouble and getInt return 0 for SQL NULL, so empty numeric columns become 0
        // on the Member.
        m.setSalary(rs.getFloat("Salary"));
        m.setWorkStart(rs.getTime("WorkStart"));
        m.setWorkEnd(rs.getTime("WorkEnd"));
        m.setWorkMax1(rs.getDouble("WorkMax1"));
        m.setWorkWeek1(rs.getInt("WorkWeek1"));
        m.setWorkMax2(rs.getDouble("WorkMax2"));
        m.setWorkWeek2(rs.getInt("WorkWeek2"));
        m.setWorkMonth2(rs.getInt("WorkMonth2"));
        m.setButtonName(rs.getString("ButtonName"));
        m.setLogonName(rs.getString("LogonName"));
        m.setPrinter(rs.getString("OfficePrn"));
        m.setPager(rs.getString("Pager"));
        m.setEmail(rs.getString("Email"));
        m.setLoginCode(rs.getInt("Code"));
        m.setLockedToPriority(rs.getInt("Priority"));
        m.setLockedToButton(rs.getInt("LockToButton"));
        m.setMustChangePassword(rs.getInt("changePsw"));

        // A null password becomes an empty string, so callers always get a non-null password from
        // getPassword.
        String psw = rs.getString("LogonPsw");
        m.setPassword(psw == null ? "" : psw);

        return m;
    }

    /**
     * Returns the ids of groups whose USERGRPACL rows list any group the member belongs to. For
     * example, if the member is in groups 3 and 7 and the ACL rows are (10,3), (11,7) and (10,7),
     * the result is 10 and 11, with DISTINCT removing the second 10.
     */
    public List getAccessableUserGroupIds(Member member)
        throws SQLException {
        Connection conn = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        ArrayList groups = new ArrayList();

        try {
            conn = getConnection();
            stmnt = conn.prepareStatement(
                    "SELECT DISTINCT USERGRPID FROM USERGRPACL WHERE ACL_USERGRPID IN (SELECT USERGRPNO FROM MMUSRGRP WHERE USERNO=?)");
            stmnt.setInt(1, member.getId());
            rs = stmnt.executeQuery();

            while (rs.next()) {
                groups.add(new Integer(rs.getInt("USERGRPID")));
            }

            rs.close();
            stmnt.close();
            conn.close();
            // Setting the variables to null after the explicit close makes the finally block skip
            // them. It then only acts when the try block failed partway.
            rs = null;
            stmnt = null;
            conn = null;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }

        return groups;
    }

    /**
     * Returns every member, ordered by NAME, each mapped by getMember(ResultSet).
     */
    public List getMembers() throws SQLException {
        ArrayList list = new ArrayList();
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery("SELECT * FROM STAFINFO ORDER BY NAME");

            while (rs.next()) {
                list.add(getMember(rs));
            }

            rs.close();
            stmnt.close();
            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    /**
     * Searches members by any STAFINFO column. The column name goes into the SQL text only after
     * checkColumn accepts it, and the value is always bound as a parameter.
     */
    public List getMembers(String field, String value, boolean fuzzy)
        throws SQLException {
        Connection sqlConn = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        ArrayList list = new ArrayList();

        try {
            sqlConn = getConnection();

            String q;

            // This call must stay before the query text is built, because field is joined directly
            // into the WHERE and ORDER BY clauses.
            checkColumn(sqlConn, "STAFINFO", field);

            if (fuzzy) {
                q = ("SELECT * FROM STAFINFO WHERE " + field +
                " LIKE ? ORDER BY " + field);
            } else {
                q = ("SELECT * FROM STAFINFO WHERE " + field +
                " = ? ORDER BY " + field);
            }

            stmnt = sqlConn.prepareStatement(q);
            // A fuzzy search matches by prefix: a value of "An" becomes "An%". Any % or _ inside
            // the value keeps its wildcard meaning in LIKE.
            stmnt.setString(1, fuzzy ? (value + "%") : value);
            rs = stmnt.executeQuery();

            while (rs.next()) {
                list.add(getMember(rs));
            }

            rs.close();
            stmnt.close();
            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    /**
     * Inserts a new staff group or updates an existing one. Only the update branch rewrites the
     * group's member links and access rows; for a new group just the STAFGRP row is written.
     */
    public void save(StaffGroup sg) throws SQLException {
        Connection sqlConn = null;
        PreparedStatement stmnt = null;

        try {
            sqlConn = getConnection();

            if (sg.getId() == -1) {
                // new staff group
                int id = createNewId("STAFGRP");

                stmnt = sqlConn.prepareStatement(
                        "INSERT INTO STAFGRP (STAFGRPNO, NAME, APPTAVAIL)  VALUES(?, ?, ?)");

                stmnt.setInt(1, id);
                stmnt.setString(2, sg.getName());
                // APPTAVAIL is stored as 1 or 0. The loaders read it back as true only when it
                // equals exactly 1.
                stmnt.setInt(3, sg.isAvailableForAppointments() ? 1 : 0);
                stmnt.execute();
                // The new id is set on the group only after the insert succeeds, so a failed
                // insert leaves -1 in place.
                sg.setId(id);
                stmnt.close();
                sqlConn.close();
            } else {
                stmnt = sqlConn.prepareStatement(
                        "UPDATE STAFGRP SET NAME=?, APPTAVAIL=? WHERE STAFGRPNO=?");
                stmnt.setString(1, sg.getName());
                stmnt.setInt(2, sg.isAvailableForAppointments() ? 1 : 0);
                stmnt.setInt(3, sg.getId());
                stmnt.execute();
                stmnt.close();
                // The connection is closed before the helpers run, because each opens its own
                // connection. The row update, the member rewrite and the access rewrite are
                // therefore separate units of work, not one transaction.
                sqlConn.close();
                saveStaffGroupMembers(sg);
                saveACL(sg);
            }
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Deletes by the group's id only.
     */
    public void remove(StaffGroup staffGroup) throws SQLException {
        removeStaffGroup(staffGroup.getId());
    }

    /**
     * Deletes the staff group row, its member links in MMSTAGRP and its access rows in STGRACCS,
     * one statement each.
     */
    public void removeStaffGroup(int id) throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();
            stmnt.execute("DELETE FROM STAFGRP WHERE STAFGRPNO = " + id);
            stmnt.execute("DELETE FROM MMSTAGRP WHERE STAFGRPNO = " + id);
            stmnt.execute("DELETE FROM STGRACCS WHERE STAFGRPNO = " + id);
            stmnt.close();
            sqlConn.close();
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Loads one staff group with its members and access list, or returns null when no STAFGRP row
     * has the id.
     */
    public StaffGroup getStaffGroup(int id) throws SQLException {
        StaffGroup sg = null;
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;
        Member m = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();

            rs = stmnt.executeQuery("SELECT * FROM STAFGRP WHERE STAFGRPNO=" +
                    id);

            if (rs.next()) {
                sg = new StaffGroup();
                sg.setId(rs.getInt("STAFGRPNO"));
                sg.setName(rs.getString("NAME"));
                sg.setAvailableForAppointments(rs.getInt("APPTAVAIL") == 1);
            }

            rs.close();
            stmnt.close();

            // Returns before the member query runs; the finally block still closes the open
            // connection.
            if (sg == null)
                return null;

            stmnt = sqlConn.createStatement();
            // The join gives one row per membership that points at an existing member. getMember
            // reads the STAFINFO columns and ignores the extra StafGrpNo column.
            rs = stmnt.executeQuery(
                    "SELECT MMSTAGRP.StafGrpNo,STAFINFO.* FROM MMSTAGRP,STAFINFO WHERE MMSTAGRP.StafInfoNo=STAFINFO.StafInfoNo AND MMSTAGRP.STAFGRPNO=" +
                    id);

            while (rs.next()) {
                m = getMember(rs);
                sg.addMember(m);
            }

            rs.close();
            stmnt.close();
            sqlConn.close();
            // getACL runs after this method's connection is closed, and it opens its own.
            sg.setAcl(getACL(sg));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return sg;
    }

    /**
     * Loads every staff group, ordered by name, with members and access entries filled in. It does
     * this with a fixed number of queries over whole tables and matches the rows to groups in
     * memory, instead of querying once per group.
     */
    public List getStaffGroups() throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        StaffGroup g = null;
        ACL aclAllGroups = new ACL();

        Member m = null;
        int tempGId = 0;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT STAFGRPNO,NAME,APPTAVAIL FROM STAFGRP ORDER BY Name");

            while (rs.next()) {
                g = new StaffGroup();
                g.setId(rs.getInt("STAFGRPNO"));
                g.setName(rs.getString("NAME"));
                g.setAvailableForAppointments(rs.getInt("APPTAVAIL") == 1);
                list.add(g);
            }

            rs.close();
            stmnt.close();

            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT MMSTAGRP.StafGrpNo,STAFINFO.* FROM MMSTAGRP,STAFINFO WHERE MMSTAGRP.StafInfoNo=STAFINFO.StafInfoNo ORDER BY MMSTAGRP.StafGrpNo");

            while (rs.next()) {
                // Each membership row is compared with every group, costing groups × memberships
                // steps. A member in two groups gets two separate Member objects, one per row.
                tempGId = rs.getInt("StafGrpNo");
                m = getMember(rs);

                for (Iterator i = list.iterator(); i.hasNext();) {
                    g = (StaffGroup)i.next();

                    if (g.getId() == tempGId) {
                        g.addMember(m);
                    }
                }
            }

            rs.close();
            stmnt.close();

            stmnt = sqlConn.createStatement();
            // Reads every access row together with its user group's number and name, for all staff
            // groups at once.
            rs = stmnt.executeQuery(
                    "SELECT * FROM STGRACCS a, USERGRP u WHERE a.USERGRPNO=u.USERGRPNO");

            while (rs.next()) {
                ACLEntry entry = new ACLEntry();
                UserGroup ug = new UserGroup();
                ug.setId(rs.getInt("UserGrpNo"));
                ug.setName(rs.getString("NAME"));
                entry.setUserGroup(ug);
                entry.setStaffFlag(rs.getInt("StafFlag"));
                entry.setApptFlag(rs.getInt("ApptFlag"));
                entry.setSchedFlag(rs.getInt("SchedFlag"));
                // Each entry records the STAFGRPNO it came from, so the shared list can be divided
                // by group below.
                entry.setStaffGroupId(rs.getInt("STAFGRPNO"));
                aclAllGroups.addEntry(entry);
            }

            rs.close();
            stmnt.close();

            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT STAFINFO.* FROM STAFINFO ORDER BY STAFINFO.STAFINFONO");

            while (rs.next()) {
                Member tempM = getMember(rs);

                for (Iterator i = aclAllGroups.getEntries().iterator();
                        i.hasNext();) {
                    ACLEntry entry = (ACLEntry)i.next();
                    UserGroup ug = entry.getUserGroup();

                    for (Iterator j = ug.getMembers().iterator();
                            j.hasNext();) {
                        m = (Member)j.next();

                        if (m.getId() == tempM.getId()) {
                            m = tempM;
                        }
                    }
                }
            }

            rs.close();
            stmnt.close();

            // Gives each group its own ACL, built from getEntries called with that group's id on
            // the combined list.
            for (Iterator i = list.iterator(); i.hasNext();) {
                g = (StaffGroup)i.next();
                ACL aclSingleGroup = new ACL();
                aclSingleGroup.setEntries(aclAllGroups.getEntries(g.getId()));
                g.setAcl(aclSingleGroup);
            }

            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    /**
     * Like getStaffGroups() but keeps only groups whose column field equals, or starts with when
     * fuzzy, the given value. The column name is checked by checkColumn first.
     */
    public List getStaffGroups(String field, String value, boolean fuzzy)
        throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        StaffGroup g = null;
        ACL aclAllGroups = new ACL();

        Member m = null;
        int tempGId = 0;

        try {
            sqlConn = getConnection();

            String q;

            checkColumn(sqlConn, "STAFGRP", field);

            if (fuzzy) {
                q = ("SELECT * FROM STAFGRP WHERE " + field +
                " LIKE ? ORDER BY " + field);
            } else {
                q = ("SELECT * FROM STAFGRP WHERE " + field +
                " = ? ORDER BY " + field);
            }

            PreparedStatement ps = sqlConn.prepareStatement(q);
            // Storing the prepared statement in stmnt lets the finally block close it if binding
            // or running it fails.
            stmnt = ps;
            ps.setString(1, fuzzy ? (value + "%") : value);
            rs = ps.executeQuery();

            while (rs.next()) {
                g = new StaffGroup();
                g.setId(rs.getInt("STAFGRPNO"));
                g.setName(rs.getString("NAME"));
                g.setAvailableForAppointments(rs.getInt("APPTAVAIL") == 1);
                list.add(g);
            }

            rs.close();
            stmnt.close();

            stmnt = sqlConn.createStatement();
            // The membership and access queries still read every group's rows. Rows for groups
            // outside the filtered list match nothing in the loops and are dropped.
            rs = stmnt.executeQuery(
                    "SELECT MMSTAGRP.StafGrpNo,STAFINFO.* FROM MMSTAGRP,STAFINFO WHERE MMSTAGRP.StafInfoNo=STAFINFO.StafInfoNo ORDER BY MMSTAGRP.StafGrpNo");

            while (rs.next()) {
                tempGId = rs.getInt("StafGrpNo");
                m = getMember(rs);

                for (Iterator i = list.iterator(); i.hasNext();) {
                    g = (StaffGroup)i.next();

                    if (g.getId() == tempGId) {
                        g.addMember(m);
                    }
                }
            }

            rs.close();
            stmnt.close();

            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT * FROM STGRACCS a, USERGRP u WHERE a.USERGRPNO=u.USERGRPNO");

            while (rs.next()) {
                ACLEntry entry = new ACLEntry();
                UserGroup ug = new UserGroup();
                ug.setId(rs.getInt("UserGrpNo"));
                ug.setName(rs.getString("NAME"));
                entry.setUserGroup(ug);
                entry.setStaffFlag(rs.getInt("StafFlag"));
                entry.setApptFlag(rs.getInt("ApptFlag"));
                entry.setSchedFlag(rs.getInt("SchedFlag"));
                entry.setStaffGroupId(rs.getInt("STAFGRPNO"));
                aclAllGroups.addEntry(entry);
            }

            rs.close();
            stmnt.close();

            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT STAFINFO.* FROM STAFINFO ORDER BY STAFINFO.STAFINFONO");

            while (rs.next()) {
                Member tempM = getMember(rs);

                for (Iterator i = aclAllGroups.getEntries().iterator();
                        i.hasNext();) {
                    ACLEntry entry = (ACLEntry)i.next();
                    UserGroup ug = entry.getUserGroup();

                    for (Iterator j = ug.getMembers().iterator();
                            j.hasNext();) {
                        m = (Member)j.next();

                        if (m.getId() == tempM.getId()) {
                            m = tempM;
                        }
                    }
                }
            }

            rs.close();
            stmnt.close();

            for (Iterator i = list.iterator(); i.hasNext();) {
                g = (StaffGroup)i.next();
                ACL aclSingleGroup = new ACL();
                aclSingleGroup.setEntries(aclAllGroups.getEntries(g.getId()));
                g.setAcl(aclSingleGroup);
            }

            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    /**
     * Replaces all USERGRPACL rows of acl.getUserGroup() with one row for each id in
     * acl.getUserGroups(). An empty list leaves the group with no rows.
     */
    public void saveACL(UserGroupACL acl) throws SQLException {
        Connection conn = null;
        PreparedStatement stmnt = null;

        try {
            conn = getConnection();

            //first remove the old acl for this group
            stmnt = conn.prepareStatement(
                    "DELETE FROM USERGRPACL WHERE USERGRPID=?");
            // The delete must run before the inserts; otherwise ids that were kept would be stored
            // twice.
            stmnt.setInt(1, acl.getUserGroup());
            stmnt.execute();
            stmnt.close();
            stmnt = conn.prepareStatement(
                    "INSERT INTO USERGRPACL (USERGRPID, ACL_USERGRPID) VALUES(?, ?)");

            // One prepared statement is reused with new parameters on each pass. Every element
            // must be an Integer, or the cast throws ClassCastException partway through, after the
            // old rows have already been deleted.
            List groups = acl.getUserGroups();
            Iterator i = groups.iterator();

            while (i.hasNext()) {
                stmnt.setInt(1, acl.getUserGroup());
                stmnt.setInt(2, ((Integer)i.next()).intValue());
                stmnt.execute();
            }

            stmnt.close();
            conn.close();
            stmnt = null;
            conn = null;
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Inserts a new user group or renames an existing one. It then writes the group's policy,
     * member links and ACL, each through a method that opens its own connection.
     */
    public void save(UserGroup ug) throws SQLException {
        Connection sqlConn = null;
        PreparedStatement stmnt = null;

        try {
            sqlConn = getConnection();

            if (ug.getId() == -1) {
                // new user group
                int id = createNewId("USERGRP");
                stmnt = sqlConn.prepareStatement(
                        "INSERT INTO USERGRP (USERGRPNO, NAME)  VALUES(?, ?)");

                stmnt.setInt(1, id);
                stmnt.setString(2, ug.getName());
                stmnt.execute();
                ug.setId(id);
                stmnt.close();
            } else {
                stmnt = sqlConn.prepareStatement(
                        "UPDATE USERGRP SET NAME=? WHERE USERGRPNO=?");
                stmnt.setString(1, ug.getName());
                stmnt.setInt(2, ug.getId());
                stmnt.execute();
                stmnt.close();
            }

            sqlConn.close();
            // savePolicy writes under the Policy's own type and id, not under ug's id.
            savePolicy(ug.getPolicy());
            saveUserGroupMembers(ug);
            // Copies the group's id into its ACL, including an id just assigned above for a new
            // group. This must come before saveACL, which deletes and inserts by
            // acl.getUserGroup().
            ug.getUserGroupACL().setUserGroup(ug.getId());
            saveACL(ug.getUserGroupACL());
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    public void remove(UserGroup userGroup) throws SQLException {
        removeUserGroup(userGroup.getId());
    }

    /**
     * Deletes the user group row and its member links in MMUSRGRP.
     */
    public void removeUserGroup(int id) throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();

            stmnt.execute("DELETE FROM USERGRP WHERE USERGRPNO = " + id);
            stmnt.execute("DELETE FROM MMUSRGRP WHERE USERGRPNO = " + id);

            stmnt.close();
            sqlConn.close();
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Returns the ACL of group id, listing every ACL_USERGRPID stored for it. The ACL object is
     * made before the query, so a group with no rows still gets an ACL with its group id set.
     */
    public UserGroupACL getUserGroupACL(int id) throws SQLException {
        Connection sqlConn = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;
        UserGroupACL acl = new UserGroupACL();
        acl.setUserGroup(id);

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.prepareStatement(
                    "SELECT ACL_USERGRPID FROM USERGRPACL WHERE USERGRPID=?");
            stmnt.setInt(1, id);
            rs = stmnt.executeQuery();

            while (rs.next()) {
                acl.addUserGroup(rs.getInt("ACL_USERGRPID"));
            }

            rs.close();
            stmnt.close();
            sqlConn.close();
            rs = null;
            stmnt = null;
            sqlConn = null;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return acl;
    }

    /**
     * Returns the user groups of a member as full UserGroup objects, ordered by group number.
     */
    public List getUserGroups(Member member) throws SQLException {
        Connection conn = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;
        ArrayList ids = new ArrayList();
        ArrayList groups = new ArrayList();

        try {
            // The ids are read and the connection is closed in finally before getUserGroup is
            // called, so only one of this method's connections is open at a time.
            conn = getConnection();
            stmnt = conn.prepareStatement(
                    "SELECT USERGRPNO FROM MMUSRGRP WHERE USERNO=? ORDER BY USERGRPNO");
            stmnt.setInt(1, member.getId());
            rs = stmnt.executeQuery();

            while (rs.next()) {
                ids.add(Integer.valueOf(rs.getInt("USERGRPNO")));
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }

        // Each group is built as getUserGroup builds it: members, ACL and policy.
        for (Iterator i = ids.iterator(); i.hasNext();) {
            // getUserGroup returns null when the USERGRP row is missing, and that null is added to
            // the list as it is.
            groups.add(getUserGroup(((Integer)i.next()).intValue()));
        }

        return groups;
    }

    /**
     * Loads one user group with members, policy and ACL, or returns null if no USERGRP row has the
     * id.
     */
    public UserGroup getUserGroup(int id) throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;
        UserGroup ug = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();

            rs = stmnt.executeQuery("SELECT * FROM USERGRP WHERE USERGRPNO=" +
                    id);

            if (rs.next()) {
                ug = new UserGroup();
                ug.setName(rs.getString("NAME"));
                ug.setId(rs.getInt("UserGrpNo"));
            }

            rs.close();
            stmnt.close();
            sqlConn.close();

            if (ug == null)
                return null;

            // The members, policy and ACL are each read by a method that opens its own connection,
            // after this one is already closed.
            ug.setMembers(getMembers(ug));

            ug.setPolicy(getPolicy(POLICY_TYPE_USER_GROUP,
                    String.valueOf(ug.getId())));
            ug.setUserGroupACL(getUserGroupACL(ug.getId()));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return ug;
    }

    /**
     * Loads every user group, ordered by name, with members, ACL ids and policy. Members and ACL
     * rows come from two whole-table queries matched to groups in memory, but the policy costs one
     * getPolicy call per group.
     */
    public List getUserGroups() throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        UserGroup g = null;
        Member m = null;
        int tempGId = 0;
        int tempAclGId = 0;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();

            //get all groups
            rs = stmnt.executeQuery(
                    "SELECT Name,UserGrpNo FROM USERGRP ORDER BY Name");

            while (rs.next()) {
                g = new UserGroup();
                g.setName(rs.getString("Name"));
                g.setId(rs.getInt("UserGrpNo"));
                list.add(g);
            }

            rs.close();
            stmnt.close();

            //get the relations between a group and a staffmember (a USERGRP has N staffmembers)
            //this is used to set the usergroup members
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT MMUSRGRP.UserGrpNo, STAFINFO.* FROM MMUSRGRP,STAFINFO WHERE MMUSRGRP.UserNo=STAFINFO.STAFINFONO ORDER BY MMUSRGRP.UserGrpNo");

            while (rs.next()) {
                // Each membership row is compared with every group. A member of several groups
                // becomes a separate Member object in each.
                tempGId = rs.getInt("UserGrpNo");
                m = getMember(rs);

                for (Iterator i = list.iterator(); i.hasNext();) {
                    g = (UserGroup)i.next();

                    if (g.getId() == tempGId) {
                        g.addMember(m);
                    }
                }
            }

            rs.close();
            stmnt.close();

            //get the aclentries
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT * FROM USERGRPACL ORDER BY USERGRPID");

            while (rs.next()) {
                // Each USERGRPACL row adds its ACL_USERGRPID to the group named in USERGRPID. Rows
                // for groups that are not in the list are dropped.
                tempGId = rs.getInt("USERGRPID");
                tempAclGId = rs.getInt("ACL_USERGRPID");

                for (Iterator i = list.iterator(); i.hasNext();) {
                    g = (UserGroup)i.next();

                    if (g.getId() == tempGId) {
                        g.addACL(tempAclGId);
                    }
                }
            }

            rs.close();
            stmnt.close();
            sqlConn.close();

            for (Iterator i = list.iterator(); i.hasNext();) {
                g = (UserGroup)i.next();
                // The policy is loaded after the connection is closed, since getPolicy opens
                // connections of its own.
                g.setPolicy(getPolicy(POLICY_TYPE_USER_GROUP,
                        String.valueOf(g.getId())));
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    /**
     * Returns the number of every user group as an Integer. The query has no ORDER BY, so the
     * order is whatever the database returns.
     */
    public List getUserGroupIds() throws SQLException {
        Connection conn = null;
        Statement stmnt = null;
        ResultSet rs = null;
        ArrayList groups = new ArrayList();

        try {
            conn = getConnection();
            stmnt = conn.createStatement();
            rs = stmnt.executeQuery("SELECT UserGrpNo from USERGRP");

            while (rs.next()) {
                groups.add(new Integer(rs.getInt("UserGrpNo")));
            }

            rs.close();
            stmnt.close();
            conn.close();
            rs = null;
            stmnt = null;
            conn = null;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }

        return groups;
    }

    /**
     * Like getUserGroups() but keeps only groups whose column field equals, or starts with when
     * fuzzy, the value. The membership and ACL queries still read all rows, and rows for groups
     * not kept are dropped.
     */
    public List getUserGroups(String field, String value, boolean fuzzy)
        throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        UserGroup g = null;
        Member m = null;
        int tempGId = 0;
        int tempAclGId = 0;

        try {
            sqlConn = getConnection();

            String q;

            // field is joined into the SQL text below, so it must pass this check first.
            checkColumn(sqlConn, "USERGRP", field);

            if (fuzzy) {
                q = ("SELECT * FROM USERGRP WHERE " + field +
                " LIKE ? ORDER BY " + field);
            } else {
                q = ("SELECT * FROM USERGRP WHERE " + field +
                " = ? ORDER BY " + field);
            }

            //get all groups
            PreparedStatement ps = sqlConn.prepareStatement(q);
            // Assigned to stmnt so that the finally block closes the prepared statement if
            // anything fails.
            stmnt = ps;
            ps.setString(1, fuzzy ? (value + "%") : value);
            rs = ps.executeQuery();

            while (rs.next()) {
                g = new UserGroup();
                g.setName(rs.getString("Name"));
                g.setId(rs.getInt("UserGrpNo"));
                list.add(g);
            }

            rs.close();
            stmnt.close();

            //get the relations between a group and a staffmember (a USERGRP has N staffmembers)
            //this is used to set the usergroup members
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT MMUSRGRP.UserGrpNo, STAFINFO.* FROM MMUSRGRP,STAFINFO WHERE MMUSRGRP.UserNo=STAFINFO.STAFINFONO ORDER BY MMUSRGRP.UserGrpNo");

            while (rs.next()) {
                tempGId = rs.getInt("UserGrpNo");
                m = getMember(rs);

                for (Iterator i = list.iterator(); i.hasNext();) {
                    g = (UserGroup)i.next();

                    if (g.getId() == tempGId) {
                        g.addMember(m);
                    }
                }
            }

            rs.close();
            stmnt.close();

            //get the aclentries
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT * FROM USERGRPACL ORDER BY USERGRPID");

            while (rs.next()) {
                tempGId = rs.getInt("USERGRPID");
                tempAclGId = rs.getInt("ACL_USERGRPID");

                for (Iterator i = list.iterator(); i.hasNext();) {
                    g = (UserGroup)i.next();

                    if (g.getId() == tempGId) {
                        g.addACL(tempAclGId);
                    }
                }
            }

            rs.close();
            stmnt.close();
            sqlConn.close();

            for (Iterator i = list.iterator(); i.hasNext();) {
                g = (UserGroup)i.next();
                g.setPolicy(getPolicy(POLICY_TYPE_USER_GROUP,
                        String.valueOf(g.getId())));
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    /**
     * Returns the members linked to the user group through MMUSRGRP. getUserGroup uses it to fill
     * ug's member list.
     */
    private ArrayList getMembers(UserGroup ug) throws SQLException {
        ArrayList list = new ArrayList();
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT STAFINFO.* FROM STAFINFO,MMUSRGRP WHERE STAFINFO.STAFINFONO=MMUSRGRP.USERNO AND MMUSRGRP.USERGRPNO = " +
                    ug.getId());

            while (rs.next()) {
                list.add(getMember(rs));
            }

            rs.close();
            stmnt.close();
            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    private ArrayList getMembers(StaffGroup sg) throws SQLException {
        ArrayList list = new ArrayList();
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();
            rs = stmnt.executeQuery(
                    "SELECT STAFINFO.* FROM STAFINFO,MMSTAGRP WHERE STAFINFO.STAFINFONO=MMSTAGRP.STAFINFONO AND MMSTAGRP.STAFGRPNO =" +
                    sg.getId());

            while (rs.next()) {
                list.add(getMember(rs));
            }

            rs.close();
            stmnt.close();
            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return list;
    }

    /**
     * Builds a staff group's access list from its STGRACCS rows, each joined with its USERGRP row
     * for the group's number and name.
     */
    private ACL getACL(StaffGroup sg) throws SQLException {
        ArrayList list = new ArrayList();
        Connection sqlConn = null;
        Statement s = null;
        ResultSet rs = null;
        ACL acl = new ACL();

        try {
            sqlConn = getConnection();
            s = sqlConn.createStatement();

            rs = s.executeQuery("SELECT * FROM STGRACCS a, USERGRP u WHERE a.STAFGRPNO=" +
                    sg.getId() + " AND a.USERGRPNO=u.USERGRPNO");

            while (rs.next()) {
                ACLEntry entry = new ACLEntry();
                UserGroup ug = new UserGroup();
                ug.setId(rs.getInt("UserGrpNo"));
                ug.setName(rs.getString("NAME"));
                entry.setUserGroup(ug);
                entry.setStaffFlag(rs.getInt("StafFlag"));
                entry.setApptFlag(rs.getInt("ApptFlag"));
                entry.setSchedFlag(rs.getInt("SchedFlag"));
                // The entries get no staff group id here, unlike in getStaffGroups, because this
                // ACL belongs to a single group.
                acl.addEntry(entry);
            }

            rs.close();
            s.close();

            s = sqlConn.createStatement();
            rs = s.executeQuery(
                    "SELECT STAFINFO.* FROM STAFINFO ORDER BY STAFINFO.STAFINFONO");

            while (rs.next()) {
                Member tempM = getMember(rs);

                for (Iterator i = acl.getEntries().iterator(); i.hasNext();) {
                    ACLEntry entry = (ACLEntry)i.next();
                    UserGroup ug = entry.getUserGroup();

                    for (Iterator j = ug.getMembers().iterator();
                            j.hasNext();) {
                        Member m = (Member)j.next();

                        if (m.getId() == tempM.getId()) {
                            m = tempM;
                        }
                    }
                }
            }

            rs.close();
            s.close();
            sqlConn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }

        return acl;
    }

    /**
     * Builds a Policy tree for one context: all items of the type, each marked enabled or not from
     * the stored values, with items whose parent is "0" as top-level groups and the other items as
     * their children.
     */
    public Policy getPolicy(String type, String id) throws SQLException {
        PreparedStatement s = null;
        Policy policy = new Policy(type, id);
        List allItems = getAllPolicyItems(type);
        Map values = getAllPolicyValues(type, id);

        for (Iterator i = allItems.iterator(); i.hasNext();) {
            PolicyItem item = (PolicyItem)i.next();

            String value = (String)values.get(item.getName());
            // An item with no stored value, or with "1", is enabled, and any other value disables
            // it. For example, no POLICY row leaves the item enabled, while a stored "0" disables
            // it.
            item.setEnabled((value == null) || value.equals("1"));
        }

        for (Iterator i = allItems.iterator(); i.hasNext();) {
            PolicyItem item = (PolicyItem)i.next();

            // getParent() must not be null, because equals is called on it. Only items whose
            // parent is exactly "0" become groups.
            if (item.getParent().equals("0")) {
                policy.addGroup(item);
            }

            String value = (String)values.get(item.getName());
            item.setEnabled((value == null) || value.equals("1"));
        }

        // Children are attached only to top-level groups, one level deep. An item whose parent is
        // itself a child is never attached.
        for (Iterator i = policy.getPolicyGroups().iterator(); i.hasNext();) {
            PolicyItem item = (PolicyItem)i.next();

            for (Iterator j = allItems.iterator(); j.hasNext();) {
                PolicyItem childItem = (PolicyItem)j.next();

                if (childItem.getParent().equals(item.getName())) {
                    item.addChild(childItem);
                }
            }
        }

        return policy;
    }

    /**
     * Writes the enabled flag of each top-level item and each of its children, using the policy's
     * type and its id as text. Items not reachable from the groups are not written.
     */
    public void savePolicy(Policy policy) throws SQLException {
        for (Iterator i = policy.getPolicyGroups().iterator(); i.hasNext();) {
            PolicyItem item = (PolicyItem)i.next();
            setPolicyItemValue(policy.getType(), item.getName(),
                String.valueOf(policy.getId()), item.isEnabled());

            List l = item.getChildren();

            for (Iterator j = l.iterator(); j.hasNext();) {
                PolicyItem childItem = (PolicyItem)j.next();
                setPolicyItemValue(policy.getType(), childItem.getName(),
                    String.valueOf(policy.getId()), childItem.isEnabled());
            }

            item.setChildren(l);
        }
    }

    /**
     * Returns a PolicyItem with name, parent and description for each POLICYITEM row of the given
     * context type. Enabled flags are left for getPolicy to set.
     */
    private List getAllPolicyItems(String type) throws SQLException {
        ArrayList items = new ArrayList();
        Connection conn = null;
        PreparedStatement s = null;
        ResultSet rs = null;

        try {
            conn = getConnection();
            s = conn.prepareStatement(
                    "SELECT * FROM POLICYITEM WHERE CONTEXTTYPE=?");
            s.setString(1, type);

            rs = s.executeQuery();

            while (rs.next()) {
                PolicyItem item = new PolicyItem();
                item.setDescription(rs.getString("DESCRIPTION"));
                item.setName(rs.getString("NAME"));
                item.setParent(rs.getString("PARENT"));
                items.add(item);
            }

            rs.close();
            s.close();
            conn.close();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }

        return items;
    }

    /**
     * Stores one item's flag: context is the item name, matched against POLICYITEM, and id is the
     * context value, matched against CONTEXTVALUE. An existing row is updated only when its flag
     * differs, and a missing row is inserted.
     */
    private void setPolicyItemValue(String type, String context, String id,
        boolean value) throws SQLException {
        Connection conn = null;
        PreparedStatement s = null;
        ResultSet rs = null;

        try {
            conn = getConnection();
            s = conn.prepareStatement(
                    "SELECT * FROM POLICY WHERE CONTEXTTYPE=? AND CONTEXTVALUE=? AND POLICYITEM=?");
            s.setString(1, type);
            s.setString(2, id);
            s.setString(3, context);
            rs = s.executeQuery();

            boolean exists = rs.next();
            String pvalue = null;

            if (exists) {
                pvalue = rs.getString("POLICYVALUE");
            }

            boolean isEnabled = false;

            // A stored NULL, or any value other than "1", counts as disabled. A stored "0" with
            // value false therefore causes no write, while value true updates it to "1".
            if ((pvalue != null) && pvalue.equals("1")) {
                isEnabled = true;
            }

            rs.close();
            s.close();

            // The flag is written as "1" or "0", which are the values getPolicy tests for.
            if (exists) {
                if (isEnabled != value) {
                    s = conn.prepareStatement(
                            "UPDATE POLICY SET POLICYVALUE = ? WHERE CONTEXTTYPE=? AND CONTEXTVALUE=? AND POLICYITEM=?");
                    s.setString(1, value ? "1" : "0");
                    s.setString(2, type);
                    s.setString(3, id);
                    s.setString(4, context);
                    s.execute();
                    s.close();
                }
            } else {
                s = conn.prepareStatement(
                        "INSERT INTO POLICY (CONTEXTTYPE, CONTEXTVALUE, POLICYITEM, POLICYVALUE) VALUES (?,?,?, ?)");
                s.setString(1, type);
                s.setString(2, id);
                s.setString(3, context);
                s.setString(4, value ? "1" : "0");
                s.execute();
                s.close();
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Maps each POLICYITEM to its POLICYVALUE for one context. If an item has several rows, the
     * last one read replaces the earlier ones.
     */
    private HashMap getAllPolicyValues(String type, String id)
        throws SQLException {
        Connection conn = null;
        PreparedStatement s = null;
        ResultSet rs = null;

        HashMap result = new HashMap();

        try {
            conn = getConnection();
            s = conn.prepareStatement(
                    "SELECT POLICYVALUE, POLICYITEM FROM POLICY WHERE CONTEXTTYPE=? AND CONTEXTVALUE=?");
            s.setString(1, type);
            s.setString(2, id);

            rs = s.executeQuery();

            while (rs.next()) {
                result.put(rs.getString("POLICYITEM"),
                    rs.getString("POLICYVALUE"));
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }

        return result;
    }

    private boolean getPolicyValue(String type, String context, String id)
        throws SQLException {
        Connection conn = null;
        PreparedStatement s = null;
        ResultSet rs = null;

        try {
            conn = getConnection();
            s = conn.prepareStatement(
                    "SELECT POLICYVALUE FROM POLICY WHERE CONTEXTTYPE=? AND CONTEXTVALUE=? AND POLICYITEM = ?");
            s.setString(1, type);
            s.setString(2, id);
            s.setString(3, context);

            rs = s.executeQuery();

            if (rs.next()) {
                return rs.getString("POLICYVALUE").equals("1");
            }

            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Replaces the group's MMUSRGRP rows with one row for each member in ug.getMembers(), using
     * only each member's id. A member listed twice gets two rows.
     */
    protected void saveUserGroupMembers(UserGroup ug) throws SQLException {
        Connection conn = null;
        PreparedStatement s = null;

        try {
            conn = getConnection();

            String sql = "DELETE FROM MMUSRGRP WHERE USERGRPNO = ?";

            // The delete runs first, so members removed from the list lose their link and the
            // remaining ones are not duplicated.
            s = conn.prepareStatement(sql);
            s.setInt(1, ug.getId());
            s.executeUpdate();
            s.close();

            List list = ug.getMembers();

            for (Iterator i = list.iterator(); i.hasNext();) {
                Member m = (Member)i.next();
                sql = "INSERT INTO MMUSRGRP (USERNO, USERGRPNO) VALUES(?,?)";
                s = conn.prepareStatement(sql);
                s.setInt(1, m.getId());
                s.setInt(2, ug.getId());
                s.executeUpdate();
            }
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Replaces the staff group's MMSTAGRP rows with one row for each member in sg.getMembers(),
     * using only each member's id.
     */
    protected void saveStaffGroupMembers(StaffGroup sg) throws SQLException {
        Connection conn = null;
        PreparedStatement s = null;

        try {
            conn = getConnection();

            String sql = "DELETE FROM MMSTAGRP WHERE STAFGRPNO = ?";

            s = conn.prepareStatement(sql);
            s.setInt(1, sg.getId());
            s.executeUpdate();
            s.close();

            List list = sg.getMembers();

            for (Iterator i = list.iterator(); i.hasNext();) {
                Member m = (Member)i.next();
                sql = "INSERT INTO MMSTAGRP (STAFINFONO, STAFGRPNO) VALUES(?,?)";
                s = conn.prepareStatement(sql);
                s.setInt(1, m.getId());
                s.setInt(2, sg.getId());
                s.executeUpdate();
            }
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Replaces the staff group's STGRACCS rows with one row for each entry of sg.getAcl(), storing
     * the entry's user group id and its three flags.
     */
    protected void saveACL(StaffGroup sg) throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;
        PreparedStatement pstsmnt = null;

        try {
            sqlConn = getConnection();
            stmnt = sqlConn.createStatement();
            // The old rows are deleted first, so entries removed from the ACL disappear and kept
            // ones are not stored twice.
            stmnt.execute("DELETE FROM STGRACCS WHERE STAFGRPNO=" +
                sg.getId());
            stmnt.close();

            pstsmnt = sqlConn.prepareStatement(
                    "INSERT INTO STGRACCS (USERGRPNO, STAFGRPNO, STAFFLAG, APPTFLAG, SCHEDFLAG) VALUES(?,?,?,?,?)");

            for (Iterator i = sg.getAcl().getEntries().iterator();
                    i.hasNext();) {
                ACLEntry entry = (ACLEntry)i.next();
                pstsmnt.setInt(1, entry.getUserGroup().getId());
                pstsmnt.setInt(2, sg.getId());
                pstsmnt.setInt(3, entry.getStaffFlag());
                pstsmnt.setInt(4, entry.getApptFlag());
                pstsmnt.setInt(5, entry.getSchedFlag());
                pstsmnt.execute();
            }

            pstsmnt.close();
            sqlConn.close();
        } finally {
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (pstsmnt != null) {
                try {
                    pstsmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Hands out the next id for a table from the counter kept in PARAMS. The increment and the
     * read run in one transaction, so two callers never get the same id.
     */
    protected int createNewId(String table) throws SQLException {
        Connection sqlConn = null;
        Statement stmnt = null;
        ResultSet rs = null;

        try {
            sqlConn = getConnection();
            // Autocommit is turned off so that the increment and the read below form one
            // transaction.
            sqlConn.setAutoCommit(false);
            stmnt = sqlConn.createStatement();

            // The update locks the row until the commit, so a second caller waits for it.
            stmnt.executeUpdate("UPDATE PARAMS SET LASTID = LASTID + 1" +
                " WHERE TABLENAME = '" + table + "'");

            // Reads the value the update above just wrote, inside the same transaction. For
            // example, a LASTID of 41 becomes 42 and 42 is returned. table is joined into the SQL
            // text, so callers pass fixed table names.
            rs = stmnt.executeQuery("SELECT LASTID FROM PARAMS WHERE TABLENAME='" +
                    table + "'");
            // If PARAMS has no row for the table, next() returns false and getInt below throws
            // SQLException.
            rs.next();

            int id = rs.getInt("LASTID"); //Create new id

            rs.close();
            // Under JDBC, turning autocommit back on during a transaction commits it. This is the
            // commit that releases the row, so it must come before the connection is closed.
            sqlConn.setAutoCommit(true);

            stmnt.close();
            sqlConn.close();

            return id;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                }
            }

            if (sqlConn != null) {
                try {
                    sqlConn.close();
                } catch (SQLException e) {
                }
            }
        }
    }
}
