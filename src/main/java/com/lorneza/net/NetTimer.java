/*
 * Holds one timer's link id, timer id, interval and last timestamp.
 */
package com.lorneza.net;

public class NetTimer {
	public int linkid = 0;
	public int id = 0;
	public int interval = 0;
	public long last = 0;
}
