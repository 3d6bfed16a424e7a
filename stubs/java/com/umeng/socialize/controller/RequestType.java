package com.umeng.socialize.controller;

/** Stand-in for Umeng socialize's service kinds. */
public enum RequestType {
	SOCIAL
}
