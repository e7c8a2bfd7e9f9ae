/*
 * Keeps license keys in a file named licKeys in the working directory. Each key is one record: a
 * length byte followed by the key bytes, so the key "AB" is stored as 2,'A','B'. Keys are appended
 * one at a time and read back all together.
 */
package com.raltarel.license;

import com.raltarel.connection.Connection;

import java.io.RandomAccessFile;
import java.util.Vector;

public class LicKeeperAdapter implements LicenseKeeper {

  private String fileName = "licKeys";

  RandomAccessFile thefile;

  public LicKeeperAdapter() {
    try {
      this.thefile = new RandomAccessFile(this.fileName, "rw");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads records until end of file, then truncates the file, so each stored key is returned by
   * only one call. If a record is cut short, readFully throws and the keys read before it are
   * still returned.
   */
  public byte[][] getLicenseKeys() {
    Vector keys = new Vector();
    int b = 0;
    long lastpos = 0L;
    String length = "";
    try {
      this.thefile.seek(0L);
      while (true) {
        int keysize = this.thefile.read();
        if (keysize == -1)
          break;
        byte[] arr = new byte[keysize];
        this.thefile.readFully(arr);
        keys.add(arr);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    byte[][] ret = new byte[keys.size()][];
    for (int i = 0; i < keys.size(); i++) {
      ret[i] = ((byte[]) keys.get(i));
    }
    try {
      this.thefile.setLength(0L);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  public void putLicenseKey(byte[] key) {
    try {
      this.thefile.seek(this.thefile.length());
      // write(int) keeps only the low 8 bits of the length, so only key lengths from 0 to 255 read
      // back correctly.
      this.thefile.write(key.length);
      this.thefile.write(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeLicenseKey(byte[] license) {
  }

  public void setConnection(Connection conn) {
  }
}
