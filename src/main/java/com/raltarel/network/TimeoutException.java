/*
 * Checked exception that adds no fields or messages.
 */
package com.raltarel.network;

public class TimeoutException extends Exception {

}
