/*
 * Receives a request's reply and the tag name it was sent with.
 */
package com.velviza.apputil;

import org.json.JSONException;

public interface OnHttpResponse {

	void onHttpResponse(String responseString, String fromObject) throws JSONException;
}
