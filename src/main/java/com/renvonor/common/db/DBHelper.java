/*
 * Opens or creates the app's SQLite database at schema version 1, and creates the search_history
 * table the first time the database file is made.
 */
package com.renvonor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvonor.util.Logger;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zzrj.db";

    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("onCreate...");
        db.execSQL(SearchHistoryDBHelper.CREATE_TABLE);
    }

    /**
     * Does nothing, so raising DATABASE_VERSION alone leaves existing tables as they are on
     * installed databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade...");
    }

}
