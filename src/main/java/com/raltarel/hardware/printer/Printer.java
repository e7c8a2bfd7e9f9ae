/*
 * An empty class with no fields, methods or state.
 */
package com.raltarel.hardware.printer;

public class Printer {
}
