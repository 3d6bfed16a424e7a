/*
 * Protocol-wide integer constants, grouped into nested classes so each group reads as its own
 * namespace. Values repeat across groups, so a number means something only together with the group
 * it came from. For example, 1 is ANDROID in OS, NET_WIFI in NetType and STATUS_UPLOAD in
 * FileStatus. The nested classes are inner classes, but their fields are compile-time constants,
 * so code reads them without an instance, as ProtoDevice does with ProtoConst.OS.ANDROID.
 */
package com.lorneza.protobase;

public class ProtoConst {
	//////////////////////////////////////////////////////////////////////////////
	// PROTOCOL CONST
	public static final int PROTO_PACKET_SIZE = 4096;
	/**
	 * 32*1024 = 32768 bytes, room for eight 4096-byte packets. The UDP buffer below, at 16384
	 * bytes, holds four.
	 */
	public static final int PROTO_TCP_BUFFER_SIZE = 32*1024;
	public static final int PROTO_UDP_BUFFER_SIZE = 16*1024;

	/**
	 * ProtoDevice.os defaults to ANDROID from this group, so a device that never sets os reports
	 * 1.
	 */
	public class OS {
		public static final int ANDROID = 1;
		public static final int IOS = 2;
		public static final int XIAOMI = 3;
	}
	
	/**
	 * ISP_UNKNOWN is 0, the same value ProtoDevice.isp starts with, so an unset ISP reads as
	 * unknown.
	 */
	public class IspType {
		public static final int ISP_UNKNOWN = 0;
		public static final int ISP_CTL = 1;
		public static final int ISP_CNC = 2;
		public static final int ISP_MOBILE = 3;
		public static final int ISP_EDU = 4;
	}
	public class Brand {
		public static final int BRAND_UNKNOWN = 0;
		public static final int BRAND_XIAOMI = 1;
		public static final int BRAND_SAMSUNG = 2;
		public static final int BRAND_HUAWEI = 3;
		public static final int BRAND_LENOVO = 4;
		public static final int BRAND_HTC = 5;
		public static final int BRAND_ZTE = 6;
		public static final int BRAND_OPPO = 7;
	}
	public class NetType {
		public final static int NET_NONE = 0;
		public final static int NET_WIFI = 1;
		public final static int NET_2G = 2;
		public final static int NET_3G = 3;
		public final static int NET_4G = 4;
	}
	/**
	 * Upload states use 1 to 3 and download states use 10 to 13, so no upload code ever equals a
	 * download code. STATUS_DEFAULT (0) lies outside both ranges.
	 */
	public class FileStatus {
		public final static int STATUS_DEFAULT = 0;
		public final static int STATUS_UPLOAD = 1;
		public final static int STATUS_UPLOAD_FAIL = 2;
		public final static int STATUS_UPLOAD_SUCCESS = 3;
		
		public final static int STATUS_DOWNLOAD = 10;
		public final static int STATUS_DOWNLOAD_FAIL = 11;  /*下载失败*/
		public final static int STATUS_DOWNLOAD_SUCCESS = 12;  /*下载成功*/
		public final static int STATUS_DOWNLOADING = 13;       /*正在下载*/
	}
	/**
	 * Sending states use 1 to 3 and receiving states use 10 and 11, so the direction of a message
	 * can be told from its status value alone. Note that 0 is not a valid status.
	 */
	public class MsgStatus {
		public final static int STATUS_SENDING = 1;
		public final static int STATUS_SEND = 2;
		public final static int STATUS_SEND_FAIL = 3;      /*发送失败*/
		public final static int STATUS_RECVING = 10;
		public final static int STATUS_RECVED = 11;
	}
	public class LabelType {
		public final static int LABEL_NORMAL = 1;       /*普通*/
		public final static int LABEL_STICK_TOP = 2;  /*置顶*/
	}
	public class LinkTextType {
		public final static int LINK_TEXT_HTTP = 1;
		public final static int LINK_TEXT_MOBILE = 2;
	}
	
	/**
	 * Gender starts at 1, so an int field left at its default 0 matches neither value.
	 */
	public class Gender {
		public final static int GENDER_FEMALE = 1;
		public final static int GENDER_MALE = 2;
	}
	public class BulletinType {
		public final static int TYPE_TEXT = 1;
		public final static int TYPE_IMAGE = 2;
		public final static int TYPE_VOICE = 3;
		public final static int TYPE_URL = 4;
	}
	public class CallEvent {
		public final static int EVENT_ALLOC_MEDIA_FAIL = 1;
		public final static int EVENT_USER_START_FAIL = 2;
		public final static int EVENT_USER_READY = 3;
		public final static int EVENT_USER_LEAVING = 4;
		public final static int EVENT_TRIPARTITE = 5;
		public final static int EVENT_VMAIL_REQ = 6;
	}
	
	public class LatestStampType {
		public final static int TS_BUDDY_ADDS = 1;
		public final static int TS_BUDDY_INVITES = 2;
		public final static int TS_RECOMMEND_LIST = 3;
		public final static int TS_GROUP_LIST = 4;
		public final static int TS_GROUP_REQS = 5;
	}

	public class MagicAction {
		public final static int MAGIC_ACTION_SHAKE = 1;
		public final static int MAGIC_ACTION_HI = 2;
		public final static int MAGIC_ACTION_BUSY = 3;
	}

	/**
	 * VideoInvite, InviteAction, GroupType and GInfoAuthType start at 0. An int field left at its
	 * default therefore already reads as reject, ignore, private or free. The other groups start
	 * at 1, so for them 0 stays distinct from every named value.
	 */
	public class VideoInvite {
		public final static int VIDEO_INVITE_REJECT = 0;
		public final static int VIDEO_INVITE_ACCEPT = 1;
	}


	public class InviteAction {
		public final static int ACTION_INVITE_IGNORE = 0;
		public final static int ACTION_INVITE_ACCEPT = 1;
	}

	public class GroupType {
		public final static int GPROP_TYPE_PRIVATE = 0;
		public final static int GPROP_TYPE_PUBLIC = 1;
	}	
	
	public class GInfoAuthType {
		public static final int GAUTH_FREE = 0;
		public static final int GAUTH_VERIFY = 1;
		public static final int GAUTH_DENY = 2;
	}

	public class NotifyType {
		public final static int NOTIFY_NORMAL = 1;
		public final static int NOTIFY_SILENT = 2;
	}
	
	public class SessionLeaveReason {
		public final static int LEAVE_REASON_USER = 1;
		public final static int LEAVE_REASON_NET = 2;
		public final static int LEAVE_REASON_FAIL = 3;
	}

	public class RegistryFailType {
		public final static int TYPE_BACK_TO_SPLASH = 1;
		public final static int TYPE_REGET_CODE = 2;
		public final static int TYPE_WEIBO_REG_FAIL = 3;
		public final static int TYPE_REG_FAIL = 4;
	}
        
	public class SessionType {
		public final static int STYPE_TALK = 1;
		public final static int STYPE_CALL = 2;
		public final static int STYPE_MEETING = 3;
	}

	/**
	 * Property ids run from 1 to 14 without gaps, one per group attribute. A new property
	 * therefore needs a new number that clashes with none of these.
	 */
	public class GInfoProp {
		public static final int GPROP_GID = 1;
		public static final int GPROP_OWNER = 2;
		public static final int GPROP_TYPE = 3;
		public static final int GPROP_NAME = 4;
		public static final int GPROP_IMG_SEQ = 5;
		public static final int GPROP_TAG = 6;
		public static final int GPROP_LATITUDE = 7;
		public static final int GPROP_LONGITUDE = 8;
		public static final int GPROP_VISIBLE = 9;
		public static final int GPROP_POINTS = 10;
		public static final int GPROP_ADDR = 11;
		public static final int GPROP_INTRO = 12;
		public static final int GPROP_BULLETIN = 13;
		public static final int GPROP_AUTH_POLICY = 14;
	}

}
