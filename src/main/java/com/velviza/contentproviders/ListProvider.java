/*
 * Exposes SQLite list, detail and sort-column tables through a content provider, mapping each URI
 * path to exactly one table. A static UriMatcher gives each registered path an integer code, and
 * getTableName turns that code back into a table name, so the two must list the same codes.
 * onCreate opens one writable database, which every query, insert, delete and update then uses. A
 * query on an object list table with a sort order runs as raw SQL joining the list table to its
 * detail table, so the sort order is first checked against a strict pattern. Writes notify the
 * resolver so cursors registered on the URI can reload.
 */
package com.velviza.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.velviza.apputil.AppConstants;

import java.util.regex.Pattern;
import com.velviza.dbhelper.DBHelper;

/**
 * A content provider for the object list and detail tables and the related list tables.
 *
 */
public class ListProvider extends ContentProvider {
    /**
     * Built once in the static block. Codes 1 to 31 mean something only to getTableName, so a new
     * path needs a unique code and a matching case there.
     */
    private static final UriMatcher sUriMatcher;

    /**
     * Accepts an identifier as column names are written in SQL: an optional double quote or
     * backtick, a letter or underscore, then letters, digits or underscores, and another optional
     * quote.
     */
    private static final String SORT_IDENTIFIER = "[\"`]?[A-Za-z_][A-Za-z0-9_]*[\"`]?";
    /**
     * Matches one comma-separated sort term: an identifier, optionally qualified as table.column,
     * then an optional COLLATE name and an optional ASC or DESC, with free spacing and case
     * ignored. For example, list_objects_7.name COLLATE NOCASE desc matches, while name; and
     * length(name) do not.
     */
    private static final Pattern SORT_TERM = Pattern.compile(
            "\\s*" + SORT_IDENTIFIER + "(\\s*\\.\\s*" + SORT_IDENTIFIER + ")?"
                    + "(\\s+COLLATE\\s+[A-Za-z_][A-Za-z0-9_]*)?"
                    + "(\\s+(ASC|DESC))?\\s*",
            Pattern.CASE_INSENSITIVE);

    static {
        // NO_MATCH is the root code, so any unregistered URI matches as -1 and getTableName
        // returns null for it. Paths are registered without wildcards, so a URI with a row id
        // appended, like the one insert returns, matches nothing.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each object id registers its list table and then its detail table under consecutive
        // codes.
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_CONTACTS),
                1);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_CONTACTS),
                2);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_CUSTOMERS),
                3);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_CUSTOMERS),
                4);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_LEADS),
                5);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_LEADS),
                6);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_OPPORTUNITIES),
                7);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_OPPORTUNITIES),
                8);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_EMAIL),
                9);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_EMAIL),
                10);

        //URI for CallLog List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_CALL_LOG_LIST,
                11);

        //URI for Event List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_EVENT_LIST,
                12);

        //URI for Task List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_TASK_LIST,
                13);

        //URI for FollowUps List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_FOLLOWUPS_LIST,
                14);

        //URI for Notes List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_NOTES_LIST,
                15);

        //URI for Document List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_DOCUMENT_LIST,
                16);
        //URI for My Agenda List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_MYAGENDA_LIST,
                17);

        //URI for Territory List.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_TERRITORY_LIST,
                18);

        //URI for all column name for object.
        sUriMatcher.addURI(ListHelper.AUTHORITIES, SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN,
                19);

        // Codes 20 to 31 continue the list/detail pairs after the fixed list tables, so code order
        // does not follow table kind.
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_CASES),
                20);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_CASES),
                21);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_EXPENSE_REPORT),
                22);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_EXPENSE_REPORT),
                23);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_INVOICE),
                24);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_INVOICE),
                25);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_ESTIMATES),
                26);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_ESTIMATES),
                27);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_WORKODERS),
                28);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_WORKODERS),
                29);

        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getListTableName(AppConstants.OBJECT_TIMESHEETS),
                30);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,
                ListHelper.getDetailTableName(AppConstants.OBJECT_TIMESHEETS),
                31);

    }

    /**
     * Set once in onCreate and used by every query and write; it is null until then.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        DBHelper dbHelper = DBHelper.getInstance(getContext());
        db = dbHelper.getWritableDatabase();
        // Returning false when no database was obtained tells the platform the provider failed to
        // start.
        return db != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Stays null for an unmatched URI, so the caller gets a null cursor rather than an
        // exception.
        Cursor cursor = null;
        String TABLE = getTableName(uri);
        if (TABLE != null) {
            // Validation runs before either branch because the sort order is pasted straight into
            // SQL on the joined path. A bad term throws IllegalArgumentException.
            checkSortOrder(sortOrder);
            // With a sort order, object lists (other than email) are joined with their detail table.
            if (sortOrder != null && TABLE.contains("list_objects_")
                    &&  !uri.toString().equals(ListHelper.getContentListUri(AppConstants.OBJECT_EMAIL).toString())) {
                // Replaces every occurrence of list, so list_objects_7 becomes detail_objects_7.
                String JOIN_TABLE = TABLE.replace("list", "detail");
                // Matches rows on the shared _id column and keeps only those whose list identifier
                // equals the bound argument. Projection and selection are ignored on this path, so
                // every column of both tables is returned.
                String INNER_JOIN = "SELECT * "
                        + " FROM " + TABLE + " JOIN "
                        + JOIN_TABLE
                        + " ON " + JOIN_TABLE + "." + BaseColumns._ID
                        + " = " + TABLE + "." + BaseColumns._ID
                        + " WHERE " + TABLE + "." + ListHelper.AppList.LIST_IDENTIFIER
                        + " = ?"
                        + " ORDER BY " + sortOrder + ";";

                // Only the first selection argument is bound. This path therefore requires a
                // non-null selectionArgs with at least one element, holding the list identifier.
                cursor = db.rawQuery(INNER_JOIN, new String[]{String.valueOf(selectionArgs[0])});
            } else {
                // Other tables, and object lists with no sort order, use an ordinary query with
                // all of the caller's arguments.
                cursor = db.query(TABLE, projection, selection,
                        selectionArgs, null, null, sortOrder);
            }
        }
        if (cursor != null) {
            // Registers the cursor for changes on this URI, so the notifications sent by insert,
            // update and delete can refresh it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    private static void checkSortOrder(String sortOrder) {
        // Null or blank orders are not checked.
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        // A limit of -1 keeps trailing empty pieces, so "name ASC," with a dangling comma yields
        // an empty term that fails the pattern instead of being dropped. Each term must match in
        // full; for "a, b desc" both terms pass.
        for (String term : sortOrder.split(",", -1)) {
            if (!SORT_TERM.matcher(term).matches()) {
                throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure. Any id not above zero, including the 0 left when an
        // unmatched URI skips the insert, ends in the exception below.
        long id = 0;
        String table = getTableName(uri);
        if (table != null) {
            id = db.insert(table, null, values);
        }
        if (id > 0) {
            // The new row id is appended to the request URI, so row 12 on .../calllog_list gives
            // .../calllog_list/12, and observers are notified for that URI.
            Uri _uri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unmatched URI deletes nothing and returns 0, but observers are still notified.
        int count = 0;
        String table = getTableName(uri);
        if (table != null) {
            // A null selection makes SQLiteDatabase.delete remove every row of the table and
            // return that count.
            count = db.delete(table, selection, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        String table = getTableName(uri);
        if (table != null) {
            count = db.update(table, values, selection, selectionArgs);
        }
        // As in delete, the change notice is sent even when no row changed or the URI matched
        // nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Return the table name based on the Uri.
     *
     * @param uri - Uri value. Eg:- content://com.velviza.expensereports/calllog_list
     * @return Table name, or null if the Uri is not matched. Eg:- calllog_list.
     */
    private String getTableName(Uri uri) {
        String table = null;
        // Each case must mirror a code registered in the static block. A code with no case here
        // leaves its URI unresolved: query returns null, insert throws, and delete and update
        // return 0.
        switch (sUriMatcher.match(uri)) {
            case 1:
                table = ListHelper.getListTableName(AppConstants.OBJECT_CONTACTS);
                break;

            case 2:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_CONTACTS);
                break;

            case 3:
                table = ListHelper.getListTableName(AppConstants.OBJECT_CUSTOMERS);
                break;

            case 4:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_CUSTOMERS);
                break;

            case 5:
                table = ListHelper.getListTableName(AppConstants.OBJECT_LEADS);
                break;

            case 6:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_LEADS);
                break;

            case 7:
                table = ListHelper.getListTableName(AppConstants.OBJECT_OPPORTUNITIES);
                break;

            case 8:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_OPPORTUNITIES);
                break;

            case 9:
                table = ListHelper.getListTableName(AppConstants.OBJECT_EMAIL);
                break;

            case 10:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_EMAIL);
                break;

            case 11:
                table = ListHelper.TABLE_CALL_LOG_LIST;
                break;

            case 12:
                table = ListHelper.TABLE_EVENT_LIST;
                break;

            case 13:
                table = ListHelper.TABLE_TASK_LIST;
                break;

            case 14:
                table = ListHelper.TABLE_FOLLOWUPS_LIST;
                break;

            case 15:
                table = ListHelper.TABLE_NOTES_LIST;
                break;

            case 16:
                table = ListHelper.TABLE_DOCUMENT_LIST;
                break;

            case 17:
                table = ListHelper.TABLE_MYAGENDA_LIST;
                break;

            case 18:
                table = ListHelper.TABLE_TERRITORY_LIST;
                break;

            case 19:
                table = SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN;
                break;

            case 20:
                table = ListHelper.getListTableName(AppConstants.OBJECT_CASES);
                break;

            case 21:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_CASES);
                break;

            case 22:
                table = ListHelper.getListTableName(AppConstants.OBJECT_EXPENSE_REPORT);
                break;

            case 23:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_EXPENSE_REPORT);
                break;

            case 24:
                table = ListHelper.getListTableName(AppConstants.OBJECT_INVOICE);
                break;

            case 25:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_INVOICE);
                break;

            case 26:
                table = ListHelper.getListTableName(AppConstants.OBJECT_ESTIMATES);
                break;

            case 27:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_ESTIMATES);
                break;

            case 28:
                table = ListHelper.getListTableName(AppConstants.OBJECT_WORKODERS);
                break;

            case 29:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_WORKODERS);
                break;

            case 30:
                table = ListHelper.getListTableName(AppConstants.OBJECT_TIMESHEETS);
                break;

            case 31:
                table = ListHelper.getDetailTableName(AppConstants.OBJECT_TIMESHEETS);
                break;

        }
        // Returns null for NO_MATCH or for any code without a case.
        return table;
    }
}
