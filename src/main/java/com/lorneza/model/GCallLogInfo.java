/*
 * A plain data holder for one group call log entry, with public fields and no behavior.
 */
package com.lorneza.model;

public class GCallLogInfo {
	public int caller;
	public String caller_nick;
    public String uuid;
	public int count;
	public int reqCount;
    public long begin_ts;
    public long end_ts;
    public long gid;
}
