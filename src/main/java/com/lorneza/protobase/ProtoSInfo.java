/*
 * Plain record of one session: its id, an array of user ids, start and end times, and a title.
 */
package com.lorneza.protobase;

// session info
public class ProtoSInfo {

	public int sid = 0;
	public int[] ulist = null;
	public long start_time = 0;
	public long end_time = 0;
	public String title = null;
}
