/*
 * Keeps one lazily created instance per process holding the signed-in firm id, user id and a
 * UserData of display settings. Callers reach it only through getDefaultConstantsInstance and read
 * or overwrite its fields in place.
 */
package com.velviza.expensereports.data;

/**
 * The signed-in user's firm, id and settings.
 */
public class DefaultConstants {

	/**
	 * The test base class nulls every static field of this type after each test, so the next call
	 * builds a fresh instance with default settings.
	 */
	private static DefaultConstants defaultConstantsInstance;

	private final UserData userData = new UserData();

	private String firmId;

	private String userId;

	/**
	 * Synchronized so two threads making the first call cannot each build their own instance.
	 */
	public static synchronized DefaultConstants getDefaultConstantsInstance() {
		if (defaultConstantsInstance == null) {
			defaultConstantsInstance = new DefaultConstants();
		}
		return defaultConstantsInstance;
	}

	public UserData getUserData() {
		return userData;
	}

	public String getFirmId() {
		return firmId;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The user's settings, as the server last sent them in userSettings.
	 */
	public static class UserData {

		private String dateFormat = "MM/dd/yyyy";

		private String currencyCode = "USD";

		private String employeeEmailid;

		public String getDateFormat() {
			return dateFormat;
		}

		public void setDateFormat(String dateFormat) {
			this.dateFormat = dateFormat;
		}

		public String getCurrencyCode() {
			return currencyCode;
		}

		public void setCurrencyCode(String currencyCode) {
			this.currencyCode = currencyCode;
		}

		public String getEmployeeEmailid() {
			return employeeEmailid;
		}

		public void setEmployeeEmailid(String employeeEmailid) {
			this.employeeEmailid = employeeEmailid;
		}
	}
}
