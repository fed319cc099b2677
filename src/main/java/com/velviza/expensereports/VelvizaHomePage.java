/*
 * Shows the stored expense reports after refreshing them from the server. onCreate sets an empty
 * list, then a worker thread calls the expense report service's getListObjects for list show-all
 * from index 0. It then posts showReports back to the main thread, which reads the stored rows and
 * fills the adapter. onResume and onPause feed the foreground count in AppAnalyticsUtil.
 */
package com.velviza.expensereports;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velviza.apiservicelayer.APIService;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.MessageLogger;
import com.velviza.contentproviders.ListHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in home: the user's expense reports, fetched from the server into the local store
 * and listed from there.
 */
public class VelvizaHomePage extends AppCompatActivity {

	/**
	 * The list identifier used both to fetch the rows and to query them back.
	 */
	public static final String LIST_ID = "show-all";

	private ArrayAdapter<String> reportsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getResources().getInteger(R.integer.orientation));
		setTitle(AppConstants.APP_NAME_EXPENSE_REPORT);
		ListView reportsView = new ListView(this);
		reportsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		reportsView.setAdapter(reportsAdapter);
		setContentView(reportsView);
		AppAnalyticsUtil.setAnalytics(AppConstants.APP_NAME_EXPENSE_REPORT);
		final Context context = getApplicationContext();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getListObjects returns its Bundle directly, so it runs here off the main thread;
				// getAPIService is not null for this id.
				APIService.getAPIService(context, AppConstants.OBJECT_EXPENSE_REPORT).getListObjects(context,
						AppConstants.OBJECT_EXPENSE_REPORT, LIST_ID, 0, null, null);
				// The adapter may only be changed on the main thread, hence the post.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showReports();
					}
				});
			}
		}).start();
	}

	/**
	 * Lists the stored reports in the server's order.
	 */
	private void showReports() {
		// Ordered by sort_field_value ascending, the index ObjectDBHelper gives each row, so
		// reports keep the server order.
		Cursor cursor = getContentResolver().query(ListHelper.getContentListUri(AppConstants.OBJECT_EXPENSE_REPORT), null, null,
				new String[]{LIST_ID}, ListHelper.getListTableName(AppConstants.OBJECT_EXPENSE_REPORT) + "." + ListHelper.AppList.SORT_FIELD_VALUE);
		// Cleared first, so a repeated call does not list rows twice.
		reportsAdapter.clear();
		while (cursor.moveToNext()) {
			try {
				// A row with unreadable JSON is logged and skipped, and the others are still
				// listed.
				JSONObject report = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(ListHelper.AppList.SUMMARY_DATA_JSON)));
				reportsAdapter.add(report.optString("expenseReportNumber") + "  " + report.optString("name"));
			} catch (JSONException e) {
				MessageLogger.getLoggerInstance().log("VelvizaHomePage", "showReports", e.getMessage());
			}
		}
		cursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalyticsUtil.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppAnalyticsUtil.activityPaused();
	}
}
