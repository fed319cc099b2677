/*
 * Picks the server-call class for an object id and holds the shared sort-column lookup.
 * getAPIService returns an ExpenseReportsAPISevice for the expense report id and null for any
 * other id. It also gives that instance the context that updateSortColumn later uses to reach the
 * sort column table. Subclasses answer list and search fetches with a Bundle, and report create,
 * update, delete and side menu actions through an OnHttpResponse callback.
 */
package com.velviza.apiservicelayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.velviza.apputil.AppConstants;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.contentproviders.SortColumnsHelper;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.VelvizaNameValuePair;

import java.util.List;

/**
 * The server calls of one object's app. getAPIService gives the service of an object id.
 */
public abstract class APIService {

	/**
	 * Set only in getAPIService, so an instance made any other way leaves it null and fails in
	 * updateSortColumn.
	 */
	private Context context;

	/**
	 * @return the service of objectId, or null when the app has none for it.
	 */
	public static APIService getAPIService(Context context, Long objectId) {
		APIService apiService = null;
		// equals on the constant compares values, so any Long with the same value matches, and a
		// null objectId gives a null result.
		if (AppConstants.OBJECT_EXPENSE_REPORT.equals(objectId)) {
			apiService = new ExpenseReportsAPISevice();
		}
		if (apiService != null) {
			apiService.context = context;
		}
		return apiService;
	}

	/**
	 * Adds sortColumn, the column kept for objectId in the sort column table, else
	 * defaultColumn, and sortDir.
	 */
	protected void updateSortColumn(Long objectId, ConnectionList params, String defaultColumn, String defaultDir) {
		String sortColumn = defaultColumn;
		Cursor cursor = context.getContentResolver().query(SortColumnsHelper.SORT_COLUMN_URI,
				new String[]{SortColumnsHelper.SORT_COLUMN}, SortColumnsHelper.OBJECT_ID + " = ?",
				new String[]{String.valueOf(objectId)}, null);
		if (cursor != null) {
			// Only the first matching row is read; no row, or a null column, keeps defaultColumn.
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				sortColumn = cursor.getString(0);
			}
			cursor.close();
		}
		params.add(new VelvizaNameValuePair("sortColumn", sortColumn));
		// sortDir is always defaultDir; no stored direction is read.
		params.add(new VelvizaNameValuePair("sortDir", defaultDir));
	}

	/**
	 * VelvizaHomePage calls this on a worker thread with startIndex 0 and null key lists, then
	 * reads the stored rows.
	 */
	public abstract Bundle getListObjects(Context context, long packageId, String listId, int startIndex,
										  List<String> processedKeys, List<String> processedKeyValues);

	public abstract Bundle getObjectListBySearchText(Context context, int startIndex, String searchText);

	public abstract Bundle getObjectListByAdvancedSearch(Context context, int startIndex, ConnectionList advancedSearchParams);

	public abstract void createObject(Context context, ConnectionList params, OnHttpResponse callBack, String tagName);

	public abstract void updateObject(Context context, ConnectionList params, OnHttpResponse callBack, String tagName);

	public abstract void updateFollowUpStatus(Context context, ConnectionList params, OnHttpResponse callBack);

	public abstract void deleteObject(Context context, ConnectionList params, OnHttpResponse callBack, String ObjectRefIdKey);

	public abstract void deleteObjectsForever(Context context, ConnectionList params, String calledFrom, OnHttpResponse callBack);

	public abstract void restoreEnableObjects(Context context, ConnectionList params, String calledFrom,
											  String ObjectRefIdKey, OnHttpResponse callBack);

	public abstract void sideMenuActionOne(Context context, ConnectionList params, OnHttpResponse callBack);

	public abstract void sideMenuActionTwo(Context context, ConnectionList params, OnHttpResponse callBack);

	public abstract void sideMenuActionThree(Context context, ConnectionList params, OnHttpResponse callBack);
}
