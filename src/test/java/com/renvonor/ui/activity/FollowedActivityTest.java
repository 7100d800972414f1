/*
 * Tests the followed-rooms and watch-history lists against stub rows. A signed-in user gets
 * talents made by talent(1), follows or watched records are added, and the list screen is built
 * for that user. Paging, pull-to-refresh, opening a room from a row and the load-error retry are
 * each driven through the list view.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static com.renvonor.ui.activity.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.synolia.R;
import com.synolia.stub.Rows;
import com.synolia.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowedActivityTest {

    @Before
    public void touch() {
        touchMode();
    }

    /**
     * Makes a talent and a follows row from the user to it, stamped with the current time, and
     * returns the talent so its id and nickname can be checked.
     */
    private static JsonObject followedBy(UserInfo user) {
        JsonObject talent = talent(1);
        Rows.add("follows", "user", user.getId(), "talent", talent.get("id"), "at", System.currentTimeMillis());
        return talent;
    }

    @Test
    public void followedRoomsPageRefreshAndOpen() {
        config();
        UserInfo user = signedIn();
        // 21 follows, one more than a page of 20, so one room is left for the next page.
        for (int i = 0; i < 21; i++) followedBy(user);
        FollowedActivity followed = Robolectric.buildActivity(FollowedActivity.class,
                new Intent(app(), FollowedActivity.class).putExtra("intent_extra_userid", user.getId())).setup().get();
        ListView list = (ListView) followed.findViewById(R.id.followed_list_lv);
        Waits.until(() -> rows(list) >= 10); // a full page of 20 rooms, two a row (the next may follow at once)

        // A 22nd follow is added before the refresh, which must show it; scrolling to the last row
        // then loads the rest, and 22 rooms at two a row make 11 rows.
        JsonObject newest = followedBy(user);
        followed.onRefresh();
        assertEquals(1, list.getFooterViewsCount());
        shown(followed, newest.get("nickname").getAsString());
        list.setSelection(list.getCount() - 1);
        Waits.until(() -> rows(list) == 11);

        list.setSelection(0);
        // The list is scrolled back to the top so the newest's row is laid out; tapping its first
        // column starts that talent's room.
        tap(row(shown(followed, newest.get("nickname").getAsString())).findViewById(R.id.live_item_col1));
        assertEquals(newest.get("id").getAsInt(), roomOf(started(followed)));
    }

    @Test
    public void aFailedFirstLoadOffersARetry() {
        config();
        UserInfo user = signedIn();
        JsonObject broken = followedBy(user);
        // count holds text where a number is expected, so the first load fails and the error view
        // shows; restoring 0 and tapping the view retries, and the row appears.
        broken.addProperty("count", "many"); // the answer can't be read
        FollowedActivity followed = Robolectric.buildActivity(FollowedActivity.class,
                new Intent(app(), FollowedActivity.class).putExtra("intent_extra_userid", user.getId())).setup().get();
        View error = followed.findViewById(R.id.loading_error_llay);
        Waits.until(() -> error.getVisibility() == View.VISIBLE);
        broken.addProperty("count", 0);
        error.performClick();
        shown(followed, broken.get("nickname").getAsString());
    }

    @Test
    public void historyListsTheWatchedRooms() {
        config();
        UserInfo user = signedIn();
        JsonObject first = talent(1), last = talent(2);
        // Two watched rooms are recorded; both must show, and tapping the second opens its room.
        Store.get().watched(user.getId(), first.get("id").getAsInt());
        Store.get().watched(user.getId(), last.get("id").getAsInt());
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        shown(history, first.get("nickname").getAsString());
        tap(row(shown(history, last.get("nickname").getAsString())).findViewById(R.id.live_item_col1));
        assertEquals(last.get("id").getAsInt(), roomOf(started(history)));
    }

    @Test
    public void aFailedHistoryLoadOffersARetry() {
        config();
        UserInfo user = signedIn();
        JsonObject broken = talent(1);
        Store.get().watched(user.getId(), broken.get("id").getAsInt());
        // The same unreadable count breaks the history load; only the error view is checked here.
        broken.addProperty("count", "many"); // the answer can't be read
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        View error = history.findViewById(R.id.loading_error_llay);
        Waits.until(() -> error.getVisibility() == View.VISIBLE);
    }
}
