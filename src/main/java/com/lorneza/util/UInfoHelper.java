/*
 * Treats a user id as a stranger when the buddy table has no record for it.
 */
package com.lorneza.util;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoUInfo;

public class UInfoHelper {
	public static boolean isStranger(int uid) {
		boolean ret = false;
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo == null) {
			ret = true;
		}
		return ret;
	}
}
