/*
 * Mutable record for one ring item: ids, url, name, tags, a playing flag, a retry count and a
 * download status taken from the STATUS_ constants.
 */
package com.lorneza.protobase;

public class ProtoRingInfo {
	
	public static final int STATUS_NONE 				= 0;
	public static final int STATUS_DOWNLOADED 			= 1;
	public static final int STATUS_DOWNLOADING 			= 2;
	public static final int STATUS_DOWNLOAD_FAIL 		= 3;

	public int id = 0;
	public int type = 0;
	public int status = STATUS_NONE;
	public String url;
	public int retries = 0;
	public String name;
	public boolean playing = false;
	public String tags;
}
