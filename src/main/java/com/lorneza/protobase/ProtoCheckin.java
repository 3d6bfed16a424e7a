/*
 * Mutable check-in record with public fields; its strings start null, so readers must allow for
 * missing values.
 */
package com.lorneza.protobase;

/**
 * 签到数据
 */
public class ProtoCheckin {
	public int uid = 0; 	    // 所签到的用户
	public int lat = 0;
	public int lot = 0;		   // 位置坐标
	public String address = null;
	public String image_url = null;   // 该签到点图片
	public String status = null;	   // 该签到点描述
	public long stamp = 0;
	public int dist = 0;
}
