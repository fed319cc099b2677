/*
 * Writes one page of a list reply into a list table and a detail table through the content
 * resolver.
 */
package com.velviza.dbhelper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.velviza.apputil.MessageLogger;
import com.velviza.contentproviders.ListHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the rows of a list reply through ListProvider.
 */
public class ObjectDBHelper {

	private Context context;

	public ObjectDBHelper(Context context) {
		this.context = context;
	}

	/**
	 * Each object of the reply's dataKey array becomes a row of listId in listUri and a detail row
	 * with the same _id in detailUri. sort_field_value keeps the server order, counted from
	 * startIndex; page 0 replaces the list's earlier rows.
	 */
	public void saveObjectData(Bundle bundle, int startIndex, String dataKey, long objectId, String objectRefIdKey,
							   String listId, Uri listUri, Uri detailUri, String listTable) {
		try {
			// A reply without dataKey gives null and no rows, yet page 0 still clears the list
			// below.
			JSONArray data = new JSONObject(bundle.getString("response")).optJSONArray(dataKey);
			ContentResolver resolver = context.getContentResolver();
			if (startIndex == 0) {
				// Detail rows are deleted first, because their ids are found through the list rows
				// that the next delete removes.
				resolver.delete(detailUri, ListHelper.AppList.OBJECT_REF_ID + " IN (SELECT " + ListHelper.AppList.OBJECT_REF_ID
						+ " FROM " + listTable + " WHERE " + ListHelper.AppList.LIST_IDENTIFIER + " = ?)", new String[]{listId});
				resolver.delete(listUri, ListHelper.AppList.LIST_IDENTIFIER + " = ?", new String[]{listId});
			}
			// One timestamp is used for every row of the page.
			String fetchedDate = String.valueOf(System.currentTimeMillis());
			for (int index = 0; data != null && index < data.length(); index++) {
				JSONObject object = data.getJSONObject(index);
				ContentValues listValues = new ContentValues();
				listValues.put(ListHelper.AppList.LIST_IDENTIFIER, listId);
				// objectRefIdKey names the reply field that holds the object's id; a missing field
				// stores an empty string.
				listValues.put(ListHelper.AppList.OBJECT_ID, object.optString(objectRefIdKey));
				listValues.put(ListHelper.AppList.LAST_FETCHED_DATE, fetchedDate);
				// Example: startIndex 25 and the third element (index 2) give 27, so later pages
				// sort after earlier ones.
				listValues.put(ListHelper.AppList.SORT_FIELD_VALUE, startIndex + index);
				listValues.put(ListHelper.AppList.SUMMARY_DATA_JSON, object.toString());
				// The new autoincrement id from the returned uri becomes the detail row's key,
				// tying the two rows together.
				long rowId = ContentUris.parseId(resolver.insert(listUri, listValues));
				ContentValues detailValues = new ContentValues();
				detailValues.put(ListHelper.ViewHelper.OBJECT_REF_ID, rowId);
				detailValues.put(ListHelper.ViewHelper.OBJECT_ID, object.optString(objectRefIdKey));
				detailValues.put(ListHelper.ViewHelper.OBJECT_DATA, object.toString());
				resolver.insert(detailUri, detailValues);
			}
		} catch (JSONException e) {
			// A JSON error stops the loop, and rows already inserted stay.
			MessageLogger.getLoggerInstance().log("ObjectDBHelper", "saveObjectData", objectId + " " + e.getMessage());
		}
	}
}
