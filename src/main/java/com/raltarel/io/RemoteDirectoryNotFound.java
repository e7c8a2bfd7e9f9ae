package com.raltarel.io;

/**
 * Exception signalling that a remote directory could not be found
 */
public class RemoteDirectoryNotFound extends Exception{

}
