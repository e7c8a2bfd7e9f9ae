/*
 * Translates between the short parameter codes P1 to P30 and their long ITEM_ names in both
 * directions. The two static methods are exact inverses over the same thirty pairs, so
 * getShortName(getLongName(s)) returns s for every known code. Unknown input yields null. Neither
 * method holds state, and each is a linear chain of case-sensitive equals tests.
 */
package com.raltarel.queue;

/**
 * Name mapping for different customer info parameters
 */
public class ParameterMapping {

    /**
     * Tests shortName against the thirty codes in order using case-sensitive equals, so "p1" or
     * "P01" fall through to null. A null argument throws NullPointerException at the first equals
     * call.
     */
    public static String getLongName(String shortName) {
        // Each code maps to exactly one long name. Adding a parameter means adding a branch here
        // and the matching one in getShortName, or round trips between the two methods break.
        if (shortName.equals("P1")) {
            return "ITEM_APPOINT";
        } else if (shortName.equals("P2")) {
            return "ITEM_APPT_ID";
        } else if (shortName.equals("P3")) {
            return "ITEM_BUTTON";
        } else if (shortName.equals("P4")) {
            return "ITEM_CATEGORY";
        } else if (shortName.equals("P5")) {
            return "ITEM_CONFIRM";
        } else if (shortName.equals("P6")) {
            return "ITEM_CUSTINFO_NO";
        } else if (shortName.equals("P7")) {
            return "ITEM_END";
        } else if (shortName.equals("P8")) {
            return "ITEM_ENTER";
        } else if (shortName.equals("P9")) {
            return "ITEM_ENTER_BUTTON";
        } else if (shortName.equals("P10")) {
            return "ITEM_KD_LOCATION";
        } else if (shortName.equals("P11")) {
            return "ITEM_LOGIN_ID";
        } else if (shortName.equals("P12")) {
            return "ITEM_NEXT";
        } else if (shortName.equals("P13")) {
            return "ITEM_NOTE_NO";
        } else if (shortName.equals("P14")) {
            return "ITEM_NUMBER";
        } else if (shortName.equals("P15")) {
            return "ITEM_PRINTER";
        } else if (shortName.equals("P16")) {
            return "ITEM_SCHEDULE";
        } else if (shortName.equals("P17")) {
            return "ITEM_STAFFINFO_NO";
        } else if (shortName.equals("P18")) {
            return "ITEM_START";
        } else if (shortName.equals("P19")) {
            return "ITEM_TRACK";
        } else if (shortName.equals("P20")) {
            return "ITEM_VALUE";
        } else if (shortName.equals("P21")) {
            return "ITEM_WORKSTATION";
        } else if (shortName.equals("P22")) {
            return "ITEM_VIP";
        } else if (shortName.equals("P23")) {
            // Example: getLongName("P23") reaches this branch after 22 failed tests and returns
            // "ITEM_NAME", and getShortName("ITEM_NAME") gives "P23" back.
            return "ITEM_NAME";
        } else if (shortName.equals("P24")) {
            return "ITEM_NINO";
        } else if (shortName.equals("P25")) {
            return "ITEM_CARD1";
        } else if (shortName.equals("P26")) {
            return "ITEM_CARD2";
        } else if (shortName.equals("P27")) {
            return "ITEM_CARD3";
        } else if (shortName.equals("P28")) {
            return "ITEM_CARD_VERIFIED";
        } else if (shortName.equals("P29")) {
            return "ITEM_ID";
        } else if (shortName.equals("P30")) {
            return "ITEM_NOTES";
        } else {
            // Unknown codes give null rather than an exception, so callers must check the result
            // before using it.
            return null;
        }
	}
	
    /**
     * Inverse of getLongName, with the same thirty pairs in the same order. It is case-sensitive,
     * returns null for unknown names and throws NullPointerException for a null argument.
     */
    public static String getShortName(String longName) {
        if (longName.equals("ITEM_APPOINT")) {
            return "P1";
        } else if (longName.equals("ITEM_APPT_ID")) {
            return "P2";
        } else if (longName.equals("ITEM_BUTTON")) {
            return "P3";
        } else if (longName.equals("ITEM_CATEGORY")) {
            return "P4";
        } else if (longName.equals("ITEM_CONFIRM")) {
            return "P5";
        } else if (longName.equals("ITEM_CUSTINFO_NO")) {
            return "P6";
        } else if (longName.equals("ITEM_END")) {
            return "P7";
        } else if (longName.equals("ITEM_ENTER")) {
            return "P8";
        } else if (longName.equals("ITEM_ENTER_BUTTON")) {
            return "P9";
        } else if (longName.equals("ITEM_KD_LOCATION")) {
            return "P10";
        } else if (longName.equals("ITEM_LOGIN_ID")) {
            return "P11";
        } else if (longName.equals("ITEM_NEXT")) {
            return "P12";
        } else if (longName.equals("ITEM_NOTE_NO")) {
            return "P13";
        } else if (longName.equals("ITEM_NUMBER")) {
            return "P14";
        } else if (longName.equals("ITEM_PRINTER")) {
            return "P15";
        } else if (longName.equals("ITEM_SCHEDULE")) {
            return "P16";
        } else if (longName.equals("ITEM_STAFFINFO_NO")) {
            return "P17";
        } else if(longName.equals("ITEM_START")) {
            return "P18";
        } else if(longName.equals("ITEM_TRACK")) {
            return "P19";
        } else if(longName.equals("ITEM_VALUE")) {
            return "P20";
        } else if(longName.equals("ITEM_WORKSTATION")) {
            return "P21";
        } else if(longName.equals("ITEM_VIP")) {
            return "P22";
        } else if(longName.equals("ITEM_NAME")) {
            return "P23";
        } else if(longName.equals("ITEM_NINO")) {
            return "P24";
        } else if(longName.equals("ITEM_CARD1")) {
            return "P25";
        } else if(longName.equals("ITEM_CARD2")) {
            return "P26";
        } else if(longName.equals("ITEM_CARD3")) {
            return "P27";
        } else if(longName.equals("ITEM_CARD_VERIFIED")) {
            return "P28";
        } else if(longName.equals("ITEM_ID")) {
            return "P29";
        } else if(longName.equals("ITEM_NOTES")) {
            return "P30";
        } else {
            // Any name outside the thirty gives null, including a short code such as "P1" passed
            // here by mistake.
            return null;
        }
    }
}
