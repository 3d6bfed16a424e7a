/*
 * Record of one log entry of a chat or call; getTitle turns its type, status, duration and message
 * into a display line.
 */
package com.lorneza.model;

import android.content.Context;

import com.lorneza.util.TimeHelper;
import com.syrotix.R;

public class CallLogInfo {
    public static final int CHAT_TYPE_TEXT = 1;
    public static final int CHAT_TYPE_CALL = 2;
    public static final int CHAT_TYPE_HI = 3;
    public static final int CHAT_TYPE_CALENDAR = 4;

    public static final int CHAT_DIR_IN = 1;
    public static final int CHAT_DIR_OUT = 2;

    public static final int CHAT_STATUS_DONE = 1;
    public static final int CHAT_STATUS_MISSED = 2;
    public static final int CHAT_STATUS_REJECT = 3;

    public int uid = 0;
    public int type = 0;
    public int dir = 0;
    public int status = 0;
    public long stamp = 0;
    public int duration = 0;
    public String msg = "";
    public String nick = "";
    public String mobile = "";
    public int isNew = 0;

    /**
     * A finished call shows its formatted duration, a missed call shows the missed-call text, and
     * a rejected call or any other status shows an empty string. Calendar entries show msg; text,
     * hi and other types give an empty string.
     */
    public String getTitle(Context context) {
        String ret = "";
        switch (type) {
            case CHAT_TYPE_CALL: {
                if(status == CHAT_STATUS_DONE) {
                    ret = TimeHelper.formatDuration(context, duration);
                }
                else if(status == CHAT_STATUS_MISSED) {
                    ret = context.getResources().getString(R.string.str_call_missed);
                }
            } break;
            case CHAT_TYPE_CALENDAR: {
                ret = msg;
            } break;
            default:break;
        }
        return ret;
    }
}
