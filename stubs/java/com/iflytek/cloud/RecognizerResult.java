package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's result: the dictation result as JSON text. */
public class RecognizerResult {
	private final String mJson;

	public RecognizerResult(String json) {
		mJson = json;
	}

	public String getResultString() {
		return mJson;
	}
}
