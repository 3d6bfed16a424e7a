/*
 * URL-encodes and decodes strings as UTF-8, so a space encodes to "+" and each non-ASCII character
 * becomes %XX bytes. Both methods return null if the call throws, for example on a null input or a
 * malformed escape.
 */
package com.lorneza.login.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UriConvert
{
    public static String chineseToUtf8String(String src)
    {
        String output = null;

        try
        {
            output = URLEncoder.encode(src, "utf-8");
        }
        catch (Exception e)
        {
        }

        return output;
    }

    public static String utf8ToChinese(String src)
    {
        String output = null;

        try
        {
            output = URLDecoder.decode(src, "utf-8");
        }
        catch (Exception e)
        {
        }

        return output;
    }
}
