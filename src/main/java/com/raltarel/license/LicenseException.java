/*
 * Signals a license server refusal or an unusable license reply.
 */
package com.raltarel.license;

public class LicenseException extends Exception
{
  public LicenseException(String message)
  {
    super(message);
  }
}
