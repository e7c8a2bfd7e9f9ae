/*
 * Checked exception for staff errors with an optional numeric code; the one-argument constructor
 * leaves the code at 0.
 */
package com.raltarel.staff;

public class StaffException extends Exception {

  protected int err;

  public StaffException(String message) {
    super(message);
  }

  public StaffException(String message, int err) {
    super(message);
    this.err = err;
  }

  public int getErrorCode() {
    return err;
  }
}
