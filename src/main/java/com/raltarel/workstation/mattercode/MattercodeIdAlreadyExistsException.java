/*
 * Checked exception thrown when saving a matter whose id another line already uses.
 */
package com.raltarel.workstation.mattercode;

public class MattercodeIdAlreadyExistsException extends Exception {

}
