/*
 * Static helpers that ask the system input method manager to show or hide the on-screen keyboard
 * for a given view.
 */
package com.lorneza.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputHelper {
	public static void showSoftInput(Context context, View edit) {
		InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Showing is requested only when the view is already the input method's active target;
		// otherwise the call does nothing.
		if (inputMgr.isActive(edit)) {
			inputMgr.showSoftInput(edit, 0);
		}
	}

	public static void hideSoftInput(Context context, View edit) {
		InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
}
