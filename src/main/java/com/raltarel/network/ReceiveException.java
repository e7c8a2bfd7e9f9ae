package com.raltarel.network;

/**
 * Exception thrown if there is a problem receiving
 * 
 */

public class ReceiveException extends Exception {
}
