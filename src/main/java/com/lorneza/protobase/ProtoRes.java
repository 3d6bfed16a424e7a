package com.lorneza.protobase;

// protocol result defines

public class ProtoRes {
	// base
	public static final short RES_FAIL 					= 1;
	/**
	 * Zero is RES_SUCCESS and the nonzero codes are failures. No constant uses 14.
	 */
	public static final short RES_OVERLOAD 				= 2;
	public static final short RES_INVAID_ISP 			= 3;
	public static final short RES_NO_GROUP 				= 4;	// not in group
	public static final short RES_NO_SESSION 			= 5;	// no such session
	public static final short RES_NO_USER 				= 6;	// no user exist
	public static final short RES_INVALID_PASSWORD 		= 7;	// password error
	public static final short RES_SESSION_OVERFLOW 		= 8;	// session count up to max
	public static final short RES_BUSY 					= 9;
	public static final short RES_REJECT 				= 10;
	public static final short RES_INVALID_STREAM 		= 11;
	public static final short RES_STREAM_EXIST 			= 12;
	public static final short RES_EXISTS 				= 13;
	public static final short RES_NO_UID 				= 15;	// no uid exist
	public static final short RES_DUPLICATION 			= 16;
	public static final short RES_INVALID_PARAMS 		= 17;	
	public static final short RES_INVALID_CODE 			= 18;	// login verify code error
	public static final short RES_INVALID_COOKIE 		= 19;	// cookie not exist or incorrect
	public static final short RES_EXPIRE_COOKIE 		= 20;
	public static final short RES_VMAIL_REQ 			= 21;

	public static final short RES_SQL_ERROR 			= 99;
	public static final short RES_NET_BROKEN 			= 100;
	public static final short RES_NO_RESPONSE 			= 101;	
	public static final short RES_CANCELING 			= 102;
	
	// success and http codes
	public static final short RES_SUCCESS 				= 0;
	/**
	 * The HTTP codes share this short-typed list with the protocol codes, so 200 is a different
	 * value from RES_SUCCESS (0). Every value here, up to 1000, must fit in a short.
	 */
	public static final short RES_HTTP_SUCCESS 			= 200;
	public static final short RES_NOT_FOUND 			= 404;
	
	// private
	public static final short RES_FORBIDDEN 			= 1000;
	
}
