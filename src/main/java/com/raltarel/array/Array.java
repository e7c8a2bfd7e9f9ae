package com.raltarel.array;

import com.raltarel.connection.CommandException;
import com.raltarel.scripting.Script;
import com.raltarel.scripting.ScriptException;
import com.raltarel.scripting.ScriptManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Array is used to handle the private script array.
 * At the moment one array with same name is used, so there can only be
 * one active at a time.
 *
 * Array uses Raltarel Server scripting to create a range of variables in
 * ARRAY(index).
 *
 */
public class Array {

    /**
     * First index number covered by the cached indexes; indexes[0] holds index start.
     */
    private int start;
    private Index[] indexes;
    private ScriptManager sm;
    private Script script;

    public Array(ScriptManager sm, int start, int length) throws CommandException, ScriptException, IOException {
        this.start = start;
        this.sm = sm;
        // For each index in [start, start + length) the script prints one line "<ARRAY(A) +
        // 1>,<ARRAY(A)>". For example, start 10 and length 3 print lines for 10, 11 and 12.
        script = sm.createScript("arrayList",
                "A = " + start + "\n" +
                "B = " + (start + length) + "\n" +
                "WHILE(A LT B)\n" +
                "BEGIN\n" +
                "1 + ARRAY(A) \",\"ARRAY(A)\"\\n\"\n" +
                "A = A + 1\n" +
                "END");

        // One slot per index in the window, filled in the order the script prints its lines.
        indexes = new Index[length];

        BufferedReader reader = new BufferedReader(new StringReader(script.execute()));
        String cval = null;
        int cnt = 0;
        while ((cval = reader.readLine()) != null) {
            boolean isNumber = true;
            int end;
            // Splits at the first comma: the text before it is the "1 +" result and the text after
            // it is the raw value. A line without a comma makes substring throw
            // StringIndexOutOfBoundsException.
            String v1 = cval.substring(0, end = cval.indexOf(','));
            String v2 = cval.substring(end + 1);

            try {
                int iv1 = Integer.parseInt(v1);
                int iv2 = Integer.parseInt(v2);
                if (iv1 == iv2 + 1) {
                    isNumber = true;
                } else {
                    isNumber = false;
                }
            } catch (NumberFormatException nfe) {
                isNumber = false;
            }

            // The slot and the index both use cnt before it is incremented, so slot 0 holds index
            // start. With start 10, the first line becomes index 10.
            indexes[cnt] = new IndexImpl(start + cnt++, v2);
        }
    }

    /**
     * Inner class to handle an index in the array.
     */
    class IndexImpl implements Index {

        private int index;
        private String value;

        /**
         * value is the text read when the Index was built, or last written by setValue.
         */
        public IndexImpl(int index, String value) {
            this.index = index;
            this.value = value;
        }

        /**
         * Returns the current index
         *
         * @return index
         */
        public int getIndex() {
            return index;
        }

        /**
         * Returns the current value for this index
         *
         * @return value of index
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value on this index. If the value could be interpreted as
         * a numeric value no quotes are set. Otherwise quotes are set before
         * send to server.
         *
         * @param value to set
         * @throws CommandException
         * @throws ScriptException
         */
        public void setValue(String value) throws ScriptException, CommandException {
            String text = value;
            // The parse only decides the quoting. Integers are sent bare, and any other text gets
            // a quote added on each side that lacks one, so abc becomes "abc".
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                if (!value.startsWith("\"")) {
                    value = "\"" + value;
                }
                if (!value.endsWith("\"")) {
                    value = value + "\"";
                }
            }

            // Builds, for example, SETARRAY(7 42) for an integer and SETARRAY(7 "hi") for text.
            StringBuffer script = new StringBuffer("SETARRAY(").append(index).append(' ').append(value).append(")");

            Script sa = sm.createScript("setArray", script.toString());
            sa.execute();
            this.value = text;
        }

        /**
         * Sets the value on this index as a number.
         *
         * @param value to set
         * @throws CommandException
         * @throws ScriptException
         */
        public void setValue(int value) throws ScriptException, CommandException {
            setValue(String.valueOf(value));
        }
    }

    /**
     * Returns the index. Indexes outside the loaded range are read from
     * the server.
     *
     * @param index to get.
     * @return The index.
     * @throws CommandException
     * @throws ScriptException
     */
    public Index getIndex(int index) throws ScriptException, CommandException {
        // Inside the loaded window the cached object is returned, so repeated calls give the same
        // Index. With start 10 and length 3, indexes 10 to 12 are cached and 13 is fetched.
        if(index >= start && index < start + indexes.length) {
            return indexes[index - start];
        } else {
            Script aentry = sm.createScript("aentry","ARRAY(" + index +")");

            // The script output is taken as the value without parsing or trimming.
            return new IndexImpl(index,aentry.execute());
        }
    }
}
