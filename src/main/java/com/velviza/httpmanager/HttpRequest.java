/*
 * Carries one call's settings from the code that builds it to HTTPHandler, which reads the URL,
 * parameters and method. HTTPHandlerAsync also reads the callback and hands it the body and the
 * reference name.
 */
package com.velviza.httpmanager;

import android.content.Context;

import com.velviza.apputil.OnHttpResponse;

/**
 * Everything one call needs: where it goes, what it sends and who hears the reply.
 */
public class HttpRequest {

	private Context context;

	private String url;

	/**
	 * May be null; HTTPHandler then sends an empty form body.
	 */
	private ConnectionList param;

	private HttpRequestType httpRequestType;

	private OnHttpResponse callBack;

	/**
	 * Passed back unchanged with the body, so one callback can tell which request replied.
	 */
	private String callBackReferenceName;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ConnectionList getParam() {
		return param;
	}

	public void setParam(ConnectionList param) {
		this.param = param;
	}

	public HttpRequestType getHttpRequestType() {
		return httpRequestType;
	}

	public void setHttpRequestType(HttpRequestType httpRequestType) {
		this.httpRequestType = httpRequestType;
	}

	public OnHttpResponse getCallBack() {
		return callBack;
	}

	public void setCallBack(OnHttpResponse callBack) {
		this.callBack = callBack;
	}

	public String getCallBackReferenceName() {
		return callBackReferenceName;
	}

	public void setCallBackReferenceName(String callBackReferenceName) {
		this.callBackReferenceName = callBackReferenceName;
	}
}
