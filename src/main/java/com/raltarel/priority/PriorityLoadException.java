/*
 * Checked exception carrying only a message, for failures while loading priority levels.
 */
package com.raltarel.priority;

public class PriorityLoadException extends Exception {
    public PriorityLoadException(String s) {
        super(s);
    }
}
