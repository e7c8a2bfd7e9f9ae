/*
 * Checked exception for group errors, such as an unknown group ID in GroupContext; getErrorCode
 * returns 0 unless a code was given.
 */
package com.raltarel.staff;

public class StaffGroupException extends Exception {

  protected int err;

  public StaffGroupException(String message) {
    super(message);
  }

  public StaffGroupException(String message, int err) {
    super(message);
    this.err = err;
  }

  public int getErrorCode() {
    return err;
  }
}
