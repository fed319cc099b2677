package com.velviza.apputil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.expensereports.FirmSelection;
import com.velviza.expensereports.SyncActivity;
import com.velviza.expensereports.VelvizaHomePage;
import com.velviza.expensereports.data.DefaultConstants;

/**
 * Opens the screens and web pages that follow the sign-in.
 */
public class PageNavigation {

	/**
	 * Keeps the session for the next start, then opens the contact-sync prompt after a fresh
	 * sign-in or the home page for a restored session.
	 */
	public static void showSplash(Context context, boolean isFromSignUp, boolean isFreshSignIn) {
		DefaultConstants defaultConstants = DefaultConstants.getDefaultConstantsInstance();
		context.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putString("VelvizaSession", VelvizaGlobalConfigData.getSessionKey())
				.putString("firmId", defaultConstants.getFirmId())
				.putString("userId", defaultConstants.getUserId())
				.apply();
		context.startActivity(new Intent(context, isFreshSignIn ? SyncActivity.class : VelvizaHomePage.class));
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Lets the user pick one of the firms in firmList (a JSON array of firmId and firmName).
	 */
	public static void showFirmSelection(Context context, String firmList, String emailId, String password, String accessToken) {
		Intent intent = new Intent(context, FirmSelection.class);
		intent.putExtra("firmList", firmList);
		intent.putExtra("emailId", emailId);
		intent.putExtra("password", password);
		intent.putExtra("accessToken", accessToken);
		context.startActivity(intent);
	}

	public static void showForgetPassword(Context context, String emailId) {
		showWebPage(context, Uri.parse(AppConstants.APP_WEB_URL + "/forgot-password").buildUpon()
				.appendQueryParameter("emailId", emailId).build());
	}

	public static void showPlanSelection(Context context) {
		showWebPage(context, Uri.parse(AppConstants.APP_WEB_URL + "/signup"));
	}

	/**
	 * Opens the registration of a new business; the password is never put in the address.
	 */
	public static void showBusinessRegistration(Context context, String firmName, String emailId, String firstName,
												String lastName, String password, String planCode) {
		showWebPage(context, Uri.parse(AppConstants.APP_WEB_URL + "/register").buildUpon()
				.appendQueryParameter("emailId", emailId).appendQueryParameter("planCode", planCode).build());
	}

	private static void showWebPage(Context context, Uri uri) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
