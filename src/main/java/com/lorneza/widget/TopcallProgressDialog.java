package com.lorneza.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's wait dialog: a spinner with a message, which the user cannot cancel.
 */
public class TopcallProgressDialog extends ProgressDialog {

	public TopcallProgressDialog(Context context) {
		super(context);
	}

	public static TopcallProgressDialog show(Context context) {
		TopcallProgressDialog dialog = new TopcallProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
		return dialog;
	}
}
