package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's error: a code and its description. */
public class SpeechError extends Exception {
	private final int mCode;

	public SpeechError(int code, String description) {
		super(description);
		mCode = code;
	}

	@Override
	public String toString() {
		return getMessage() + " (error " + mCode + ")";
	}
}
