/*
 * Holds a byte payload and its valid length, starting as null and 0.
 */
package com.lorneza.audio;

public class AudioSlice {

	public byte[] payload;
	public int len;
	
	public AudioSlice() {
		this.payload = null;
		this.len = 0;
	}
}
