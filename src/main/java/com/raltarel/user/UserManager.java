/*
 * Builds the configured users from LOGIN settings, which a SettingsManager created on the
 * connection in the constructor reads. The code of each user comes from its login entry.
 */
package com.raltarel.user;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.settings.SettingsManager;

/**
 * This class handles all user related functions
 *
 * 
 *
 */
public abstract class UserManager {
    protected Connection conn;
    protected SettingsManager sets;

    protected UserManager(Connection conn) {
        this.conn = conn;
        this.sets = new SettingsManager(conn) {};
    }

    /*
     * Gets all available users
     *
     * @return an array of <code>User</code> that
     * contais all configured users.
     */
    public User[] getUsers() throws CommandException{
        int max;
        // LOGIN MAX gives the user count. Names and login strings are then read from index 1 for
        // that many entries, and a count of zero gives an empty array.
        String[] names = this.sets.getStringList("LOGIN", "NAME", 1, max=this.sets.getNumericSetting("LOGIN", "MAX"));
        String[] login = this.sets.getStringList("LOGIN", "LOGIN", 1, max);

        User[] users = new User[max];
        for(int i = 0; i < max; i++) {
            // Only the text before the first comma is parsed as the code, so "12,x" gives 12. An
            // entry with no comma makes indexOf return -1, and substring then throws.
            users[i] = new myUser(names[i], Integer.parseInt(login[i].substring(0, login[i].indexOf(","))));
        }
        return users;
    }


    class myUser implements User {
        private int loginCode;

        private String loginName;

        public myUser(String loginName, int loginCode) {
            this.loginName = loginName;
            this.loginCode = loginCode;
        }

        public String getLoginName() {
            return this.loginName;
        }

        public int getLoginCode() {
            return this.loginCode;
        }
    }
}
