/*
 * Builds the "LIC " frame with a random seed and sends it over the connection. The seed ranges
 * from 0 to 254 and is sent as one character. The scramble and unscramble methods repeat the
 * running-offset scheme of LicenseDataTransporter: seed 3 shifts bytes by 3, 6, 9 and so on.
 */
package com.raltarel.license;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;

import java.util.Random;

public class LicenseTest
{
  protected Connection conn;

  public static void main(String[] args)
  {
    LicenseTest lt = new LicenseTest();
  }

  private byte[] scramble(int seed, byte[] data)
  {
    byte[] back = new byte[data.length];
    int size = data.length;
    int seed_counter = 0;
    for (int i = 0; i < size; i++) {
      seed_counter += seed;
      back[i] = (byte)(data[i] - (seed_counter & 0xFF));
    }
    return back;
  }

  private String unscramble(int seed, byte[] data)
  {
    byte[] back = new byte[data.length];
    int size = data.length;
    int seed_counter = 0;
    for (int i = 0; i < size; i++) {
      seed_counter += seed;
      int value = data[i] & 0xFF;
      back[i] = (byte)(value + seed_counter & 0xFF);
    }
    return new String(back);
  }

  /**
   * Prints the numeric seed after the reply arrives. The reply itself is discarded, and a one-byte
   * zero array is returned.
   */
  protected byte[] getCommandAnswer(byte[] cmd)
    throws CommandException
  {
    String licPrefix = "LIC";
    // The char seed widens to int for scramble, so the seed written in the frame and the offsets
    // applied agree.
    char seed = (char)new Random().nextInt(255);

    byte[] cmdBegin = (licPrefix + " " + seed).getBytes();
    byte[] scrdata = scramble(seed, cmd);

    byte[] outdata = new byte[cmdBegin.length + cmd.length];
    System.arraycopy(cmdBegin, 0, outdata, 0, cmdBegin.length);
    System.arraycopy(scrdata, 0, outdata, cmdBegin.length, scrdata.length);

    byte[] srvReply = this.conn.getCommandAnswer(outdata);
    System.out.println((int) seed);

    return new byte[1];
  }
}
