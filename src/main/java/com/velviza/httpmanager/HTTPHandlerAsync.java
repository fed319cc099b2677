package com.velviza.httpmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velviza.apputil.MessageLogger;

import org.json.JSONException;

/**
 * Sends a request off the main thread and hands the body (null when the server could not be
 * reached) to the request's callback on the main thread, with its reference name.
 */
public class HTTPHandlerAsync {

	public void execute(final HttpRequest request) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bundle bundle = HTTPHandler.execute(request);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							request.getCallBack().onHttpResponse(bundle.getString("response"), request.getCallBackReferenceName());
						} catch (JSONException e) {
							MessageLogger.getLoggerInstance().log("HTTPHandlerAsync", request.getCallBackReferenceName(), e.getMessage());
						}
					}
				});
			}
		}).start();
	}
}
