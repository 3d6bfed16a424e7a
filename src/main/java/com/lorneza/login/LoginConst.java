/*
 * Fixed endpoints and codes for the login layer: HTTP and HTTPS service addresses, the LVS host
 * and port, the login server address and port, and IM message type codes. LoginInfo copies the LVS
 * and login values as its defaults.
 */
package com.lorneza.login;

public class LoginConst
{
	public static final String URL_CFG_GET = "https://udb.voiceapp.example/config.xml";
	
	public static final String URL_Query_ULIST = "https://udb.voiceapp.example/bdy.php";
	public static final String URL_DELETE_BUDDY_ACK = "https://udb.voiceapp.example/bdyack.php";
	public static final String URL_INVITELIST_IN_OUT = "https://udb.voiceapp.example/invget.php";
	
	public static final String URL_BUDDY_BC = "http://push.voiceapp.example/bdybc.php";
	public static final String URL_BUDDY_RECOMMEND = "https://udb.voiceapp.example/recmmdget.php";
	
	public static final String URL_GROUP_GET_GLIST = "https://udb.voiceapp.example/glist2.php";
	public static final String URL_GROUP_ACK_GLIST = "https://udb.voiceapp.example/glistack2.php";
	public static final String URL_GROUP_JOIN_REQ_LIST = "https://udb.voiceapp.example/greqlist.php";
	
	public static final String URL_VOICE_MAIL_SET = "http://vmail.voiceapp.example/vcset.php";
	public static final String URL_GVOICE_MAIL_SET = "http://vmail.voiceapp.example/vcgrpset.php";
	
	public static final String URL_IM_SET = "http://im.voiceapp.example/imset.php";
	public static final String URL_IM_GRP_SET = "http://im.voiceapp.example/imgrpset.php";
	
	public static final String URL_NOTIFY_PULL = "http://msgbox.voiceapp.example/pullnotify.php";
	public static final String URL_NOTIFY_ACK = "http://msgbox.voiceapp.example/pullnotifyack.php";
	
	public static final String URL_MSG_PULL = "http://msgbox.voiceapp.example/pullmsg.php";
	public static final String URL_MSG_ACK= "http://msgbox.voiceapp.example/pullmsgack.php";
	public static final String URL_MSG_PUB = "http://msgbox.voiceapp.example/pubmsg.php";
	
	public static final String URL_REPORT_CALL = "https://udb.voiceapp.example/reportcall.php";
	public static final String URL_REPORT_LOGIN = "https://udb.voiceapp.example/reportlogin.php";
	
	/**
	 * LVS_DNS and LVS_PORT seed LoginInfo.lvs_dns and lvs_port; LVS_IP_FALLBACK is a literal
	 * address that needs no DNS lookup.
	 */
	public static final String LVS_DNS = "lvs.voiceapp.example";
	/**
	 * Ports are shorts, so a value above 32767 needs a cast and would wrap to a negative number.
	 */
	public static final short LVS_PORT = 1000;
	public static final String LVS_IP_FALLBACK = "203.0.113.20"; 
	
	/**
	 * Read once from the topcall.server.ip system property when the class initializes, with the
	 * built-in address as the fallback; setting the property after LoginConst has loaded has no
	 * effect.
	 */
	public static final String LOGIN_IP = System.getProperty("topcall.server.ip", "203.0.113.10");
	public static final short LOGIN_PORT = 1500;
	
	/**
	 * Each group code is the matching single code plus one, so the pairs 1/2, 3/4 and 5/6 cover
	 * voice, image and text.
	 */
	public static final int IM_TYPE_VOICE = 1;
	public static final int IM_TYPE_VOICE_GRP = 2;
	public static final int IM_TYPE_IMG = 3;
	public static final int IM_TYPE_IMG_GRP = 4;
	public static final int IM_TYPE_TEXT = 5;
	public static final int IM_TYPE_TEXT_GRP = 6;
}
