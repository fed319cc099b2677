/*
 * Keeps at most one dialog: showProgress dismisses the earlier one before showing a new one.
 */
package com.velviza.apputil;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a call runs.
 */
public class ProgressOverlay {

	private static ProgressDialog progressDialog;

	public static void showProgress(Context context) {
		removeProgress();
		// Not cancelable, so only removeProgress closes it.
		progressDialog = ProgressDialog.show(context, null, "Loading...", true, false);
	}

	public static void removeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
