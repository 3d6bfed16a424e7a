/*
 * Pairs a codec value with an AudioSlice array, starting as 0 and null.
 */
package com.lorneza.audio;

public class AudioFrame {
	public int	codec;
	public AudioSlice[] slices;

	public AudioFrame() {
		this.codec = 0;
		this.slices = null;
	}
}
