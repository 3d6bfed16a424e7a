/*
 * Plain record of one location: uuid, peer, coordinates as doubles, address parts from country
 * down to street, city id and stamp.
 */
package com.lorneza.protobase;

public class ProtoLbsInfo {
	
	public String uuid = null;
	public int peer = 0;
	public double lat = 0;
	public double lot = 0;
	public String country = null;
	public String province = null;
	public String city = null;
	public String district = null;
	public String street = null;
	public String address = null;
	public long stamp = 0;
	public int cityId = 0;
}
