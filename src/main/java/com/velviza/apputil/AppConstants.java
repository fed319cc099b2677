/*
 * Holds app-wide constant values: strings, numeric ids, codes and character offsets, plus three
 * public lists that static blocks fill once when the class is first loaded. The lists are not
 * final and can be changed, so anything added or removed later is seen by every reader. Most other
 * members are compile-time constants, but the boxed Long ids are not, so they follow object rules
 * when compared.
 */
package com.velviza.apputil;

import com.velviza.expensereports.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This is constants class
 * 
 * 
 */
public class AppConstants {

	public static final String MIME_PROFILE = "vnd.android.cursor.item/vnd.velviza.profile";
	public static final String ARTICLE_URL = "http://www.company.example/answers/questions/13541/how-to-access-the-mobile-expenses-from-android-version-4-3-or-lower";
	public static final String DRAWABLE = "drawable";
	
	public static final String APP_NAME = "Velviza Expenses";
	public static final String APP_URL = "company.example";
	public static final String APP_WEB_URL = "https://www.company.example";
	public static final String APP_SUPPORT_EMAIL_ID = "support@company.example";
	public static final String APP_SUPPORT_PHONE_NUMBER = "1-555-555-0100";
	public static final String APP_PROVIDER_AUTHORITIES = "com.velviza.expensereports";
	public static final String APP_SETTING_NAME = "Expense Reports Apps";
	public static final String DATABASE_NAME = "velviza";
	public static final int DATABASE_VERSION = 9;
	/**
	 * Single-letter flag values; comparisons against them are case-sensitive, so "y" does not
	 * equal YES.
	 */
	public static final String YES = "Y";
	public static final String NO = "N";
	public static final int NUM_RECORDS_APP = 50;
	public static final int NUM_RECORDS = 25;
	public static final int RESULT_SUCCESS = 200;
	/**
	 * As a SimpleDateFormat pattern, h is the 1-12 hour, m is minutes without zero padding and a
	 * is the AM/PM marker, so five past nine in the morning formats as "9:5 AM".
	 */
	public static final String TIME_FORMAT = "h:m a";
	public static final String REPLY_ALL = "ReplyAll";
	public static final String REPLY = "Reply";
	public static final String FORWARD = "Forward";
	public static final String AUTHTOKEN_TYPE = "com.velviza.expensereports";
	public static final String ACCOUNT_TYPE = "com.velviza.expensereports";
	public static final String ATTENDEES_AND_ASSOCIATION = "AttendeesAndAssociation";

	/**
	 * Filled by the static block below with ten names in insertion order; contains() checks
	 * against it are exact and case-sensitive.
	 */
	public static List<String> implementedApps = new ArrayList<>();
	static {
		implementedApps.add("Customers");
		implementedApps.add("Contacts");
		implementedApps.add("Leads");
		implementedApps.add("Opportunities");
		implementedApps.add("Cases");
		implementedApps.add("Expense Reports");
		implementedApps.add("Invoice");
		implementedApps.add("Estimates");
		implementedApps.add("Work orders");
		implementedApps.add("Timesheets");
	}
	/**
	 * appList receives two entries and appCodeList one, so the two lists do not have the same
	 * length.
	 */
	public static List<String> appList = new ArrayList<String>();
	public static List<String> appCodeList = new ArrayList<String>();
	static {
		appList.add("Activities");
		appList.add("Expense Reports");
		appCodeList.add("expense_reports");
	}
	
	public static final String APP_NAME_CUSTOMERS = "Customers";
	public static final String APP_NAME_CONTACTS = "Contacts";
	public static final String APP_NAME_INVOICES = "Invoices";
	public static final String APP_NAME_LEADS = "Leads";
	public static final String APP_NAME_OPPORTUNITIES = "Opportunities";
	public static final String APP_NAME_EXPENSE_REPORT = "Expense Reports";
	public static final String APP_NAME_ESTIMATES = "Estimates";
	public static final String APP_NAME_CASES = "Cases";
	public static final String APP_NAME_TIME_SHEET = "Timesheets";
	public static final String APP_NAME_WORK_ORDER = "Work orders";

	/**
	 * Holds a generated drawable resource id, an int, not a URL string, so it must go where a
	 * resource id is expected.
	 */
	public static final int NO_ICON_IMAGE_URL= R.drawable.noicon;
	public static final String ACTIVITY_NAME_FOLLOW_UPS = "FollowUps";
	public static final String ACTIVITY_NAME_EVENTS = "Events";
	public static final String ACTIVITY_NAME_CALL_LOGS = "CallLogs";
	public static final String ACTIVITY_NAME_TASKS = "Tasks";

	/**
	 * Each fragment starts with "&" and so is meant to follow an existing query parameter: a URL
	 * ending in "?id=5" plus CASES_TYPE becomes "?id=5&ac=cases".
	 */
	public static final String ACTIVITIES_TYPE= "&ac=common";
	public static final String CUSTOMERS_TYPE= "&ac=customers";
	public static final String CONTACTS_TYPE = "&ac=contacts";
	public static final String OPPORTUNITY_TYPE = "&ac=opportunities";
	public static final String LEADS_TYPE = "&ac=leads";
	public static final String EXPENSE_REPORTS_TYPE= "&ac=expense_reports";
	public static final String TIME_SHEET_TYPE="&ac=timesheets";
	public static final String ESTIMATES_TYPE="&ac=estimates";
	public static final String CASES_TYPE= "&ac=cases";

	/**
	 * These ids are boxed Long objects: compare them with equals(), because == compares references
	 * and Long only caches -128 to 127, so values such as 155 or 177 may not match by ==.
	 */
	public static final Long OBJECT_CUSTOMERS = 3L;
	public static final Long OBJECT_CONTACTS = 2L;
	public static final Long OBJECT_OPPORTUNITIES = 11L;
	public static final Long OBJECT_LEADS = 4L;
	public static final Long OBJECT_EXPENSE_REPORT = 16L;
	public static final Long OBJECT_INVOICE = 33L;
	public static final Long OBJECT_ESTIMATES = 155L;
	public static final Long OBJECT_EMPLOYEE = 8L;
	public static final Long OBJECT_CASES = 59L;
	public static final Long OBJECT_ACTIVITIES = 6L;
	public static final Long OBJECT_PROJECTS = 88L;
	public static final Long OBJECT_EMAIL = 177L;
	public static final Long OBJECT_ITEMS = 13L;
	public static final Long OBJECT_ORDERS = 12L;
	public static final Long OBJECT_WORKODERS = 57L;
	public static final Long OBJECT_TIMESHEETS = 121L;


	/**
	 * Also boxed Longs; 412, 413 and 414 lie outside the Long cache, so only equals() reliably
	 * matches them.
	 */
	public static final Long ACTIVITY_TASK = 30L;
	public static final Long ACTIVITY_EVENT = 412L;
	public static final Long ACTIVITY_CALLLOG = 413L;
	public static final Long ACTIVITY_FOLLOWUP = 414L;
	public static final Long ACTIVITY_NOTE = 7L;

	/**
	 * Plain int ids, unlike the boxed Long ids above, so == comparison works on these.
	 */
	public static final int INVOICE_BUNDLEID =1000;
	public static final int ESTIMATES_BUNDLEID =1008;
	public static final int TIMESHEETS_BUNDLEID =1007;
	public static final int WORKORDERS_BUNDLEID =1010;
	public static final int EXPENSE_REPORTS_BUNDLEID =1015;

	/**
	 * Always null, so any code reading it must allow for null.
	 */
	public static final String AFL_CODE = null;

	public static final Long TIME_INTERVAL =300000L;


	/**
	 * Keys kept alongside MIME_PROFILE for reading or writing rows of that type.
	 */
	public static final String DATA_PID = "data1";
	public static final String DATA_SUMMARY = "data2";
	public static final String DATA_DETAIL = "data3";
	/**
	 * Character offsets in pairs: 148 to 155 spans 7 characters and 34 to 45 spans 11, so they
	 * must move if the text they index changes.
	 */
	public static final int ARTICLE_URL_SPAN_END= 155;
	public static final int ARTICLE_URL_SPAN_START= 148;
	public static final int SETTINGS_URL_SPAN_START= 34;
	public static final int SETTINGS_URL_SPAN_END= 45;

}
