package com.raltarel.network;

/**
 * Marker interface for network related exceptions.
 */
public interface NetworkException {
}
