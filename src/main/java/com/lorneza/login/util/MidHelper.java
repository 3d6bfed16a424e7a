/*
 * Prints a 64-bit mid as its signed low and high 32-bit halves joined as "low|high", so (1L<<32)+5
 * gives "5|1".
 */
package com.lorneza.login.util;

public class MidHelper
{
    public static String formatMid(long mid)
    {
        String midStr = null;

        int  midl = (int)(mid & 0xFFFFFFFF);
        int  midh = (int)(mid >> 32);
        midStr = new StringBuilder( String.valueOf(Integer.toString(midl)) ).append("|").append(Integer.toString(midh)).toString();
        return midStr;
    }
}
