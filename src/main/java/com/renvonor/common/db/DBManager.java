/*
 * Holds one shared writable connection and the search-history helper built on it; init must run
 * first, and getInstance returns null before init and after destroy.
 */
package com.renvonor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

    private static DBManager dbManager;

    private SQLiteDatabase db;
    public SearchHistoryDBHelper searchDbHelper;

    private DBManager() {

    }

    public static void init(Context context) {
        dbManager = new DBManager();
        DBHelper helper = new DBHelper(context);
        dbManager.db = helper.getWritableDatabase();
        dbManager.searchDbHelper = new SearchHistoryDBHelper(dbManager.db);
    }

    public static DBManager getInstance() {
        return dbManager;
    }

    /**
     * Closes the connection that searchDbHelper also uses, so that helper must not be used
     * afterwards.
     */
    public static void destroy() {
        dbManager.db.close();
        dbManager = null;
    }

}
