package com.lorneza.protobase;

/**
 * An entry of the app center list.
 */
public class ProtoAppInfo {
	public int appid = 0;
	public String name = null;
	public String desc = null;
}
