package com.lorneza.login.util;

public class FileNameMatchHelper
{
    /**
     * Suffix matching is case-sensitive, so "a.PNG" or "b.JPEG" are not treated as pictures.
     */
    public static final String SUFFIX_PNG        = ".png";
    public static final String SUFFIX_JPG        = ".jpg";
    public static final String SUFFIX_VOICE_MAIL = ".tpa";

    /**
     * Check if is voice mail file.
     * 
     * @param filename
     *            File name.
     * @return Return true indicate it is voice mail file, otherwise return
     *         false.
     */
    public static boolean isVoiceMailFile(String filename)
    {
        boolean ret = false;

        // A null or empty name is never a voice mail file.
        if (filename != null && !filename.isEmpty())
            ret = filename.endsWith(SUFFIX_VOICE_MAIL);
        else
            ret = false;

        return ret;
    }

    /**
     * Check if is picture file.
     * 
     * @param filename
     *            File name.
     * @return Return true indicate it is picture, otherwise return false.
     */
    public static boolean isPicture(String filename)
    {
        boolean ret = false;

        // A null or empty name is never a picture; only ".jpg" and ".png" endings count.
        if (filename != null && !filename.isEmpty())
        {
            ret = (filename.endsWith(SUFFIX_JPG) || filename
                    .endsWith(SUFFIX_PNG));
        } else
        {
            ret = false;
        }

        return ret;
    }
}
