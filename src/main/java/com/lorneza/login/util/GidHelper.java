/*
 * Converts group ids between a 64-bit long and two 32-bit halves. formatGid prints them signed as
 * "low|high", and parseGid builds a long from the "high" and "low" strings of a JSON object.
 */
package com.lorneza.login.util;

import org.json.JSONObject;

public class GidHelper
{
    public static String formatGid(long gid)
    {
        String gidStr = null;

        int  gidl = (int)(gid & 0xFFFFFFFF);
        int  gidh = (int)(gid >> 32);
        gidStr = new StringBuilder( String.valueOf(Integer.toString(gidl)) ).append("|").append(Integer.toString(gidh)).toString();
        return gidStr;
    }

    public static long parseGid(JSONObject gidObj)
    {
        long gid = 0;
        /*
        {“gid”:{“high”:12346,”low”: 53421}, “gname”:”群”}
        */

        try
        {
            if (gidObj != null)
            {
                String gh = gidObj.getString("high");
                String gl = gidObj.getString("low");

                long lgh = Integer.parseInt(gh);
                long lgl = Integer.parseInt(gl);
                // The "low" value fills the upper 32 bits and "high" the lower. Masking with
                // 0xFFFFFFFFL stops a negative high such as -1 from sign-extending over the upper
                // half. A null object, a missing key or an unparsable number gives 0.
                gid = lgl << 32;
                gid = gid | (lgh & 0xFFFFFFFFL);
            }
        }
        catch (Exception e)
        {
        }

        return gid;
    }
}
