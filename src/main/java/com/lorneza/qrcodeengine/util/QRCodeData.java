/*
 * Holds a QR code's type, uid and nick, and builds or parses a URL made of a fixed prefix, a mode
 * word and the uid. spliceUrl joins the prefix, the mode string that setModeStr chose and "&uid="
 * plus the uid. The static splitUrl goes the other way and returns uid and mode as strings. The
 * mode string defaults to "search" and changes only through the (uid, mode) constructor.
 */
package com.lorneza.qrcodeengine.util;

import java.util.HashMap;

public class QRCodeData {
	private int type;
	/* 二维码对应的用户id */
	private int uid;
	private String nick;
	private String otherMessage;
	static final public String QR_CODE_URL_STRING="topcall://www.topcall.mobi?mode=";
	private String urlStr=QR_CODE_URL_STRING;
	static final public int INT_SEARCH_MODE=0;
	static final public String STRING_SEARCH_MODE="search";
	private int mode=INT_SEARCH_MODE;
	private String modeStr=STRING_SEARCH_MODE;
	public QRCodeData() {
	}
	/**
	 * Only mode 0 has a case in setModeStr, so any other mode is stored in mode while modeStr
	 * stays "search".
	 */
	public QRCodeData(int uid,int mode) {
		this.uid=uid;
		this.mode=mode;
		setModeStr(mode) ;
	}
	public QRCodeData(int type,int uid,String nick){
		this.setType(type);
		this.setUid(uid);
		this.setNick(nick);
	}
	public String getOtherMessage() {
		return otherMessage;
	}
	public void setOtherMessage(String otherMessage) {
		this.otherMessage = otherMessage;
	}
	private void setModeStr(int mode){
		switch(mode){
			case QRCodeData.INT_SEARCH_MODE:
				modeStr=QRCodeData.STRING_SEARCH_MODE;
			break;
		}
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public String spliceUrl(){
		// A uid of 0 gives an empty string instead of a URL. A uid of 10000 with the default mode
		// gives the prefix followed by "search&uid=10000".
		if(uid==0){
			return "";
		}
		return urlStr+modeStr+"&uid="+uid;
	}
	/**
	 * The uid is read to the end of the string and the mode up to the next '&' or the end, so uid must come
	 * last. Without "uid=" the map is empty.
	 */
	static public HashMap<String,String> splitUrl(String url){
		HashMap<String,String> hmResult=new HashMap<String, String>();
		int idx=url.indexOf("uid=");
		if(idx!=-1){
			String uidStr=url.substring(idx+"uid=".length());
			hmResult.put("uid",uidStr);
			idx=url.indexOf("mode=");
			if(idx!=-1){
				int modeEnd=url.indexOf("&", idx+"mode=".length());
				// For "...?mode=search&uid=7" the mode runs from just after "mode=" up to the '&'
				// and gives "search". With no '&' after it, the mode runs to the end.
				String tmpModeStr=url.substring(idx+"mode=".length(), modeEnd==-1?url.length():modeEnd);
				hmResult.put("mode", tmpModeStr);
			}
		}
		return hmResult;
	}
}
