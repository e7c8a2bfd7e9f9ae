/*
 * Same layout as Type13Line; the parsed type stays 14 when re-encoded.
 */
package com.raltarel.priority;

public class Type14Line extends Type13Line {
    public int getType(){
        return TYPE_14;
    }
    public Type14Line(int lineNo, int[] line) {
        super(lineNo, line);
    }
}
