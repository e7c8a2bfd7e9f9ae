/*
 * Decodes a type 13 line into a based-on code, a line-if-false number and a sorted list of
 * level-to-button mappings, and encodes them back. The constructor splits the raw fields, edits
 * change those fields and the list, and getIniString rebuilds the whole array from them.
 */
package com.raltarel.priority;

import com.raltarel.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class Type13Line implements Line {

    public static int CUSTOMER_WAITING=1;

    public static int ESTIMATED_WAITING_TIME=2;
    
    private ArrayList mappings=new ArrayList();

    private int basedOn;

    private int lineNo;

    private int[] line;

    private int type;

    private int lineIfFalse;

    public Type13Line(int lineNo, int[] line) {
        this.line = line;
        this.lineNo = lineNo;
        // The first field holds two two-digit parts: 113 becomes "0113", giving type 13 and
        // basedOn 1.
        String bo = new DecimalFormat("0000").format(line[0]);
        type = Integer.parseInt(bo.substring(2));
        bo=bo.substring(0,bo.length()-2);
        basedOn = Integer.parseInt(bo);
        lineIfFalse = line[2];
        // Level and button pairs start at field 5; a 9-field line gives ((9-3)/2)-1 = 2 pairs, at
        // fields 5-6 and 7-8.
        int btns=((line.length-3)/2)-1;
        int index=5;

        for(int i=0;i<btns;i++){
            ButtonMapping map=new ButtonMapping();
            map.setLevel(line[index]);
            map.setButton(line[index+1]);
            mappings.add(map);
            index+=2;
        }
        Collections.sort(mappings);
    }

    public int getLineNumber() {
        return lineNo;
    }

    public void clearButtonMappings(){
        mappings.clear();
    }

    public void addButtonMapping(ButtonMapping mapping){
        mappings.add(mapping);
        Collections.sort(mappings);
    }

    public ButtonMapping[] getButtonMappings(){
        ButtonMapping[] bm=new ButtonMapping[mappings.size()];
        mappings.toArray(bm);
        return bm;
    }

    public void setBasedOn(int basedOn){
        this.basedOn=basedOn;
    }

    public int getBasedOn(){
        return basedOn;
    }

    public void setLineIfFalse(int lineIfFalse) {
        this.lineIfFalse=lineIfFalse;
    }

    public String getIniString() {
        DecimalFormat format=new DecimalFormat("00");
        String bo=format.format(basedOn);
        String ty=format.format(type);
        // This also writes the recombined code back into the stored array: basedOn 1 and type 13
        // give "01"+"13" = 113.
        line[0]=Integer.parseInt(bo+ty);
        int[] nline=new int[5+(mappings.size()*2)];
        nline[0]=line[0];
        nline[1]=line[1];
        nline[2]=lineIfFalse;
        int index=5;

        HashSet levels=new HashSet();

        Iterator i=mappings.iterator();
        while(i.hasNext()){
            ButtonMapping bm=(ButtonMapping)i.next();
            nline[index++]=bm.getLevel();
            nline[index++]=bm.getButton();
            levels.add(bm.getLevel());

        }
        // Field 3 counts distinct levels and field 4 counts all mappings, so two buttons on level
        // 11 give 1 and 2.
        nline[3]=levels.size();
        nline[4]=mappings.size();
        return Utils.arrayToString(nline);    
    }

    public int getType() {
        return TYPE_13;
    }
}
