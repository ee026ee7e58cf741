package com.garrivo.project.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows messages to the user.
 */
public class NotificationUtils {

	/**
	 * Shows the message in a dialog that its OK button closes.
	 */
	public static void showInfoDialog(Context context, String message) {
		// With a null listener OK only dismisses; context must be able to show windows, as an
		// Activity can.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
