/*
 * Converts a 64-bit gid to and from two signed 32-bit halves, where high names the lower half.
 */
package com.lorneza.http.util;

import org.json.JSONObject;

public class GidHelper {
	public static String formatGid(long gid) {
		// For gid (5L << 32) | 7 this gives high 7, low 5 and the text 7|5, which parseGid
		// rebuilds.
		int high = (int) (gid & 0xffffFFFF);
		int low = (int) (gid >> 32);
		return String.valueOf(Integer.toString(high)) + "|"
				+ Integer.toString(low);
	}

	public static long parseGid(JSONObject obj) {
		long gidseg1 = 0;
		long gidseg2 = 0;

		long gid = 0;
		try {
			if (obj != null) {
				String strgidseg1 = obj.getString("high");
				gidseg1 = Integer.parseInt(strgidseg1);
				String strgidseg2 = obj.getString("low");
				gidseg2 = Integer.parseInt(strgidseg2);
				// the "high" value fills the lower 32 bits
				gid = (gidseg2 << 32) | (gidseg1 & 0xFFFFFFFFL);
			}
		} catch (Exception e) {

		}
		// Null input, a missing key or a non-integer value leaves 0.
		return gid;
	}
}
