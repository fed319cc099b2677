/*
 * Creates and resets the app's SQLite store through one shared helper made from the application
 * context. onCreate makes, for each object id, a list table and a detail table. It also makes the
 * same list table for each activity list, plus a territory table and a sort column table.
 * onUpgrade drops every app table that getTableNames finds and then calls onCreate again.
 * AppUtil.removeRecOnDiffUser also uses getTableNames to empty every table.
 */
package com.velviza.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velviza.apputil.AppConstants;
import com.velviza.contentproviders.ListHelper;
import com.velviza.contentproviders.SortColumnsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store: every table that ListProvider serves.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper dbHelperInstance;

	/**
	 * onCreate runs once per database, so an id added here gets its tables only on a new install
	 * or after a raised DATABASE_VERSION triggers onUpgrade.
	 */
	private static final Long[] OBJECTS = {AppConstants.OBJECT_CONTACTS, AppConstants.OBJECT_CUSTOMERS,
			AppConstants.OBJECT_LEADS, AppConstants.OBJECT_OPPORTUNITIES, AppConstants.OBJECT_EMAIL,
			AppConstants.OBJECT_CASES, AppConstants.OBJECT_EXPENSE_REPORT, AppConstants.OBJECT_INVOICE,
			AppConstants.OBJECT_ESTIMATES, AppConstants.OBJECT_WORKODERS, AppConstants.OBJECT_TIMESHEETS};

	private static final String[] ACTIVITY_LISTS = {ListHelper.TABLE_CALL_LOG_LIST, ListHelper.TABLE_EVENT_LIST,
			ListHelper.TABLE_TASK_LIST, ListHelper.TABLE_FOLLOWUPS_LIST, ListHelper.TABLE_NOTES_LIST,
			ListHelper.TABLE_DOCUMENT_LIST, ListHelper.TABLE_MYAGENDA_LIST};

	/**
	 * Shared by all list tables. sort_field_value is INTEGER so rows sort by number, and the
	 * autoincrement key is the id that ObjectDBHelper copies into the detail row.
	 */
	private static final String LIST_COLUMNS = " (" + ListHelper.AppList.OBJECT_REF_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ListHelper.AppList.LIST_IDENTIFIER + " TEXT, " + ListHelper.AppList.OBJECT_ID + " TEXT, "
			+ ListHelper.AppList.LAST_FETCHED_DATE + " TEXT, " + ListHelper.AppList.SORT_FIELD_VALUE + " INTEGER, "
			+ ListHelper.AppList.SUMMARY_DATA_JSON + " TEXT)";

	private DBHelper(Context context) {
		super(context, AppConstants.DATABASE_NAME, null, AppConstants.DATABASE_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (dbHelperInstance == null) {
			dbHelperInstance = new DBHelper(context.getApplicationContext());
		}
		return dbHelperInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Long objectId : OBJECTS) {
			db.execSQL("CREATE TABLE " + ListHelper.getListTableName(objectId) + LIST_COLUMNS);
			// The detail key has no autoincrement, as ObjectDBHelper sets it to the id of the
			// matching list row.
			db.execSQL("CREATE TABLE " + ListHelper.getDetailTableName(objectId) + " ("
					+ ListHelper.ViewHelper.OBJECT_REF_ID + " INTEGER PRIMARY KEY, "
					+ ListHelper.ViewHelper.OBJECT_ID + " TEXT, " + ListHelper.ViewHelper.OBJECT_DATA + " TEXT)");
		}
		for (String table : ACTIVITY_LISTS) {
			db.execSQL("CREATE TABLE " + table + LIST_COLUMNS);
		}
		db.execSQL("CREATE TABLE " + ListHelper.TABLE_TERRITORY_LIST + " (" + ListHelper.TerritoryHelper._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ListHelper.TerritoryHelper.TERRITORY_NAME + " TEXT, "
				+ ListHelper.TerritoryHelper.TERRITORY_ID + " TEXT, " + ListHelper.TerritoryHelper.IS_ENABLED + " TEXT, "
				+ ListHelper.TerritoryHelper.PARENT_TERRITORY_ID + " TEXT, " + ListHelper.TerritoryHelper.HAS_CHILD + " TEXT)");
		db.execSQL("CREATE TABLE " + SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN + " (" + SortColumnsHelper.OBJECT_ID
				+ " INTEGER PRIMARY KEY, " + SortColumnsHelper.SORT_COLUMN + " TEXT, " + SortColumnsHelper.SORT_COLUMN_NAME + " TEXT)");
	}

	/**
	 * The store is a cache of the server: an older one is dropped and made anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Names come from sqlite_master, so tables no longer named in onCreate are dropped as
		// well.
		for (String table : getTableNames(db)) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	/**
	 * The app's tables in db, without SQLite's and Android's own.
	 */
	public static List<String> getTableNames(SQLiteDatabase db) {
		List<String> tables = new ArrayList<>();
		// android_metadata and sqlite_sequence belong to Android and SQLite and are kept out of
		// the drops and deletes.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		return tables;
	}
}
