/*
 * Plain data for one calendar entry: uuid, peer, scheduled Calendar, message, creation timestamp,
 * a direction from the DIR_ constants and a status from the STATUS_ constants.
 */
package com.lorneza.model;

import java.util.Calendar;

public class CalendarItem {
    public static final int DIR_IN = 1;
    public static final int DIR_OUT = 2;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_OLD = 2;
    public static final int STATUS_IGNORED = 3;

    public String uuid = null;
    public int peer = 0;
    public Calendar calendar = null;
    public String msg = null;
    public long createdTs = 0;
    public int dir = 0;
    public int status = 0;
}
