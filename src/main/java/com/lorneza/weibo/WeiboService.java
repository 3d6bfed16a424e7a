/*
 * Process-wide holder for three strings set by callers (a user id, a token and a nickname), each
 * null until its setter runs; nothing here checks or stores them anywhere else.
 */
package com.lorneza.weibo;

public class WeiboService {
    private static WeiboService sInstance = null;
    
    private String mStrWeiboUid = null;
    private String mStrToken = null;
    private String mStrWeiboNick = null;
    
    private WeiboService(){}
    public static WeiboService getInstance(){
	// Checking for null both outside and inside the class lock means only the first callers
	// synchronize and one instance is created.
	if( sInstance == null ){
	    synchronized(WeiboService.class){
		if( sInstance == null ){
		    sInstance = new WeiboService();
		}
	    }
	}
	return sInstance;
    }
    
    public void setWeiboUid(String weiboUid){
	mStrWeiboUid = weiboUid;
    }
    
    public String getWeiboUid(){
	return mStrWeiboUid;
    }
	
    public void setWeiboToken(String token){
	mStrToken = token;
    }
    
    public String getWeiboToken(){
	return mStrToken;
    }
	
    public void setWeiboNick(String nick){
	mStrWeiboNick = nick;
    }

    public String getWeiboNick(){
	return mStrWeiboNick;
    }
}
