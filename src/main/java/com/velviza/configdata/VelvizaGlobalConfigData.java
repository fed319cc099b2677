/*
 * The session key lives in a static field that is written elsewhere and read through
 * getSessionKey, which AppCommonUtil adds to requests; the lazily made instance holds no state.
 */
package com.velviza.configdata;

/**
 * Holds the signed-in session for the whole app.
 */
public class VelvizaGlobalConfigData {

	private static VelvizaGlobalConfigData velvizaGlobalConfigDataInstance;

	public static String sessionKey;

	public static synchronized VelvizaGlobalConfigData getVelvizaGlobalConfigDataInstance() {
		if (velvizaGlobalConfigDataInstance == null) {
			velvizaGlobalConfigDataInstance = new VelvizaGlobalConfigData();
		}
		return velvizaGlobalConfigDataInstance;
	}

	public static String getSessionKey() {
		return sessionKey;
	}
}
