package com.umeng.socialize.bean;

/** Stand-in for Umeng socialize's share entity; carries nothing here. */
public class SocializeEntity {
}
