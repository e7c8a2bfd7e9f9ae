/*
 * Checked exception that adds no fields or constructors to Exception.
 */
package com.raltarel.scripting;

public class ScriptCompilationException extends Exception {

}
