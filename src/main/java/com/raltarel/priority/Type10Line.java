/*
 * Wraps a type 10 priority line, exposing a category and a first and last button at fields 3, 4
 * and 5.
 */
package com.raltarel.priority;

import com.raltarel.util.Utils;

public class Type10Line implements Line {

    private int[] line;

    private final int CATEGORY=3;

    private final int BUTTON_FROM=4;

    private final int BUTTON_TO=5;

    private int lineNo;

    public Type10Line(int lineNo, int[] line) {
        this.lineNo = lineNo;
        // A shorter array is copied into a zero-filled six-element array so that fields 3 to 5
        // exist. Otherwise the caller's array itself is kept, and the setters write into it.
        if (line.length < 6) {
            this.line=new int[6];
            System.arraycopy(line,0,this.line,0,line.length);
        }else
            this.line = line;
    }

    public int getLineNumber() {
        return lineNo;
    }

    public String getIniString() {
        return Utils.arrayToString(line);
    }

    public int getType() {
        return TYPE_10;
    }


    public void setCategory(int category) {
        line[CATEGORY]=category;
    }

    public void setFirstButton(int button) {
        line[BUTTON_FROM]=button;
    }

    public void setLastButton(int button) {
        line[BUTTON_TO]=button;
    }

    public int getCategory() {
        return line[CATEGORY];
    }

    public int getFirstButton() {
        return line[BUTTON_FROM];
    }

    public int getLastButton() {
        return line[BUTTON_TO];
    }
}
