package com.raltarel.network;

/**
 * Exception thrown if there is a problem sending
 * 
 */

public class SendException extends Exception {
}
