/*
 * Reads and edits priority levels and their program lines in a remote settings store reached
 * through a script manager's connection. getPriorities waits while a command answers Y, then runs
 * a generated script that lists the level names. Each name is wrapped in an inner PriorityImpl
 * that shares the manager's settings object and works under the section PRIORITY_<id>, parsing its
 * lines with PriorityLineFactory.
 */
package com.raltarel.priority;

import com.raltarel.connection.CommandException;
import com.raltarel.network.Connection;
import com.raltarel.scripting.Script;
import com.raltarel.scripting.ScriptManager;
import com.raltarel.settings.SettingsManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class PriorityManager {

    private ScriptManager sman;
    private Script scriptPriList;
    private int scriptPriMax;
    private SettingsManager settings;

    public PriorityManager(ScriptManager sMan) throws PriorityLoadException {
        sman = sMan;
        try {
            settings = new SettingsManager(sMan.getConnection()) {
            };
        } catch (Exception e) {
            throw new PriorityLoadException(e.getMessage());
        }
    }


    public Priority[] getPriorities() throws PriorityLoadException {
        try {
            // Polls with no delay and no limit until the answer is anything other than Y.
            while (((Connection) sman.getConnection()).getStringCommandAnswer("EXE IN_RESTART PRIORITY").equals("Y"))
                ;
            int max = settings.getNumericSetting("PRIORITY", "MAX");
            // The script prints '@', the name and ';' for each level from 1 to PRIORITY/MAX.
            scriptPriList = sman.createScript("PriorityList", "A = " + max + "\n" + "B = 1\n" + "WHILE(B LE A)\n" + "BEGIN\n" + "\"@\" PRIORITY_NAME(B)\";\"\n" + "B = B + 1\n" + "END\n");
            String ans = scriptPriList.execute();

            StringTokenizer token = new StringTokenizer(ans, ";");
            Priority[] priorities = new Priority[token.countTokens()];
            int i = 0;
            while (token.hasMoreTokens())
                priorities[i++] = new PriorityImpl(i, token.nextToken().substring(1));
            return priorities;
        } catch (Exception e) {
            throw new PriorityLoadException(e.getMessage());
        }
    }


    class PriorityImpl implements Priority {

        private int priid;

        private String priname;

        public PriorityImpl(int priid, String priname) {
            this.priid = priid;
            this.priname = priname;
        }

        public int getPriorityId() {
            return priid;
        }

        public String toString() {
            return getPriorityName();
        }

        public String getPriorityName() {

            if (priname.equals(""))
                return "Priority " + priid;
            else
                return priname;

        }

        public String getPriorityProgram() throws CommandException {
            return settings.getScriptSetting("PRIORITY_" + priid, "PRIORITY_PROGRAM");
        }

        public void setPriorityProgram(String script) throws CommandException {
            settings.setScriptSetting("PRIORITY_" + priid, "PRIORITY_PROGRAM", script);
        }

        public List getLines() throws CommandException {
            // Reads the LINES count, then LINE1 to LINEn, and numbers each parsed line from 1 in
            // that order.
            int lineCount = settings.getNumericSetting("PRIORITY_" + priid, "LINES");
            String[] lines = settings.getStringList("PRIORITY_" + priid, "LINE", 1, lineCount);
            ArrayList list = new ArrayList();
            for (int i = 0; i < lines.length; i++)
                list.add(PriorityLineFactory.getInstance().createLine(i + 1, lines[i]));
            return list;
        }

        public void removeLine(Line line) throws CommandException {
            removeLine(line.getLineNumber());
        }

        public void removeLine(int line) throws CommandException {
            Line[] out = (Line[]) getLines().toArray(new Line[0]);
            String ns = "PRIORITY_" + priid;
            int k = 1;
            for (int i = 0; i < out.length; i++) {
                if (i + 1 != line) {
                    settings.setStringSetting(ns, "LINE" + k++, out[i].getIniString());
                }
            }
            settings.setNumericSetting(ns, "LINES", out.length - 1);
        }

        private void addLine(Line line) throws CommandException {
            // LINES is set to the line's own number, so this appends only when that number is the
            // current count plus one.
            settings.setNumericSetting("PRIORITY_" + priid, "LINES", line.getLineNumber());
            settings.setStringSetting("PRIORITY_" + priid, "LINE" + line.getLineNumber(), line.getIniString());
        }


        /**
         * Overwrites one LINE key and leaves LINES unchanged.
         */
        public void storeLine(Line line) throws CommandException {
            settings.setStringSetting("PRIORITY_" + priid, "LINE" + line.getLineNumber(), line.getIniString());
        }

        /**
         * Replaces the line with a new line of the given type, all settings set to 0
         */
        public Line convertLine(Line line, int type) throws CommandException {
            // Builds, for type 10, "0010,0,0,0,0", which the factory reads as 10. The old line's
            // fields are discarded and the blank line is stored under the same number.
            DecimalFormat format = new DecimalFormat("00");
            StringBuffer l = new StringBuffer("00");
            l.append(format.format(type));
            l.append(",0,0,0,0");
            Line nLine = PriorityLineFactory.getInstance().createLine(line.getLineNumber(), l.toString());
            this.storeLine(nLine);
            return nLine;
        }

        
        /**
         * Creates a blank type 13 line and appends it to the priority level
         */
        public Line createLine() throws CommandException{
        	DecimalFormat format = new DecimalFormat("00");
        	StringBuffer l = new StringBuffer("00");
        	l.append(format.format(Line.TYPE_13));
        	l.append(",0,0,0,0");
        	// The new number is one past the lines now stored, and addLine raises LINES to it.
        	int lineno = getLines().size() + 1;
        	Line nLine = PriorityLineFactory.getInstance().createLine(lineno, l.toString());
        	this.addLine(nLine);
        	return nLine;
        }
        
    }


}
