/*
 * Frames license commands for the connection in two formats and decodes the replies. Client
 * commands go out as "LOCK ", a length byte and a buffer encrypted with client_crypto_encrypt, and
 * replies come back through client_crypto_decrypt. Application commands go out as "LIC ", a seed
 * character and data scrambled with a running offset. The host_* methods use the opposite
 * parameter sets, so host_crypto_decrypt undoes client_crypto_encrypt, and client_crypto_decrypt
 * undoes host_crypto_encrypt.
 */
package com.raltarel.license;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;
import com.raltarel.network.r.ConnectionFilter;

public class LicenseDataTransporter
{
  protected Connection conn;

  public LicenseDataTransporter(Connection conn)
  {
    this.conn = conn;
  }

  public Connection getConnection() {
    return this.conn;
  }

  public synchronized byte[] getClientLicenseAnswer(byte[] cmd)
    throws CommandException
  {
    return getClientLicenseAnswer(cmd, true);
  }

  /**
   * Puts cmd between a 4-byte zero prefix and 10 trailing zero bytes before encrypting. A 6-byte
   * command gives a 20-byte buffer and a 26-byte frame. The length goes in one byte, so buffers
   * longer than 255 bytes wrap.
   */
  public synchronized byte[] getClientLicenseAnswer(byte[] cmd, boolean removeNull)
    throws CommandException
  {
    byte[] encryptStuff = new byte[4 + cmd.length + 10];

    System.arraycopy(cmd, 0, encryptStuff, 4, cmd.length);

    byte[] sendArray = new byte[6 + encryptStuff.length];
    System.arraycopy("LOCK ".getBytes(), 0, sendArray, 0, 5);

    sendArray[5] = (byte)encryptStuff.length;

    System.arraycopy(client_crypto_encrypt(encryptStuff), 0, sendArray, 6, encryptStuff.length);

    byte[] ans = this.conn.getCommandAnswer(sendArray);

    // The first byte of the answer is dropped before decryption.
    byte[] r_ans = new byte[ans.length - 1];
    System.arraycopy(ans, 1, r_ans, 0, ans.length - 1);
    r_ans = client_crypto_decrypt(r_ans);
    // The result is the bytes from index 4 up to the first zero after it. If no zero follows, the
    // whole decrypted buffer, prefix included, is returned.
    if (removeNull) {
      for (int i = 4; i < r_ans.length; i++) {
        if (r_ans[i] == 0) {
          byte[] result = new byte[i - 4];
          System.arraycopy(r_ans, 4, result, 0, result.length);
          return result;
        }
      }
    }

    return r_ans;
  }

  public synchronized byte[] getApplicationLicenseAnswer(byte[] command) throws CommandException
  {
    // The seed is fixed at 1 and sent as one character after "LIC ". The reply's first byte
    // carries the seed that was used to scramble the rest of the reply.
    int seed = 1;

    byte[] cmdbegin = ("LIC " + (char) seed).getBytes();
    byte[] scrdata = scramble(seed, command);

    byte[] outdata = new byte[cmdbegin.length + command.length];
    System.arraycopy(cmdbegin, 0, outdata, 0, cmdbegin.length);
    System.arraycopy(scrdata, 0, outdata, cmdbegin.length, scrdata.length);

    byte[] srvReply = this.conn.getCommandAnswer(outdata);

    seed = srvReply[0];
    byte[] toUnscr = new byte[srvReply.length - 1];
    System.arraycopy(srvReply, 1, toUnscr, 0, srvReply.length - 1);
    return unscramble(seed, toUnscr).getBytes();
  }

  /**
   * Subtracts a running sum of the seed from each byte, mod 256. Seed 1 turns {10,10,10} into
   * {9,8,7}, and unscramble adds the same sums back.
   */
  private static final synchronized byte[] scramble(int seed, byte[] data)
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

  private static final synchronized String unscramble(int seed, byte[] data)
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

  public static byte[] client_crypto_decrypt(byte[] in)
  {
    byte[][] map = { { 0, -78 }, { 3, -128 }, { 4, -38 }, { 6, 31 } };

    return general_decrypt(in, 3, 183, map);
  }

  public static byte[] client_crypto_encrypt(byte[] in) {
    byte[][] map = { { 1, 35 }, { 3, -119 }, { 6, 90 }, { 7, -12 } };

    return general_encrypt(in, 2, 85, map);
  }

  public static byte[] host_crypto_encrypt(byte[] in) {
    byte[][] map = { { 0, -78 }, { 3, -128 }, { 4, -38 }, { 6, 31 } };

    return general_encrypt(in, 3, 183, map);
  }

  public static byte[] host_crypto_decrypt(byte[] in) {
    byte[][] map = { { 1, 35 }, { 3, -119 }, { 6, 90 }, { 7, -12 } };

    return general_decrypt(in, 2, 85, map);
  }

  /**
   * Writes each map value at its index in the 10-byte seed, or writes 1 at every mapped index when
   * erase is set.
   */
  private static void fillMap(byte[] arr, byte[][] map, boolean erase) {
    for (int i = 0; i < map.length; i++)
      arr[map[i][0]] = (byte)(erase ? 1 : map[i][1]);
  }

  // The last 10 bytes carry the RC4 key seed; the payload is RC4-encrypted,
  // then the whole buffer is chained with xor and shifted additions.
  private static byte[] general_encrypt(byte[] in, int shift, int xor, byte[][] seedKey)
  {
    // The input needs at least 10 bytes. The key is built from the trailing bytes with the map's
    // values patched in, while the output carries 1 at those mapped positions.
    int seedDataPos = in.length - 10;

    byte[] outPut = new byte[in.length];
    byte[] keySeed = new byte[10];
    System.arraycopy(in, seedDataPos, keySeed, 0, 10);
    fillMap(keySeed, seedKey, false);
    ConnectionFilter c = ConnectionFilter.getInstance();

    // initKey must run before rc4, because rc4 uses the key state held in the filter.
    c.initKey(keySeed);

    System.arraycopy(in, seedDataPos, outPut, seedDataPos, 10);

    for (int i = 0; i < seedKey.length; i++) {
      outPut[(seedDataPos + seedKey[i][0])] = 1;
    }

    byte[] rc4Encrypt = new byte[seedDataPos];

    System.arraycopy(in, 0, rc4Encrypt, 0, seedDataPos);

    rc4Encrypt = c.rc4(rc4Encrypt);

    System.arraycopy(rc4Encrypt, 0, outPut, 0, seedDataPos);

    // Each byte becomes its XOR with the original byte after it. The backward loop then adds to
    // each byte the already-final next byte XORed with xor, plus its index shifted left by shift.
    for (int i = 1; i < outPut.length; i++) {
      outPut[(i - 1)] = (byte)(outPut[i] & 0xFF ^ outPut[(i - 1)] & 0xFF);
    }

    for (int i = outPut.length - 1; i > 0; i--) {
      byte d = (byte)(outPut[i] ^ (byte)xor);
      int sh = i - 1 << shift;
      d = (byte)(d + sh);
      outPut[(i - 1)] = (byte)(outPut[(i - 1)] + d);
    }

    return outPut;
  }

  /**
   * Undoes general_encrypt in reverse order. The forward pass subtracts, using each next byte
   * before it changes, and the backward pass restores the XOR chain from the end. The trailing 10
   * bytes still hold 1 at the mapped positions.
   */
  private static byte[] general_decrypt(byte[] in, int shift, int xor, byte[][] seedKey)
  {
    int seedDataPos = in.length - 10;
    byte[] descrambled = new byte[in.length];
    System.arraycopy(in, 0, descrambled, 0, in.length);

    for (int i = 1; i < descrambled.length; i++) {
      byte d = (byte)(descrambled[i] ^ (byte)xor);
      int sh = i - 1 << shift;
      d = (byte)(d + sh);
      descrambled[(i - 1)] = (byte)(descrambled[(i - 1)] - d);
    }
    for (int i = descrambled.length - 1; i > 0; i--) {
      descrambled[(i - 1)] = (byte)(descrambled[i] & 0xFF ^ descrambled[(i - 1)] & 0xFF);
    }

    byte[] keySeed = new byte[10];
    System.arraycopy(descrambled, seedDataPos, keySeed, 0, 10);
    fillMap(keySeed, seedKey, false);
    ConnectionFilter c = ConnectionFilter.getInstance();

    c.initKey(keySeed);

    byte[] encryptData = new byte[seedDataPos];
    System.arraycopy(descrambled, 0, encryptData, 0, seedDataPos);
    encryptData = c.rc4(encryptData);

    fillMap(keySeed, seedKey, true);
    System.arraycopy(encryptData, 0, descrambled, 0, seedDataPos);
    return descrambled;
  }
}
