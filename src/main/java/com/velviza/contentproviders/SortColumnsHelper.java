/*
 * Holds the column names and content URI for the object sort-column table, which the list provider
 * serves through its matcher; OBJECT_ID is the standard _id column.
 */
package com.velviza.contentproviders;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class SortColumnsHelper {
    public  static final String SORT_COLUMN = "sort_column";
    public  static final String OBJECT_ID = BaseColumns._ID;
    public  static final String SORT_COLUMN_NAME = "sort_column_name";
    public static final String TABLE_OBJECT_SORT_COLUMN = "object_sort_column";
    public static final Uri SORT_COLUMN_URI = Uri.parse("content://" + ListHelper.AUTHORITIES
            + "/" + TABLE_OBJECT_SORT_COLUMN);

}
