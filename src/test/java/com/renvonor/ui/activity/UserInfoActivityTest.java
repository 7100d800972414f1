/*
 * Tests the user profile screen as other screens open it: following and unfollowing a fan, editing
 * one's own profile through ProfileActivity, adding, viewing and deleting an album photo, listing
 * another user's VIPs and cars, and entering a live room. profile builds the screen from an intent
 * carrying the user id and returns only after its loading view is gone, so each test starts from
 * loaded data. Results of started screens are fed back by hand with receiveResult, and server
 * state is read back through Store, Rows or the service.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.service;
import static com.renvonor.ui.activity.Accounts.signedIn;
import static com.renvonor.ui.activity.Accounts.text;
import static com.renvonor.ui.activity.Rooms.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.renvonor.Waits;
import com.renvonor.model.entity.AlbumInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Rows;
import com.synolia.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() {
        Accounts.config();
    }

    /** The profile of a user, as the lists and rooms start it. */
    private static UserInfoActivity profile(int userId) {
        // The id goes in as an Integer extra under intent_extra_userid, the key read back from the
        // fans list's intent further down.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("intent_extra_userid", userId);
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, it).setup().get();
        Waits.until(() -> profile.findViewById(R.id.userinfo_ldv).getVisibility() == View.GONE);
        return profile;
    }

    @Test
    public void openAFanFromTheFansListAndFollowAndUnfollow() {
        UserInfo me = signedIn();
        // Two users made through RoomUsers; the fan follows the talent, so the fan's profile shows
        // one following and no fans.
        int talent = id(RoomUsers.make(true, 0)), fan = id(RoomUsers.make(true, 0));
        Rows.add("follows", "user", fan, "talent", talent);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FollowerActivity.class).putExtra("intent_extra_userid", talent);
        FollowerActivity fans = Robolectric.buildActivity(FollowerActivity.class, it).setup().get();
        // The recycler binds its first holder only after the list loads, so the test waits for it
        // before clicking.
        Waits.until(() -> fans.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        fans.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Opens the profile the fans list asked for, taking the id from the started intent's
        // extra.
        final UserInfoActivity profile = profile((Integer) shadowOf(fans).getNextStartedActivity().getSerializableExtra("intent_extra_userid"));
        assertEquals("Tester " + fan, text(profile, R.id.userinfo_name));
        Waits.until(() -> text(profile, R.id.userinfo_following).equals("Following: 1"));
        // The fan count and the follow button both arrive later, so they are awaited together
        // before the click.
        Waits.until(() -> text(profile, R.id.userinfo_fans).equals("Fans: 0")
                && profile.findViewById(R.id.userinfo_follow).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.userinfo_follow).performClick();
        // Following raises the fan count to 1, records me following fan on the server and turns
        // the button into Unfollow; the second click reverses all three.
        Waits.until(() -> text(profile, R.id.userinfo_fans).equals("Fans: 1"));
        assertTrue(Store.get().follows(me.getId(), fan));
        assertEquals("Unfollow", text(profile, R.id.userinfo_follow));

        profile.findViewById(R.id.userinfo_follow).performClick();
        Waits.until(() -> text(profile, R.id.userinfo_fans).equals("Fans: 0"));
        assertFalse(Store.get().follows(me.getId(), fan));
        assertEquals("Follow", text(profile, R.id.userinfo_follow));
    }

    @Test
    public void ownProfileAndEditingIt() {
        UserInfo me = signedIn();
        UserInfoActivity profile = profile(me.getId());
        NavigationBar bar = profile.findViewById(R.id.userinfo_nav_bar);
        // On one's own profile there is no follow button, and the bar's action button reads Edit.
        assertEquals(View.GONE, profile.findViewById(R.id.userinfo_follow).getVisibility());
        assertEquals("Edit", bar.operateBtn.getText().toString());

        bar.operateBtn.performClick();
        // Edit starts ProfileActivity for a result; the request is kept so the answer can be
        // delivered to the profile later.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        ProfileActivity edit = Robolectric.buildActivity(ProfileActivity.class, started.intent).setup().get();
        edit.findViewById(R.id.profile_nickname_row).performClick();
        // Answers the nickname screen as if it returned the name Nina with RESULT_OK, without
        // building that screen.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "Nina"));
        ((NavigationBar) edit.findViewById(R.id.profile_nav_bar)).backBtn.performClick();
        // Back finishes ProfileActivity with its result, and passing that code and intent to the
        // profile is what makes it show the new name.
        shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Nina", text(profile, R.id.userinfo_name));
    }

    @Test
    public void addAPhotoToTheAlbumSeeItFullScreenAndDeleteIt() throws Exception {
        UserInfo me = signedIn();
        final UserInfoActivity profile = profile(me.getId());
        final LinearLayout album = profile.findViewById(R.id.userinfo_album);
        profile.findViewById(R.id.userinfo_album_add).performClick();
        // PickImageActivity hands back a copy of the chosen photo
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        // Only the upload and the copy's removal are checked, so any few bytes will do as the
        // file's content.
        Files.write(copy.toPath(), new byte[]{9, 8, 7});
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(PickImageActivity.class.getName(), pick.getComponent().getClassName());
        // Delivers the picker's success code together with the copy's path.
        shadowOf(profile).receiveResult(pick, PickImageActivity.PICK_SUCCESS, new Intent().putExtra(PickImageActivity.FILE_PATH, copy.getPath()));
        Waits.until(() -> album.getChildCount() == 1);
        // The server must hold exactly one photo, and the temporary copy must be deleted once it
        // is uploaded.
        List<AlbumInfo> held = service().queryAlbum(-1, 0, 0, me.getId()).toBlocking().first().getRecord();
        assertEquals(1, held.size());
        assertFalse(copy.exists());

        album.getChildAt(0).performClick();
        Intent full = shadowOf(profile).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen viewer gets a list of image URIs whose first entry ends with the
        // resource name the server stored.
        assertTrue(full.getStringArrayListExtra("intent_extra_image_uris").get(0).endsWith("/" + held.get(0).getResource()));

        // A long press asks for confirmation, and the positive button removes the photo from the
        // album view and from the server.
        album.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> album.getChildCount() == 0);
        assertTrue(service().queryAlbum(-1, 0, 0, me.getId()).toBlocking().first().getRecord().isEmpty());
    }

    @Test
    public void theUsersVipsAndCars() {
        int user = id(RoomUsers.make(false, 0));
        // Two orders written before the profile loads: a VIP for 3 units and a car for 1 unit.
        Rows.add("orders", "userId", user, "goodsType", "VIP", "goodsId", 2, "unit", "3", "price", 810, "createtime", 1L);
        Rows.add("orders", "userId", user, "goodsType", "CAR", "goodsId", 1, "unit", "1", "price", 50, "createtime", 1L);
        final UserInfoActivity profile = profile(user);
        final LinearLayout vips = profile.findViewById(R.id.userinfo_vips), cars = profile.findViewById(R.id.userinfo_cars);
        Waits.until(() -> vips.getChildCount() == 1 && cars.getChildCount() == 1);
        // Validity follows the unit at 30 days each: 3 gives 90 days and 1 gives 30; a single VIP
        // hides the item's second column.
        assertEquals("300 Coins\nValid for 90 days", text(vips.getChildAt(0), R.id.myvip_item_col1_desc));
        assertEquals(View.GONE, vips.getChildAt(0).findViewById(R.id.myvip_item_col2).getVisibility());
        assertEquals("50 Coins\nValid for 30 days", text(cars.getChildAt(0), R.id.mycar_item_col1_desc));
    }

    @Test
    public void enterTheUsersRoomWhenLive() {
        int talent = id(RoomUsers.make(true, 0));
        // Setting the talent live makes the profile show its room entry once loaded.
        Store.get().setLive(talent, true);
        final UserInfoActivity profile = profile(talent);
        Waits.until(() -> profile.findViewById(R.id.userinfo_room).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.userinfo_room).performClick();
        Intent room = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.renvonor.ui.activity.RoomLiveActivity", room.getComponent().getClassName());
        // The room extra is a RoomInfo whose id equals the talent's user id.
        assertEquals(Integer.valueOf(talent), ((RoomInfo) room.getSerializableExtra("intent_extra_roominfo")).getId());
    }
}
