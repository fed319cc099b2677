package com.velviza.httpmanager;

import android.os.Bundle;

import com.velviza.apputil.MessageLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request on the calling thread.
 */
public class HTTPHandler {

	/**
	 * The system property naming the base address (scheme and host, e.g. http://127.0.0.1:8080)
	 * that replaces the scheme and host of every request URL. Unset, requests go where they are
	 * named.
	 */
	public static final String SERVER_PROPERTY = "velviza.server";

	/**
	 * Posts the parameters form-encoded.
	 *
	 * @return "response_code" (0 when the server could not be reached) and the body under
	 * "response".
	 */
	public static Bundle execute(HttpRequest request) {
		Bundle bundle = new Bundle();
		String url = request.getUrl();
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && !server.isEmpty()) {
			url = url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
		}
		try {
			StringBuilder form = new StringBuilder();
			if (request.getParam() != null) {
				for (VelvizaNameValuePair pair : request.getParam()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(request.getHttpRequestType().name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, read);
				}
				in.close();
			}
			bundle.putInt("response_code", code);
			bundle.putString("response", body.toString("UTF-8"));
		} catch (IOException e) {
			MessageLogger.getLoggerInstance().log("HTTPHandler", "execute", url + " " + e);
			bundle.putInt("response_code", 0);
		}
		return bundle;
	}
}
