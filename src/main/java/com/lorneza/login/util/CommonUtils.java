/*
 * Static string helpers: null to empty conversion, a mobile number check that only tests for
 * length 11 and a leading "1", a digits-only test that fails on an empty string, and removal of
 * all whitespace.
 */
package com.lorneza.login.util;

public class CommonUtils
{
    public static String convertEmptyIfNull(String src)
    {
        String dump = src;

        if (dump == null)
            dump = "";

        return dump;
    }

    /**
     * mobile must not be null, because length() is called on it directly.
     */
    public static boolean isValidMobilePhone(String mobile)
    {
        boolean ret = false;

        if (mobile.length() == 11 && mobile.startsWith("1"))
            ret = true;

        return ret;
    }

    public static boolean isAbsoluteNumber(String text)
    {
        boolean result = text.matches("[0-9]+");
        return result;
    }

    public static String trimSpace(String srcStr)
    {
        return srcStr.replaceAll("\\s*", "");
    }
}
