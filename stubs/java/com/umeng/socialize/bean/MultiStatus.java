package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Umeng socialize's per-item status map (followed id to status). */
public class MultiStatus {
	private final Map<String, Integer> mChildren = new HashMap<String, Integer>();

	public Map<String, Integer> getAllChildren() {
		return mChildren;
	}
}
