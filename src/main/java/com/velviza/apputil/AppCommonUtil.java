package com.velviza.apputil;

import android.content.Context;
import android.view.View;

import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandlerAsync;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;
import com.velviza.httpmanager.VelvizaNameValuePair;

import java.util.Locale;

/**
 * Calls to the Velviza API and small view helpers.
 */
public class AppCommonUtil {

	/**
	 * Every relative API URL is resolved under this base.
	 */
	public static final String API_BASE_URL = "https://api2.velviza.com/app/";

	private Context context;

	public AppCommonUtil(Context context) {
		this.context = context;
	}

	/**
	 * Posts to the API with the session key, off the main thread; the reply reaches callBack
	 * under tagName.
	 */
	public void executeHttpCall(Context context, String url, ConnectionList params, OnHttpResponse callBack,
								String method, String tagName, boolean showProgress) {
		executeHttpCall(context, url, params, callBack, method, tagName, showProgress, true);
	}

	public void executeHttpCall(Context context, String url, ConnectionList params, OnHttpResponse callBack,
								String method, String tagName, boolean showProgress, boolean withSession) {
		ConnectionList requestParams = new ConnectionList();
		if (params != null) {
			requestParams.addAll(params);
		}
		if (withSession) {
			requestParams.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
		}
		if (showProgress) {
			ProgressOverlay.showProgress(context);
		}
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setContext(context);
		httpRequest.setUrl(API_BASE_URL + url);
		httpRequest.setParam(requestParams);
		httpRequest.setHttpRequestType(HttpRequestType.valueOf(method.toUpperCase(Locale.ROOT)));
		httpRequest.setCallBack(callBack);
		httpRequest.setCallBackReferenceName(tagName);
		new HTTPHandlerAsync().execute(httpRequest);
	}

	/**
	 * Like executeHttpCall, for calls made before there is a session (the login).
	 */
	public void callApiWithoutSession(Context context, String url, ConnectionList params, OnHttpResponse callBack,
									  String method, String tagName, boolean showProgress) {
		executeHttpCall(context, url, params, callBack, method, tagName, showProgress, false);
	}

	/**
	 * Keeps only letters and digits, so a name can be used in ids and tags: "Car Rental" gives
	 * "CarRental".
	 */
	public String replaceItemizedTagName(String name) {
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "");
	}

	public static void setFocusToField(View view) {
		if (view != null) {
			view.requestFocus();
		}
	}
}
