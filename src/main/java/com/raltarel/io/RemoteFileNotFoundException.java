package com.raltarel.io;

/**
 * Exception signalling that a remote file could not be found
 */
public class RemoteFileNotFoundException extends Exception {

}
