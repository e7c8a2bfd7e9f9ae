/*
 * Keeps the fields of any line with no matching class so they are written back unchanged; getType
 * returns TYPE_UNSUPPORTED.
 */
package com.raltarel.priority;

import com.raltarel.util.Utils;

public class UnsupportedLine implements Line {

    private int[] line;

    private int lineNo;

    public UnsupportedLine(int lineNo, int[] line) {
        this.lineNo = lineNo;
        this.line = line;
    }

    /**
     * Returns the raw first field, such as 113, not the two-digit type.
     */
    public int getOrginType() {
        return line[0];
    }

    public int getLineNumber() {
        return lineNo;
    }

    public String getIniString() {
        return Utils.arrayToString(line);
    }

    public int getType() {
        return 0;
    }


}
