package com.umeng.socialize.exception;

/** Stand-in for Umeng socialize's error type. */
public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
