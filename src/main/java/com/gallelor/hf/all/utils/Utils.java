package com.gallelor.hf.all.utils;

public class Utils {
    /**
     * One octet from 0 to 255 with no leading zero, so "01" or "256" fails.
     */
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    /**
     * An AT command or argument as the module takes it: ended by a carriage return.
     */
    public static String generateCMD(String cmd) {
        return cmd + "\r";
    }

    /**
     * True for a dotted IPv4 address such as "10.10.100.254".
     */
    public static boolean isIP(String s) {
        return s != null && s.matches(OCTET + "(\\." + OCTET + "){3}");
    }
}
