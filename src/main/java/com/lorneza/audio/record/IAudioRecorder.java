/*
 * A start/stop contract for recorders that report amplitude, duration and capture delay.
 */
package com.lorneza.audio.record;

public interface IAudioRecorder {

	void startRecord();

	void stopRecord();

	short getMaxAmplitude();

	int getDuration();

	int getCaptureDelay();
}
