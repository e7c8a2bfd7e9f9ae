/*
 * Manages licenses over a LicenseDataTransporter. Application accounts are plain strings opened
 * with OPEN and persisted through a LicenseKeeper, and client accounts are ClientLicense objects
 * opened with POPEN. A keep-alive thread polls every open account about every 10 seconds. It
 * refreshes each live client license's timestamp, and it drops a license, notifying its listener,
 * when the server answers 'N'. Keys stored by an earlier run are closed during construction.
 * Replies are read by their first byte, 'Y' (89) or 'N' (78).
 */
package com.raltarel.license;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.scripting.ScriptManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Timer;

public class LicenseHandler
{
    private static final char VERSION_R = 'r';
    private static final char VERSION_Q = 'q';
    private static final char VERSION_P = 'p';
    protected final int TIMEOUT = 6;

    protected Timer timer;
    protected int ranngeStart = 100;
    protected int ranngeEnd = 200;
    protected int interval = 1000;
    protected ScriptManager sm;
    protected LicenseDataTransporter ldt;
    /**
     * Holds the account strings returned by openApplicationAccount. The keep-alive thread pings
     * each of them.
     */
    protected Vector applicationAccounts;
    /**
     * Holds open ClientLicense objects. It also serves as the lock for opening, closing,
     * validating and polling client accounts.
     */
    protected Vector clientAccounts;
    /**
     * Maps a ClientLicense to the listener told when the server drops it. Lookups use the same
     * license instance that was put in.
     */
    protected Hashtable listeners;
    protected Connection conn;
    public LicenseKeeper lick;
    /**
     * Every keep-alive thread loops while this is true. stop and finalize clear it.
     */
    boolean tRun = true;

    /**
     * Starts the keep-alive thread, then hands the keeper the connection before reading keys. Each
     * key the keeper still holds is closed on the server. The keeper file is emptied by that read.
     */
    public LicenseHandler(LicenseDataTransporter ldt, LicenseKeeper lick)
            throws CommandException, LicenseException
    {
        this.lick = lick;
        this.ldt = ldt;
        this.applicationAccounts = new Vector();
        this.clientAccounts = new Vector();
        this.listeners = new Hashtable();
        new LicenseKeepAliveThread().start();
        lick.setConnection(ldt.getConnection());
        byte[][] lics = lick.getLicenseKeys();
        for (int i = 0; i < lics.length; i++)
        {
            closeApplicationAccount(new String(lics[i]));
        }

    }

    /**
     * Sends GV and returns the character five places after "55.01". If that marker is missing,
     * indexOf gives -1 and the character at index 4 is returned.
     */
    public char getQWinVersion()
            throws CommandException
    {
        String verText = new String(this.ldt.getConnection()
                .getCommandAnswer("GV".getBytes()));
        char ver = verText.charAt(verText.indexOf("55.01") + 5);
        return ver;
    }

    /**
     * Drops the two-byte status prefix and the last byte, then parses the number after the first
     * space. The reply "Y 3 10" plus a trailing byte yields 10, while getUsedUsersByAccount yields
     * 3 from the same reply.
     */
    public int getUsersByAccount(String account)
            throws CommandException, LicenseException
    {
        byte[] srvRep = this.ldt.getApplicationLicenseAnswer(("USERS " + account
                + " " + 6).getBytes());
        if (srvRep[0] == 89)
        {
            String val = new String(srvRep, 2, srvRep.length - 3);
            return Integer.parseInt(val.substring(val.indexOf(' ') + 1));
        }

        throw new LicenseException("Could not get usercount for account "
                + account);
    }

    /**
     * Logs replies that are empty, short, or not 'Y'. It throws only on 'N', and returns -1 when
     * the reply is empty or starts with any other byte.
     */
    public synchronized int getUsedUsersByAccount(String account)
            throws CommandException, LicenseException
    {
        byte[] srvRep = this.ldt.getApplicationLicenseAnswer(("USERS " + account
                + " " + 6).getBytes());
        if (srvRep.length > 0)
        {
            if ((srvRep[0] != 89) || (srvRep.length < 4))
            {
                System.out.println("'" + new String(srvRep) + "' " + srvRep.length);
            }
        }
        else {
            System.out.println("empty ");
        }
        if (srvRep.length > 0)
        {
            if (srvRep[0] == 89)
            {
                String val = new String(srvRep, 2, srvRep.length - 3);
                return Integer.parseInt(val.substring(0, val.indexOf(' ')));
            }
            if (srvRep[0] == 78)
            {
                throw new LicenseException("Could not get usercount for account "
                        + account);
            }
        }
        return -1;
    }

    /**
     * Gives one flag per byte after the two-byte prefix, true for '1' (49). "Y 101" gives {true,
     * false, true}. The array also has a slot for the reply's last byte.
     */
    public boolean[] getOptionsByAccount(String account)
            throws CommandException, LicenseException
    {
        byte[] srvRep = this.ldt.getApplicationLicenseAnswer(("OPTIONS "
                + account + " " + 6).getBytes());
        boolean[] opts = new boolean[srvRep.length - 2];
        if (srvRep[0] == 89)
        {
            for (int i = 2; i < srvRep.length; i++)
            {
                if (srvRep[i] == 49)
                    opts[(i - 2)] = true;
                else {
                    opts[(i - 2)] = false;
                }
            }

        }
        else throw new LicenseException("Could not get options for account "
                    + account);
        return opts;
    }

    /**
     * Works only when getQWinVersion reports 'r', and each call starts another keep-alive thread.
     * The comma-separated slot list after the two-byte prefix is parsed: "Y 1,2,5" gives {1,2,5}.
     * An 'N' reply gives an empty array.
     */
    public int[] getAvailabeSlotsByApp(int appId)
            throws CommandException, LicenseException
    {
        if (getQWinVersion() == 'r')
        {
            new LicenseKeepAliveThread().start();
            int tokenCount = 0;
            byte[] srvBuf = this.ldt.getApplicationLicenseAnswer(("QUERY "
                    + appId + " " + 6).getBytes());
            String srvReply = new String(srvBuf, 0, srvBuf.length - 1);
            int[] ret;
            if (!srvReply.startsWith("N"))
            {
                StringTokenizer sToken = new StringTokenizer(srvReply.substring(2), ",");
                ret = new int[sToken.countTokens()];
                while (sToken.hasMoreElements())
                {
                    ret[(tokenCount++)] = Integer.parseInt(sToken.nextToken());
                }
            }
            else ret = new int[0];
            return ret;
        }

        throw new LicenseException("Wrong Q-Win version, Must be R");
    }

    /**
     * The account text after the two-byte prefix is kept in applicationAccounts and saved to the
     * keeper. Storing the key there lets a later handler close the account on startup.
     */
    public String openApplicationAccount(int slot)
            throws CommandException, LicenseException
    {
        byte[] srvBuf = this.ldt.getApplicationLicenseAnswer(("OPEN " + slot
                + " " + 6).getBytes());
        String srvReply = new String(srvBuf, 0, srvBuf.length - 1);
        if (!srvReply.startsWith("N"))
        {
            String ret = srvReply.substring(2);
            this.applicationAccounts.add(ret);
            this.lick.putLicenseKey(ret.getBytes());
            return ret;
        }
        throw new LicenseException("Account could not be opened");
    }

    /**
     * The list entry removed is the one equal to the CLOSE reply text. The account key is then
     * passed to the keeper for removal.
     */
    public void closeApplicationAccount(String account)
            throws CommandException
    {
        this.applicationAccounts.remove(new String(this.ldt.getApplicationLicenseAnswer(("CLOSE " + account).getBytes())));
        this.lick.removeLicenseKey(account.getBytes());
    }

    /**
     * Finds an open license with the same account, then checks the timestamp of the license passed
     * in. That timestamp must be under 120000 ms, two minutes, old. An unknown account is invalid.
     */
    public boolean isValid(ClientLicense license)
    {
        synchronized (this.clientAccounts)
        {
            for (int i = 0; i < this.clientAccounts.size(); i++)
            {
                if (license.equals(this.clientAccounts.get(i)))
                {
                    if (System.currentTimeMillis() - license.getLastValid() > 120000L)
                    {
                        return false;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    public boolean[] getClientOptions(ClientLicense lic)
            throws CommandException, LicenseException
    {
        // The reply keeps its 4-byte prefix, so the status is at index 4. Three big-endian 32-bit
        // words at bytes 6, 10 and 14 are unpacked lowest bit first, so bit i of word k sets
        // bits[32k+i]. A first word of 5 sets bits 0 and 2.
        byte[] ans = this.ldt.getClientLicenseAnswer(("PGET " + lic.account + " " + 6).getBytes(), false);
        boolean[] bits = (boolean[])null;
        if (ans[4] == 89)
        {
            long b1 = ((ans[6] & 0xFF) << 24) + ((ans[7] & 0xFF) << 16)
                    + ((ans[8] & 0xFF) << 8) + (ans[9] & 0xFF);
            long b2 = ((ans[10] & 0xFF) << 24) + ((ans[11] & 0xFF) << 16)
                    + ((ans[12] & 0xFF) << 8) + (ans[13] & 0xFF);
            long b3 = ((ans[14] & 0xFF) << 24) + ((ans[15] & 0xFF) << 16)
                    + ((ans[16] & 0xFF) << 8) + (ans[17] & 0xFF);

            bits = new boolean[96];
            for (int i = 0; i < 32; i++)
            {
                bits[(i + 0)] = ((b1 & 1 << i) != 0L);
            }
            for (int i = 0; i < 32; i++)
            {
                bits[(i + 32)] = ((b2 & 1 << i) != 0L);
            }
            for (int i = 0; i < 32; i++)
            {
                bits[(i + 64)] = ((b3 & 1 << i) != 0L);
            }
        }
        else
        {
            throw new LicenseException("Unable to get options for account "
                    + lic.account);
        }

        return bits;
    }

    /**
     * The server is asked to close the account first. If it does not answer 'N' but the license is
     * not in clientAccounts, the exception is still thrown after the server-side close.
     */
    public void closeClientAccount(ClientLicense license)
            throws CommandException, LicenseException
    {
        synchronized (this.clientAccounts)
        {
            byte[] answer = this.ldt.getClientLicenseAnswer(("CLOSE " + license.getAccount()).getBytes());

            if (answer[0] == 78)
            {
                throw new LicenseException("Unable to close account "
                        + license.getAccount() + " on slot " + license.getSlot());
            }
            for (int i = 0; i < this.clientAccounts.size(); i++)
            {
                if (license.equals(this.clientAccounts.get(i)))
                {
                    this.clientAccounts.remove(i);
                    return;
                }

            }

            throw new LicenseException("Unable to remove account "
                    + license.getAccount() + " on slot " + license.getSlot()
                    + " from update list.");
        }
    }

    /**
     * Opens on slot 1 with no listener.
     */
    public ClientLicense openClientAccount() throws CommandException,
            LicenseException
    {
        return openClientAccount(1, null);
    }

    public ClientLicense openClientAccount(ActionListener listener)
            throws CommandException, LicenseException
    {
        return openClientAccount(1, listener);
    }

    /**
     * Parses a reply such as "Y AB12 x" into the account "AB12": the text after the prefix, up to
     * the first space. The license is timestamped before it is registered, so isValid accepts it
     * right away.
     */
    public ClientLicense openClientAccount(int slot, ActionListener listener)
            throws CommandException, LicenseException
    {
        synchronized (this.clientAccounts)
        {
            byte[] account = this.ldt.getClientLicenseAnswer(("POPEN " + slot).getBytes());
            String accountID = new String(account);
            if (accountID.charAt(0) == 'Y')
            {
                accountID = accountID.substring(2);
                accountID = accountID.substring(0, accountID.indexOf(' ') != -1
                        ? accountID.indexOf(' ') : accountID.length());
                ClientLicense license = new ClientLicense();
                license.account = accountID;
                license.slotNr = slot;
                license.tick();
                if (listener != null)
                {
                    this.listeners.put(license, listener);
                }
                this.clientAccounts.add(license);
                return license;
            }

            throw new LicenseException("Account could not be opened");
        }
    }

    /**
     * Each pass pings every application account with USERS, ignoring the answers. It then sends
     * PGET for each client license while holding the clientAccounts lock. Any CommandException
     * ends the thread for good.
     */
    private class LicenseKeepAliveThread extends Thread
    {
        int times = 0;

        private LicenseKeepAliveThread()
        {
        }

        public void run()
        {
            while (LicenseHandler.this.tRun)
            {
                Enumeration enu = LicenseHandler.this.applicationAccounts.elements();
                while (enu.hasMoreElements())
                {
                    try
                    {
                        LicenseHandler.this.ldt.getApplicationLicenseAnswer(("USERS " + enu.nextElement().toString() + " " + 6).getBytes());
                    }
                    catch (CommandException e)
                    {
                        return;
                    }
                }

                synchronized (LicenseHandler.this.clientAccounts)
                {
                    enu = LicenseHandler.this.clientAccounts.elements();
                    long time = System.currentTimeMillis();
                    while (enu.hasMoreElements())
                    {
                        try
                        {
                            ClientLicense lic = (ClientLicense)enu.nextElement();
                            byte[] ans = LicenseHandler.this.ldt.getClientLicenseAnswer(("PGET " + lic.getAccount() + " " + 6).getBytes(), false);
                            // 'N' at index 4 means the server dropped the account. The listener
                            // gets the license as the event source and the raw reply as the
                            // command string, and the license is removed. Any other answer
                            // refreshes the license's timestamp.
                            if (ans[4] == 78)
                            {
                                ActionListener listener = (ActionListener)LicenseHandler.this.listeners.get(lic);
                                if (listener != null)
                                {
                                    listener
                                            .actionPerformed(new ActionEvent(lic,
                                            0, new String(ans)));
                                }
                                LicenseHandler.this.clientAccounts.remove(lic);
                            }
                            else
                            {
                                lic.tick();
                            }

                        }
                        catch (CommandException e)
                        {
                            return;
                        }
                    }

                    time = System.currentTimeMillis() - time;
                }
                try
                {
                    // The 10-second pause keeps licenses well inside isValid's two-minute window.
                    Thread.sleep(10000L);
                }
                catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Running threads exit at their next loop check, so the wait can be up to one 10-second sleep.
     */
    public void stop()
    {
        this.tRun = false;
    }

    /**
     * Sends cmd plus a space and drops the two-character status prefix. It keeps at most 15
     * characters.
     */
    private String getNumber(String cmd) throws CommandException
    {
        String answer = new String(this.ldt.getApplicationLicenseAnswer((cmd + " ").getBytes())).substring(2);
        if (answer.length() > 15) answer = answer.substring(0, 15);
        return answer;
    }

    public String getInterfaceNumber() throws CommandException
    {
        return getNumber("INO");
    }

    public String getSerialNumber() throws CommandException
    {
        return getNumber("SNO");
    }

    public String getPID() throws CommandException
    {
        return getNumber("RNO");
    }

    /**
     * Clears the run flag so that the keep-alive threads stop on their next pass.
     */
    public void finalize() throws Throwable
    {
        this.tRun = false;
        super.finalize();
    }
}
