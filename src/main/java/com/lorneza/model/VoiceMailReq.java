/*
 * Holds the fields of a voice mail request, which the constructor sets to zeros and an empty
 * filename.
 */
package com.lorneza.model;

public class VoiceMailReq {
	public int uid;
	public int type;
	public long stamp;
	public int duration;
	public int size;
	public String filename;
	
	public VoiceMailReq(){
		uid = 0;
		type = 0;
		stamp = 0;
		duration = 0;
		size = 0;
		filename = "";
	}
}
