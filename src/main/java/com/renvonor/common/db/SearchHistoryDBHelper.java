/*
 * Stores past search keys in the search_history table over a connection the caller supplies; adds
 * are de-duplicated by key, and reads come back newest first.
 */
package com.renvonor.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvonor.model.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDBHelper {

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS search_history(id INTEGER PRIMARY KEY AUTOINCREMENT, searchKey VARCHAR)";

    private SQLiteDatabase db;

    public SearchHistoryDBHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Looks the key up first and inserts only when no row has it, so re-adding an existing search
     * keeps its old id and does not move it to the top of queryAll.
     */
    public void add(SearchInfo searchInfo) {
        boolean exist = false;
        Cursor c = db.rawQuery("select * from search_history where searchKey=?", new String[] { searchInfo.getSearchKey() });
        if (c.moveToNext()) {
            exist = true;
        }
        c.close();

        if (!exist) {
            db.execSQL("insert into search_history(searchKey) values(?)", new Object[] { searchInfo.getSearchKey() });
        }
    }

    public void delete(SearchInfo searchInfo) {
        db.execSQL("delete from search_history where id=?", new Object[] { searchInfo.getId() });
    }

    public void deleteAll() {
        db.execSQL("delete from search_history");
    }

    /**
     * AUTOINCREMENT ids only grow, so sorting by id descending reverses insertion order: keys
     * added as a, b, c come back as c, b, a.
     */
    public List<SearchInfo> queryAll() {
        List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();

        Cursor c = db.rawQuery("select * from search_history order by id desc", null);
        while (c.moveToNext()) {
            searchInfos.add(new SearchInfo(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("searchKey"))));
        }
        c.close();

        return searchInfos;
    }

}
