/*
 * Plain record of one image: its id, gid and uid, file name, creation and change stamps, and
 * status, action and portrait codes matching the constants declared below. It has no methods.
 */
package com.lorneza.protobase;

public class ProtoImageInfo {
	public int id;
	public long gid;
	public int uid;
	public String fileName;
	public long creatTs;
	public long modifyTs;
	public int status;
	public int action;
	public int isPortrait;
	
	public static final int IMG_STATUS_NORMAL = 0;
	public static final int IMG_STATUS_DOWNLOADING = 1;
	
	public static final int IMG_ACTION_ADD = 0;
	public static final int IMG_ACTION_SHOW = 1;
	public static final int IMG_ACTION_DEFAULT = 2;
	
	public static final int IMG_TYPE_NORMAL = 0;
	public static final int IMG_TYPE_PORTRAIT = 1;
}
