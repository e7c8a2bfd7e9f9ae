/*
 * Keeps a type 18 line's fields unchanged and writes them back as they are.
 */
package com.raltarel.priority;

import com.raltarel.util.Utils;

public class Type18Line implements Line {

    private int lineNo;

    private int[] line;

    public Type18Line(int lineNo, int[] line) {
        this.lineNo = lineNo;
        this.line = line;
    }

    /**
     * Builds a blank line of six fields, all zero except the type code 18.
     */
    public Type18Line(int lineNo) {
        int[] line=new int[6];
        line[0]=18;
        this.lineNo=lineNo;
        this.line=line;

    }


    public int getLineNumber() {
        return lineNo;
    }

    public String getIniString() {
        return Utils.arrayToString(line); 
    }

    public int getType() {
        return 18;
    }
}
