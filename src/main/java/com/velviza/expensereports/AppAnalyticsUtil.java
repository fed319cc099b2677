package com.velviza.expensereports;

import com.velviza.apputil.MessageLogger;

/**
 * Records which screen is shown and whether the app is in the foreground.
 */
public class AppAnalyticsUtil {

	private static int resumedActivities;

	public static void setAnalytics(String screenName) {
		MessageLogger.getLoggerInstance().log("AppAnalyticsUtil", "screen", screenName);
	}

	public static synchronized void activityResumed() {
		resumedActivities++;
	}

	public static synchronized void activityPaused() {
		resumedActivities--;
		if (resumedActivities <= 0) {
			resumedActivities = 0;
			MessageLogger.getLoggerInstance().log("AppAnalyticsUtil", "activityPaused", "app in background");
		}
	}
}
