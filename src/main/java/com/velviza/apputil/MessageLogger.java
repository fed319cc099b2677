/*
 * One shared logger that writes debug lines tagged Velviza as class::method::message.
 */
package com.velviza.apputil;

import android.util.Log;

public class MessageLogger {

	private static final MessageLogger loggerInstance = new MessageLogger();

	public static MessageLogger getLoggerInstance() {
		return loggerInstance;
	}

	public void log(String className, String methodName, String message) {
		Log.d("Velviza", className + "::" + methodName + "::" + message);
	}
}
