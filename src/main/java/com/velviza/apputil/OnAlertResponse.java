/*
 * Receives AlertDialogUtil's button presses with the pressed button's which value.
 */
package com.velviza.apputil;

import android.view.View;

public interface OnAlertResponse {

	void onAlertResponse(int button, String fromObj, View view);
}
