package com.velviza.apputil;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.velviza.expensereports.R;

public class AlertDialogUtil {

	/**
	 * The alert type that asks whether to sync the contacts; its message and button words come
	 * from the resources.
	 */
	public static final int ALERT_CONTACT_SYNC = 1;

	/**
	 * Shows an alert with one (OK) or two (OK, Cancel) buttons. A button press calls
	 * listener.onAlertResponse(which, fromObj, view).
	 */
	public void alertDialogBuilder(Context context, String title, String message, int buttons,
								   final OnAlertResponse listener, final String fromObj, int alertType, final View view) {
		boolean contactSync = alertType == ALERT_CONTACT_SYNC;
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onAlertResponse(which, fromObj, view);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(contactSync ? context.getString(R.string.sync_contacts) : message)
				.setCancelable(false)
				.setPositiveButton(contactSync ? R.string.allow : android.R.string.ok, onClick);
		if (buttons > 1) {
			builder.setNegativeButton(contactSync ? R.string.not_now : android.R.string.cancel, onClick);
		}
		builder.show();
	}
}
