/*
 * Splits a string on '#' into an array. StringTokenizer drops empty fields, so "a##b" gives
 * {"a","b"} and an empty string gives an empty array.
 */
package com.bravenex.apps.mustanadaty;

import java.util.StringTokenizer;

public class DataParser {

    private static final String DELIMS = "#";
    private static StringTokenizer stok;

    public static String[] parse(String px) {
        int count = 0;
        stok = new StringTokenizer(px, DELIMS);
        String ret[] = new String[stok.countTokens()];

        while (stok.hasMoreElements()){
            ret[count] = (String)stok.nextElement();
            count++;
        }
        return ret;
    }

}
