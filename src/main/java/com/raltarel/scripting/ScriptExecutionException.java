/*
 * Checked exception adding nothing to Exception; only the default constructor exists.
 */
package com.raltarel.scripting;

public class ScriptExecutionException extends Exception {

}
