/*
 * Plain data holder for one download: identifiers, a timestamp, a content kind, a type, a retry
 * count and a free Object slot for extra parameters.
 */
package com.lorneza.download;

public class DownloadInfo
{
	
	public static final int DOWNLOAD_TYPE_DEFAULT = 0;
	public static final int DOWNLOAD_TYPE_VM = 1;
	public static final int DOWNLOAD_TYPE_PIC = 2;
	public static final int DOWNLOAD_TYPE_GROUP_PIC = 3;

	/**
	 * These values overlap the DOWNLOAD_TYPE constants (both sets use 1), so type and downloadType
	 * must each be checked against their own set.
	 */
	public static final int TYPE_OTHER = 1;
	public static final int TYPE_HIGH_PRIORITY = 2;
	public static final int TYPE_REAL_TIME = 3;

	public long vid;
	public long gid;
	public long sstamp;
	public int peerUid;
	public int type;

	/**
	 * Defaults to DOWNLOAD_TYPE_VM, not DOWNLOAD_TYPE_DEFAULT.
	 */
	public int downloadType = DOWNLOAD_TYPE_VM; //默认为vm
	public int retries;
	public Object info = null; //保留字段,用于传参数(其他类型可能使用的参数)
}
