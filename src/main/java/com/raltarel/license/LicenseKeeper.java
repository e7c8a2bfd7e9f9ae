/*
 * Stores and deletes license keys as byte arrays, and receives the connection to the license
 * server.
 */
package com.raltarel.license;

import com.raltarel.connection.Connection;

public abstract interface LicenseKeeper
{
  public abstract byte[][] getLicenseKeys();

  public abstract void putLicenseKey(byte[] key);

  public abstract void removeLicenseKey(byte[] license);

  public abstract void setConnection(Connection conn);
}
