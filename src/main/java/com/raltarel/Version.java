/*
 * Holds the library version string as a compile-time constant.
 */
package com.raltarel;

public class Version{
    public static final String VERSION = "SE.J11-1.0.0.2";

}
