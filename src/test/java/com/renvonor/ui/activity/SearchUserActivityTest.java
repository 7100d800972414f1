/*
 * Drives the user search screen through its search box, result list and keyword history in one
 * sequence, checking the visible rows and the rows SearchHistoryDBHelper holds. Each step builds
 * on the history left by the one before: a blank query stores nothing, two queries store two keys,
 * one key is deleted by its row button, the other is re-run from the history list, and Clear
 * empties the rest.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static com.renvonor.ui.activity.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvonor.Waits;
import com.renvonor.common.db.SearchHistoryDBHelper;
import com.renvonor.common.db.DBManager;
import com.synolia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

    /**
     * Calls touchMode before every test, as TaskActivityTest also does.
     */
    @Before
    public void touch() {
        touchMode();
    }

    @Test
    public void searchByKeywordKeepsTheHistory() {
        config();
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.search_edt);
        ListView results = (ListView) search.findViewById(R.id.search_lv);
        SearchHistoryDBHelper history = DBManager.getInstance().searchDbHelper;
        // Whitespace only: the results list must stay hidden and no history row may be written.
        key.setText("  ");
        shown(search, "Search").performClick();
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(history.queryAll().isEmpty());

        key.setText("chloe");
        shown(search, "Search").performClick();
        shown(search, "Chloe Chat");
        // A key with no match shows the empty message and zero rows, yet it is still recorded, and
        // as the newest entry at index 0.
        key.setText("nobody-at-all");
        shown(search, "Search").performClick();
        shown(search, "No data");
        assertEquals(0, results.getCount()); // the list is told that the rows are gone
        assertEquals("nobody-at-all", history.queryAll().get(0).getSearchKey());

        // Emptying the box brings back the history list, whose rows each carry a delete button;
        // deleting the newest key leaves only "chloe".
        key.setText("");
        row(shown(search, "nobody-at-all")).findViewById(R.id.search_item_dele_btn).performClick();
        assertEquals(1, history.queryAll().size());
        View chloe = row(shown(search, "chloe"));
        ListView keys = (ListView) search.findViewById(R.id.search_history_lv);
        // Tapping the history key runs its search again; tapping the first result then starts a
        // screen whose room the test expects to be 3.
        keys.performItemClick(chloe, keys.getPositionForView(chloe), 0);
        results.performItemClick(row(shown(search, "Chloe Chat")), 0, 0);
        assertEquals(3, roomOf(started(search)));

        key.setText("");
        shown(search, "Clear search history").performClick();
        assertTrue(history.queryAll().isEmpty());
    }
}
