/*
 * Seeds one talent with seventeen followers and opens the followers screen for that talent to
 * check paging. The first page must show fifteen fans plus a loading row, and scrolling to the end
 * must load the rest. The last row must hold the fan added first. A failed query reported to the
 * screen afterwards must leave every loaded row in place.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.renvonor.Waits;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowerActivityTest {

    @Test
    public void fansListPagesAndAFailedRefreshKeepsTheFans() {
        Accounts.config();
        // first stays 0 until the loop stores the id of the fan made on the first pass.
        int talent = RoomUsers.make(true, 0).get("id").getAsInt(), first = 0;
        for (int i = 0; i < 17; i++) {
            int fan = RoomUsers.make(false, 0).get("id").getAsInt();
            // Only the pass with i == 0 records its fan and later passes keep it, so after
            // seventeen passes first is the earliest fan's id.
            first = i == 0 ? fan : first;
            Rows.add("follows", "user", fan, "talent", talent);
        }
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FollowerActivity.class).putExtra("intent_extra_userid", talent);
        final FollowerActivity fans = Robolectric.buildActivity(FollowerActivity.class, it).setup().get();
        Waits.until(() -> fans.mRecyclerView.getAdapter().getItemCount() == 16); // a page of 15 and the loading row

        fans.mRecyclerView.scrollBy(0, 100000);
        // Seventeen rows means all seventeen fans and no loading row: the second page brought the
        // last two and ended the paging.
        Waits.until(() -> fans.mRecyclerView.getAdapter().getItemCount() == 17);
        fans.mRecyclerView.scrollToPosition(16);
        Waits.until(() -> fans.mRecyclerView.findViewHolderForAdapterPosition(16) != null);
        // Position 16 is the last row, and the earliest follow is expected there, so the list puts
        // the oldest follow at the end.
        assertEquals("Tester " + first, text(fans.mRecyclerView.findViewHolderForAdapterPosition(16).itemView, R.id.anchor_list_item_anchortv));

        // a refresh that fails leaves every fan on the list
        fans.queryFollowerFailed("Network error!");
        // Still 17: the failure kept the fans already shown.
        assertEquals(17, fans.mRecyclerView.getAdapter().getItemCount());
    }
}
