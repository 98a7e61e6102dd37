/*
 * Exposes one shared static string through a class that has no methods.
 */
package com.weltanor.gcon.csarim2019.Library;

public class gConSymbols {


    /**
     * This field is static and not final, so a reassignment anywhere is seen by every later
     * reader.
     */
    public static String Info =  "i";

}
