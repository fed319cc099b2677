/*
 * Shows a sync message layout and at once opens a two-button alert tagged "allowContact".
 * Whichever button is pressed, onAlertResponse opens the home page; the positive button first
 * builds a SignIn instance and reads the employee email from the shared constants.
 */
package com.velviza.expensereports;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velviza.apputil.AlertDialogUtil;
import com.velviza.apputil.OnAlertResponse;
import com.velviza.expensereports.data.DefaultConstants;

public class SyncActivity extends AppCompatActivity implements OnAlertResponse {

	Context context;

	DefaultConstants defaultConstants;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getResources().getInteger(
				R.integer.orientation));
		setContentView(R.layout.sync_message);
		context = this;
		defaultConstants = DefaultConstants.getDefaultConstantsInstance();
		// Analytics is told the activity resumed here as well as in onResume.
		AppAnalyticsUtil.activityResumed();
		
		AlertDialogUtil alert = new AlertDialogUtil();
		alert.alertDialogBuilder(context,"", null, 2, this, "allowContact", 1,null);
	}

	@Override
	public void onAlertResponse(int button, String fromObj, View view) {
		
		if("allowContact".equals(fromObj)) {
			if(button == DialogInterface.BUTTON_POSITIVE) {
				SignIn signIn = new SignIn();
				String userEmailId = defaultConstants.getUserData().getEmployeeEmailid(); 
			}
			// Runs for either button, so dismissing the alert also opens the home page.
			Intent intent = new Intent(context,VelvizaHomePage.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		AppAnalyticsUtil.activityPaused();
	}

	@Override
	protected void onResume() {

		super.onResume();
		AppAnalyticsUtil.activityResumed();
	}

}
