package com.lorneza.protobase;

public class ProtoDevice {
	public String brand = null; /* 品牌 */
	/**
	 * os takes ProtoConst.OS values and isp takes ProtoConst.IspType codes.
	 */
	public int os = ProtoConst.OS.ANDROID; /* ios,android */
	public int isp = 0;  /* 运营商,0未知 1:电信 2:联通 3:移动 */
	public boolean support = true;
	public boolean bluttooth = false; /* 蓝牙是否支持 */
	public boolean nfc = false;  /* nfc是否支持 */
}
