package com.velviza.apputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.velviza.dbhelper.DBHelper;
import com.velviza.expensereports.data.DefaultConstants;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.VelvizaNameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AppUtil {

	/**
	 * Sets each key to its value: a key already in params gets the new value, any other key is
	 * added.
	 */
	public static ConnectionList updateParmsList(ConnectionList params, List<String> keys, List<String> values) {
		for (int keyIndex = 0; keyIndex < keys.size(); keyIndex++) {
			VelvizaNameValuePair pair = new VelvizaNameValuePair(keys.get(keyIndex), values.get(keyIndex));
			int position = -1;
			for (int paramIndex = 0; paramIndex < params.size() && position < 0; paramIndex++) {
				if (params.get(paramIndex).getName().equals(pair.getName())) {
					position = paramIndex;
				}
			}
			if (position >= 0) {
				params.set(position, pair);
			} else {
				params.add(pair);
			}
		}
		return params;
	}

	/**
	 * A reply that carries userSettings updates the user's date format, currency and email.
	 */
	public static Bundle checkForSettingUpdate(Bundle bundle, HttpRequest request) {
		String response = bundle == null ? null : bundle.getString("response");
		if (response != null) {
			try {
				JSONObject userSettings = new JSONObject(response).optJSONObject("userSettings");
				if (userSettings != null) {
					DefaultConstants.UserData userData = DefaultConstants.getDefaultConstantsInstance().getUserData();
					userData.setDateFormat(userSettings.optString("dateFormat", userData.getDateFormat()));
					userData.setCurrencyCode(userSettings.optString("currencyCode", userData.getCurrencyCode()));
					userData.setEmployeeEmailid(userSettings.optString("employeeEmailid", userData.getEmployeeEmailid()));
				}
			} catch (JSONException e) {
				MessageLogger.getLoggerInstance().log("AppUtil", "checkForSettingUpdate", request.getUrl() + " " + e.getMessage());
			}
		}
		return bundle;
	}

	/**
	 * Empties the local store when another firm or user signs in than the one stored; showSplash
	 * then keeps the new ids.
	 */
	public static void removeRecOnDiffUser(Context context, String firmId, String userId) {
		SharedPreferences preferences = context.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE);
		if (!firmId.equals(preferences.getString("firmId", firmId)) || !userId.equals(preferences.getString("userId", userId))) {
			SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
			for (String table : DBHelper.getTableNames(db)) {
				db.delete(table, null, null);
			}
		}
	}
}
