/*
 * Checks the moments flow for one user, end to end against the stub server. It seeds two moments
 * and one reply through Rows, opens MomentsActivity with the owner's UserInfo, then opens
 * MomentDetailActivity from the list's started intent. It then sends a blank comment and a real
 * one, and checks the comment on screen and in the server's record. Each later step depends on the
 * earlier ones, because the detail screen is built from the intent that the list click records.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.service;
import static com.renvonor.ui.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renvonor.Waits;
import com.renvonor.model.entity.CommentInfo;
import com.renvonor.model.entity.UserInfo;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MomentsActivityTest {

    @Test
    public void momentsOneMomentItsCommentsAndCommenting() {
        Accounts.config();
        UserInfo me = Accounts.signedIn();
        // The owner is made through RoomUsers, and the moments below are stored under his id, so
        // they are what his profile's moment list loads.
        int owner = RoomUsers.make(false, 0).get("id").getAsInt();
        // The earlier of the two moments, with an empty resource; only its count matters below.
        Rows.add("moments", "userid", owner, "detail", "Hello [GOOD]", "resource", "", "createtime", 1700000000000L);
        // The later createtime is why this moment is expected at row 0: the list shows the newest
        // first.
        int sunny = Rows.add("moments", "userid", owner, "detail", "Sunny day", "resource", "m.png", "createtime", 1700100000000L)
                .get("id").getAsInt();
        // A single reply on the sunny moment, which gives the reply count of "1" and the second
        // row of the detail list.
        Rows.add("replies", "dynamicid", sunny, "userid", owner, "detail", "Thanks all", "createtime", 1700100500000L);

        // the profile hands on the user it shows
        UserInfo ownerInfo = service().queryUser(owner).toBlocking().first().getRecord().get(0);
        // The activity reads the user from this extra, so the UserInfo is first fetched from the
        // service, exactly as a profile would hold it.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MomentsActivity.class).putExtra("intent_extra_userinfo", ownerInfo);
        MomentsActivity moments = Robolectric.buildActivity(MomentsActivity.class, it).setup().get();
        final ListView list = moments.findViewById(R.id.moments_list_lv);
        // The moments arrive asynchronously, so the adapter is null until the first load finishes.
        Waits.until(() -> list.getAdapter() != null);
        // Two rows, one per seeded moment, ordered by createtime descending.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sunny day", text(list.getAdapter().getView(0, null, list), R.id.moment_item_detail));
        assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.moment_item_replycount));

        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from getNextStartedActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class,
                shadowOf(moments).getNextStartedActivity()).setup().get();
        final ListView comments = detail.findViewById(R.id.moment_detail_lv);
        assertEquals("Sunny day", text(detail, R.id.moment_detail_detail));
        Waits.until(() -> comments.getAdapter().getCount() == 2); // the moment on top, then its comment
        assertEquals("Thanks all", text(comments.getAdapter().getView(1, null, comments), R.id.moment_comment_content));

        // an empty comment is not sent
        EditText edit = detail.findViewById(R.id.moment_detail_comment_edt);
        // Whitespace only, so after trimming it counts as empty.
        edit.setText("  ");
        detail.findViewById(R.id.moment_detail_send_btn).performClick();
        // The blank send must not open the progress dialog that a real send brings up.
        assertNull(ShadowDialog.getLatestDialog());

        edit.setText("Lovely");
        detail.findViewById(R.id.moment_detail_send_btn).performClick();
        // The new comment is appended after the moment header and the seeded reply, which makes
        // three rows.
        Waits.until(() -> comments.getAdapter().getCount() == 3);
        assertEquals("Lovely", text(comments.getAdapter().getView(2, null, comments), R.id.moment_comment_content));
        // A successful send clears the input box.
        assertEquals("", edit.getText().toString());
        List<CommentInfo> held = service().queryComment(-1, 0, 0, sunny).toBlocking().first().getRecord();
        // Index 0 holds the seeded "Thanks all" reply and index 1 the new comment, which must
        // carry the signed-in user's id.
        assertEquals(me.getId(), held.get(1).getReply().getUserid());
        assertEquals("Lovely", held.get(1).getReply().getDetail());
    }
}
