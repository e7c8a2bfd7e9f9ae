package com.raltarel.priority;

public interface Line {

    /**
     * get the line linenumber
     * 
     * @return the line linenumber
     */
    public int getLineNumber();

    /**
     * get the line represented as a ini settings string
     * 
     * @return the ini representation of the line
     */
    public String getIniString();

    public static final int TYPE_10 = 0xa;

    public static final int TYPE_13 = 0xd;

    public static final int TYPE_14 = 0xe;

    public static final int TYPE_18 = 0x12;

    public static final int TYPE_UNSUPPORTED = 0;
    /**
     * get the line type
     * 
     * @return int (also see TYPE_xx in this interface)
     */
    public int getType();
}
