/*
 * Holds the client's network endpoints and small protocol codes as constants. These cover a login
 * address and port, a host name with its port and a literal-address fallback, and URLs on several
 * backend hosts. The class has no state or methods, so every member is read statically. Each
 * member is a static final String or primitive set from a literal, so javac inlines its value into
 * the classes that read it. A changed value therefore reaches those classes only when they are
 * recompiled too.
 */
package com.lorneza.http;

public class HttpConst {
	//region login ip
	public static final String LOGIN_IP = "203.0.113.10";
	//endregion
	
	public static final short LOGIN_PORT = 1500;
	
	/**
	 * Paired with LVS_PORT; LVS_IP_FALLBACK below gives a literal address that needs no name
	 * lookup.
	 */
	public static final String LVS_DNS = "lvs.voiceapp.example";
	/**
	 * Like LOGIN_PORT this is a short, whose range ends at 32767, so a larger port would need the
	 * field type changed.
	 */
	public static final short LVS_PORT = 1000;
	
	public static final String LVS_IP_FALLBACK = "203.0.113.20";
	/**
	 * These two fallbacks repeat the paths of URL_UDB_CODE2 and URL_UDB_REG3 on a literal address
	 * instead of the udb host name, so keep each path in step with its named twin.
	 */
	public static final String URL_UDB_CODE_FALLBACK2 = "https://203.0.113.30/udbcode2.php";
	public static final String URL_UDB_REG3_FALLBACK = "https://203.0.113.30/udbreg3.php";
	
	public static final String URL_CFG_GET = "https://udb.voiceapp.example/config.xml";
	
	public static final String URL_UDB_REG3 = "https://udb.voiceapp.example/udbreg3.php";
	public static final String URL_UDB_CODE2 = "https://udb.voiceapp.example/udbcode2.php";
	public static final String URL_CHANGE_PASSWORD = "https://udb.voiceapp.example/udbrepwd.php";
	/**
	 * Unlike the other URLs this one ends with '?', so a query string can follow it directly, and
	 * adding another '?' would put one inside the query.
	 */
	public static final String URL_BIND_PASSPORT = "https://udb.voiceapp.example/udbbpp.php?";
	public static final String URL_MOBLIE_CHK = "https://udb.voiceapp.example/udbcheckmb.php";
	public static final String URL_UDB_GET = "https://udb.voiceapp.example/udbget.php";
	public static final String URL_UDB_PING = "https://udb.voiceapp.example/udbping.php";
	public static final String URL_UDB_GETPP = "https://udb.voiceapp.example/udbgetpp.php";
	public static final String URL_UDB_BPP4 = "https://udb.voiceapp.example/udbbindpp.php";
	public static final String URL_NFC_ADD_BUDDY = "https://udb.voiceapp.example/nfc.php";
	public static final String URL_UDB_RBMB = "https://udb.voiceapp.example/udbrebindmb.php";
	public static final String URL_UDB_UBMB = "https://udb.voiceapp.example/udbunbindmb.php";
	public static final String URL_UDB_BMB = "https://udb.voiceapp.example/udbbindmb.php";
	public static final String URL_UPLOAD_CONTACT = "https://udb.voiceapp.example/contactlist.php";
	public static final String URL_UDB_REG_STAT = "https://udb.voiceapp.example/regstat.php"; //用户注册状态检测
	public static final String URL_UDB_REG_WEIBO = "https://udb.voiceapp.example/udbregweibo.php";
	
	public static final String URL_CLOG_UPLOAD = "https://udb.voiceapp.example/clogupd.php";  //日志上传
	public static final String URL_GET_LOCAL_IP = "https://udb.voiceapp.example/ip.php";
	public static final String URL_UDB_GET_BATCH = "https://udb.voiceapp.example/udbgetbatch.php";
	public static final String URL_MATCH_CONTACT = "https://udb.voiceapp.example/moblist.php";

	
	public static final String URL_DEVICE_GET = "https://udb.voiceapp.example/devget.php";
	public static final String URL_Query_ULIST = "https://udb.voiceapp.example/bdy.php";
	public static final String URL_QUERY_UINFO = "https://udb.voiceapp.example/uinfoget.php";
	public static final String URL_SET_UINFO = "https://udb.voiceapp.example/uinfoset.php";
	public static final String URL_BUDDY_RECOMMEND = "https://udb.voiceapp.example/recmmdget.php";
	/**
	 * Both IM endpoints live on the vmail host, not udb, so a change to the udb host name leaves
	 * them untouched.
	 */
	public static final String URL_IM_GET = "http://vmail.voiceapp.example/imgenurl.php";
	public static final String URL_IM_PIC_GET = "http://vmail.voiceapp.example/imimggenurl.php";
	public static final String URL_VMSG_SET = "https://udb.voiceapp.example/vmsgset.php";
	public static final String URL_VMSG_GET = "https://udb.voiceapp.example/vmsgget.php";
	
	public static final String URL_MSG_PUB = "http://msgbox.voiceapp.example/pubmsg.php";
	
	
	public static final String URL_DELETE_BUDDY_ACK = "https://udb.voiceapp.example/bdyack.php";
	public static final String URL_INVITE_RES = "https://udb.voiceapp.example/invres.php";
	public static final String URL_LBZ_CREATE = "http://discovery.voiceapp.example/lbzcrt.php";
	public static final String URL_LBZ_SEARCH = "http://discovery.voiceapp.example/lbzsch.php";
	public static final String URL_LBZ_GET = "http://discovery.voiceapp.example/lbzget.php";
	/**
	 * This URL and URL_GET_LOCAL_CITY point at public services outside the app's own domain, so
	 * their request and response formats are set by those services.
	 */
	public static final String URL_LOCATION_STATIC_MAP = "http://restapi.amap.com/v3/staticmap";
	public static final String URL_GET_LOCAL_CITY = "http://ip.taobao.com/service/getIpInfo.php";

	public static final String URL_QUERY_CITY_USER = "http://discovery.voiceapp.example/cityuser.php";
	public static final String URL_CLEAR_CITY_MESSAGE = "http://discovery.voiceapp.example/cityusercln.php";
	
	
	public static final String URL_INVITELIST_IN_OUT = "https://udb.voiceapp.example/invget.php";
	public static final String URL_BUDDY_INVITE = "https://udb.voiceapp.example/inv.php";
	
	public static final String URL_LBS_SET = "https://udb.voiceapp.example/lbsset.php";
	public static final String URL_LBS_GET = "https://udb.voiceapp.example/lbsget.php";
	
	/**
	 * Several group paths carry a number, such as gifcrt3, gifset2 and lvegrp2, that the constant
	 * names do not show, so copy paths exactly.
	 */
	public static final String URL_GROUP_GET_GLIST = "https://udb.voiceapp.example/glist.php";
	public static final String URL_GROUP_DELETE = "https://udb.voiceapp.example/gifdel.php";
	public static final String URL_GROUP_SAVE_CONTACT = "https://udb.voiceapp.example/addfavorgrp.php";
	public static final String URL_GROUP_DEL_CONTACT = "https://udb.voiceapp.example/delfavorgrp.php";
	public static final String URL_GROUP_SEARCH = "https://udb.voiceapp.example/gifsch.php";
	public static final String URL_GROUP_CREATE = "https://udb.voiceapp.example/gifcrt3.php";
	public static final String URL_GROUP_JOIN = "https://udb.voiceapp.example/jngrp.php";
	public static final String URL_GROUP_GET_GINFO = "https://udb.voiceapp.example/gifget.php";
	public static final String URL_GROUP_SET_GINFO = "https://udb.voiceapp.example/gifset2.php";
	public static final String URL_GROUP_GET_GINFOS = "https://udb.voiceapp.example/gifgetbat.php";
	public static final String URL_GROUP_LEAVE = "https://udb.voiceapp.example/lvegrp2.php";
	public static final String URL_GROUP_ACK_GLIST = "https://udb.voiceapp.example/glistack.php";
	
	public static final String URL_SET_REMARK = "https://udb.voiceapp.example/setremark.php";
	public static final String URL_QUERY_REMARK = "https://udb.voiceapp.example/getremark.php";
	public static final String URL_BUDDY_DELETE = "https://udb.voiceapp.example/delfriend.php";
	
	/**
	 * The pull and ack endpoints here share the msgbox host with URL_MSG_PUB and the notify pair
	 * further down.
	 */
	public static final String URL_MSG_PULL = "http://msgbox.voiceapp.example/pullmsg.php";
	public static final String URL_MSG_ACK = "http://msgbox.voiceapp.example/pullmsgack.php";
	
	public static final String URL_VOICE_SET = "http://uvoice.voiceapp.example/vcintroset.php";
	/**
	 * URL_VOICE_GET, URL_IMG_GET and URL_RING_GET are the same bare scheme-and-host string with no
	 * path or trailing slash, so any path joined to them must start with '/'.
	 */
	public static final String URL_VOICE_GET = "http://imgcdn.voiceapp.example";
	
	
	public static final String URL_IMG_SET = "http://img.voiceapp.example/imgset.php";
	public static final String URL_IMG_GET = "http://imgcdn.voiceapp.example";
	
	public static final String URL_MESSAGE_UPLOAD = "http://vmail.voiceapp.example/vcset.php";
	
	public static final String URL_ADD_BUDDY_SIMPLEX = "https://udb.voiceapp.example/simplexadd.php";
	
	public static final String URL_FEEDBACK = "https://udb.voiceapp.example/feedback.php";
	
	/**
	 * Same string as URL_MESSAGE_UPLOAD, and URL_VOICE_MAIL_LIST equals URL_VOICE_MAIL_GET, so
	 * each pair reaches one endpoint under two names.
	 */
	public static final String URL_VOICE_MAIL_SET = "http://vmail.voiceapp.example/vcset.php";
	public static final String URL_VOICE_MAIL_GET = "http://vmail.voiceapp.example/vcget.php";
	public static final String URL_VOICE_MAIL_LIST = "http://vmail.voiceapp.example/vcget.php";
	public static final String URL_NOTIFY_PULL = "http://msgbox.voiceapp.example/pullnotify.php";
	public static final String URL_NOTIFY_ACK = "http://msgbox.voiceapp.example/pullnotifyack.php";
	
	
	/**
	 * Photo-wall paths do not follow the constant names, for example URL_PHOTOWALL_GET_POTRAIT
	 * maps to portraitget.php, so copy each path as written.
	 */
	public static final String URL_PHOTOWALL_IMAGE_SET = "http://photowall.voiceapp.example/photowall_upload.php";
	public static final String URL_PHOTOWALL_GET_POTRAIT = "http://photowall.voiceapp.example/portraitget.php";
	public static final String URL_PHOTOWALL_IMAGE_GET = "http://photowall.voiceapp.example/photowallbat.php";
	public static final String URL_PHOTOWALL_IMAGE_DEL = "http://photowall.voiceapp.example/photowall_del.php";
	public static final String URL_PHOTOWALL_IMAGE_SET_PORTRAIT = "http://photowall.voiceapp.example/photowall_portait.php";
	
	public static final String URL_BULLETIN = "http://bulletin.voiceapp.example/pullbulletin.php";
	
	public static final String URL_GROUP_JOIN_REQ = "https://udb.voiceapp.example/grpreq.php";
	public static final String URL_GROUP_JOIN_RES = "https://udb.voiceapp.example/grpres.php";
	public static final String URL_NOTIFY_GVM_STATUS = "http://vmail.voiceapp.example/vcgrpmkread.php";
	public static final String URL_NOTIFY_GVM_REMOVE = "http://vmail.voiceapp.example/vcgrpdel.php";
	public static final String URL_NOTIFY_VM_STATUS = "http://vmail.voiceapp.example/vcmkread.php";
	public static final String URL_NOTIFY_VM_REMOVE = "http://vmail.voiceapp.example/vcdel.php";
	
	/**
	 * Same string as URL_GROUP_SET_GINFO, so changing either one alone splits the two names onto
	 * different endpoints.
	 */
	public static final String URL_GROUP_EXTEND_SET = "https://udb.voiceapp.example/gifset2.php";
	
	public static final String URL_RING_GET_LIST = "http://ring.voiceapp.example/pullringlist.php";
	public static final String URL_RING_GET = "http://imgcdn.voiceapp.example";
	
	public static final String URL_OFFLINE_TIME_GET ="https://udb.voiceapp.example/ust.php";


	
	
	/**
	 * Only 0 and 1 are defined, so any other action value matches neither.
	 */
	public static final int ACTION_INVITE_IGNORE = 0;
	public static final int ACTION_INVITE_ACCEPT  = 1;
	
	public static final String WEI_BO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	
	
	/**
	 * Platform codes start at 1, so 0 matches neither Android nor iOS.
	 */
	public static final int PLATFORM_ANDROID = 1;
	public static final int PLATFORM_IOS = 2;
	// 1: 女 ， 2: 男
	public static final int GENDER_FEMALE = 1;
	public static final int GENDER_MALE = 2;
	/**
	 * Online is 2 and offline is 1, and 0 matches neither, so compare against these constants
	 * rather than testing for non-zero.
	 */
	public static final int BUDDY_ON_LINE = 2;
	public static final int BUDDY_OFF_LINE = 1;

	//晒照缩略图的大小：
	public static final int IMAGE_SIZE_200 = 1;
	/**
	 * The numbers in the names are not the values: IMAGE_SIZE_200 is 1 and IMAGE_SIZE_640 is 2, so
	 * pass the constant, not 200 or 640.
	 */
	public static final int IMAGE_SIZE_640 = 2;
	

}
