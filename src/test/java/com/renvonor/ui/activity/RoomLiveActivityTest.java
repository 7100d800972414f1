/*
 * Drives the live room screen against stub socket peers and a stub server Store. Each test uses
 * Accounts.config and Rooms to make a talent, open the room through an ActivityController and wait
 * for its header. It then acts either on the screen or from Rooms.Peer clients, which send
 * messages and wait for what the room sends back. Helpers find rows by their text and wait on the
 * audience count, because socket events arrive asynchronously. tearDown runs Rooms.closeAll after
 * every test, so nothing one test opened carries into the next.
 */
package com.renvonor.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.renvonor.ui.activity.Accounts.app;
import static com.renvonor.ui.activity.Accounts.click;
import static com.renvonor.ui.activity.Rooms.dialog;
import static com.renvonor.ui.activity.Rooms.id;
import static com.renvonor.ui.activity.Rooms.nickname;
import static com.renvonor.ui.activity.Rooms.rows;
import static com.renvonor.ui.activity.Rooms.shown;
import static com.renvonor.ui.activity.Accounts.text;
import static com.renvonor.ui.activity.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.BarrageView;
import com.renvonor.ui.widget.videoplayer.PlaySurface;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Store;

import net.priralix.socket.message.Enter;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RoomLiveActivityTest {

    @Before
    public void setUp() {
        Accounts.config();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so a later test does not start with anything this one
        // left open.
        Rooms.closeAll();
    }

    private static ActivityController<RoomLiveActivity> open(Intent intent) {
        // Returns the controller rather than the activity, so tests can drive configuration
        // changes and the pause, stop and destroy calls themselves.
        return Rooms.open(RoomLiveActivity.class, intent);
    }

    /** Enters the talent's room from a list and waits for its header. */
    private static RoomLiveActivity enter(JsonObject talent) {
        return loaded(open(Rooms.entered(talent)).get(), talent);
    }

    private static RoomLiveActivity loaded(RoomLiveActivity room, JsonObject talent) {
        // The header nickname is filled once the room info loads, which is the sign that the room
        // is ready.
        Waits.until(() -> text(room, R.id.room_nickname_l).equals(nickname(talent)));
        return room;
    }

    /** Waits until the room's own socket counts n in the room, so what others say reaches it. */
    private static void counts(RoomLiveActivity room, int n) {
        // The count is shown in parentheses; for example, n = 2 waits for the text "(2)".
        Waits.until(() -> text(room, R.id.room_live_user_count).equals("(" + n + ")"));
    }

    /**
     * Returns the first row containing the text. Otherwise it fails with the full row list, so a
     * failure shows what the list actually held.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < rows(list).size(); i++) {
            if (rows(list).get(i).contains(text)) return i;
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    // A list and a show (by talent id) open the portrait room for a talent who broadcasts from a phone
    @Test
    public void entersThePortraitRoomFromAListAndByTalentId() {
        JsonObject portrait = Rooms.talent(2);
        // This talent's entry intent goes to the portrait room class and not to RoomLiveActivity.
        assertEquals(MobileRoomLiveActivity.class.getName(), Rooms.entered(portrait).getComponent().getClassName());

        Activity shows = Robolectric.buildActivity(Activity.class).setup().get();
        // Entering by id from any activity must start the same class and carry a RoomInfo for that
        // talent.
        Room.enter(shows, id(portrait));
        Intent byId = Screens.started(shows);
        assertEquals(MobileRoomLiveActivity.class.getName(), byId.getComponent().getClassName());
        assertEquals(nickname(portrait), ((RoomInfo) byId.getSerializableExtra("intent_extra_roominfo")).getNickname());
    }

    // A tapped push about a talent opens his room; the room's share link opens it again
    @Test
    public void opensFromAPushAndFromTheLinkItShares() {
        JsonObject talent = Rooms.talent(1);
        // The broadcast carries the push payload as a JSON string, with the talent's id under
        // "talent".
        app().sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"Live now\",\"talent\":" + id(talent) + "}"));
        // Lets the receiver run, so the room it starts is recorded on the application.
        shadowOf(getMainLooper()).idle();
        RoomLiveActivity room = loaded(open(shadowOf(app()).getNextStartedActivity()).get(), talent);

        click(room, R.id.live_operate_share);
        // The share button starts a chooser, and the actual share intent is wrapped in its
        // EXTRA_INTENT.
        Intent shared = Screens.started(room).getParcelableExtra(Intent.EXTRA_INTENT);
        String message = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the tail of the message from its first "http", so any text before the URL is
        // dropped.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(message.substring(message.indexOf("http"))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving checks that the manifest routes this browsable link back to the room.
        ResolveInfo handler = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(RoomLiveActivity.class.getName(), handler.activityInfo.name);
        // Robolectric does not launch implicit intents, so the link is opened explicitly in the
        // resolved class.
        loaded(open(link.setClassName(app(), handler.activityInfo.name)).get(), talent);
    }

    // The header shows the talent; following him makes a fan on the server and in the room, also when it opens again
    @Test
    public void showsTheTalentAndFollowsHim() {
        JsonObject talent = Rooms.talent(1);
        UserInfo me = Rooms.signedIn(0);
        RoomLiveActivity room = enter(talent);
        assertEquals("ID: " + id(talent), text(room, R.id.room_id_l));
        // A talent with no fans shows "0" before the follow.
        assertEquals("0", text(room, R.id.room_follow_count));

        click(room, R.id.room_follow_llay);
        Waits.until(() -> text(room, R.id.room_follow_count).equals("1"));
        assertTrue(Store.get().follows(me.getId(), id(talent)));
        assertEquals(room.getString(R.string.follow_fans), text(room, R.id.room_follow_status));
        assertEquals("Followed", text(room, R.id.room_subscription_txt));
        // A fresh room for the same talent must read the follow from the server and show
        // "Followed" again.
        RoomLiveActivity again = enter(talent);
        Waits.until(() -> text(again, R.id.room_subscription_txt).equals("Followed"));
    }

    // The stream plays when the talent goes live (through the player stand-in), switches to audio only and back, and stops
    @Test
    public void playsWhenTheTalentGoesLive() {
        JsonObject talent = Rooms.talent(1);
        RoomLiveActivity room = enter(talent);
        Rooms.showSurface((PlaySurface) room.findViewById(R.id.live_playfurface));
        // Before the talent broadcasts, the no-live image is shown.
        assertTrue(shown(room, R.id.room_live_no_live_imgv));
        Rooms.Peer live = Rooms.live(talent);
        // The landscape button appears only once the stream plays.
        Waits.until(() -> shown(room, R.id.room_landscape));
        assertFalse(shown(room, R.id.room_live_no_live_imgv));

        View mode = room.findViewById(R.id.live_audio_video_ibtn);
        click(room, R.id.live_audio_video_ibtn);
        // In audio mode, the button offers the video icon and the background shows the audio-mode
        // picture; a second click restores the audio icon.
        assertEquals(R.drawable.ty_live_video_btn, shadowOf(mode.getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.ty_room_audio_mode_def_pic,
                shadowOf(((ImageButton) room.findViewById(R.id.live_bg_ibtn)).getDrawable()).getCreatedFromResId());
        click(room, R.id.live_audio_video_ibtn);
        assertEquals(R.drawable.ty_live_audio_btn, shadowOf(mode.getBackground()).getCreatedFromResId());

        // Stopping the broadcast from the talent's client brings the no-live image back.
        live.client.stopBroadcast();
        Waits.until(() -> shown(room, R.id.room_live_no_live_imgv));
    }

    private static void turn(ActivityController<RoomLiveActivity> room, String qualifiers) {
        // setQualifiers changes the device configuration, and configurationChange passes it to the
        // activity; the idle then runs the resulting layout work.
        RuntimeEnvironment.setQualifiers(qualifiers);
        room.configurationChange();
        shadowOf(getMainLooper()).idle();
    }

    // Landscape fits the video even when its size is unknown, shows the clock as 05:07 and flies the chat across the video
    @Test
    public void turnsToLandscapeAndBack() {
        TimeZone zone = TimeZone.getDefault();
        // The local time zone is chosen so the clock shows hour 05. For example, at UTC hour 10:
        // floorMod(7, 24) - 12 = -5, and GMT-5 puts the local hour at 5. At UTC hour 20:
        // floorMod(-3, 24) = 21, 21 - 12 = 9, and GMT+9 gives 29 mod 24 = 5.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(17 - utcHour, 24) - 12)));
        try {
            JsonObject talent = Rooms.talent(1);
            ActivityController<RoomLiveActivity> controller = open(Rooms.entered(talent));
            RoomLiveActivity room = loaded(controller.get(), talent);
            Rooms.showSurface((PlaySurface) room.findViewById(R.id.live_playfurface));
            Rooms.live(talent);
            Waits.until(() -> shown(room, R.id.room_landscape));
            // another room opened and left meanwhile: the shared video size is reset
            open(Rooms.entered(Rooms.talent(1))).pause().stop().destroy();

            click(room, R.id.room_landscape);
            // Clicking only requests the orientation; Robolectric does not rotate, so turn applies
            // the landscape qualifiers.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
            turn(controller, "+land");
            ViewGroup.LayoutParams video = room.findViewById(R.id.live_playfurface).getLayoutParams();
            int screenHeight = room.findViewById(R.id.play_flay).getLayoutParams().height;
            assertEquals(screenHeight, video.height);
            // With the size unknown, the video fills the height at 4:3. For example, a height of
            // 480 gives a width of 640.
            assertEquals(screenHeight * 4 / 3, video.width);
            click(room, R.id.live_bg_ibtn);
            assertTrue(shown(room, R.id.room_landscape_banner));
            // Only the hour is fixed by the zone set above; the minutes are left free.
            assertTrue(text(room, R.id.room_phone_status_time).matches("05:\\d\\d"));

            Rooms.Peer bob = new Rooms.Peer(id(talent), RoomUsers.make(false, 0));
            bob.client.sendMulticastText(id(bob.user), -1, "flying");
            ViewGroup play = room.findViewById(R.id.play_flay);
            // Chat in landscape is added to the play frame as its last child, which is a
            // BarrageView.
            Waits.until(() -> play.getChildAt(play.getChildCount() - 1) instanceof BarrageView);
            assertEquals("flying", ((BarrageView) play.getChildAt(play.getChildCount() - 1)).getText().toString());

            click(room, R.id.room_top_bar_orientation);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
            turn(controller, "+port");
            assertTrue(shown(room, R.id.live_chat_opr));
            // Back in portrait, the frame is 4:3 again, for example a width of 480 and a height of
            // 360; integer division truncates.
            assertEquals(play.getLayoutParams().width * 3 / 4, play.getLayoutParams().height);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // Public and private chat: reading (an emoticon and a level badge both show), replying privately with emoticons, each
    // its own code; an empty line is not sent
    @Test
    public void chatsInPublicAndPrivate() {
        JsonObject talent = Rooms.talent(1);
        UserInfo me = Rooms.signedIn(0);
        RoomLiveActivity room = enter(talent);
        Rooms.Peer bob = new Rooms.Peer(id(talent), RoomUsers.make(false, 0));
        // Waits until the room counts bob, so his multicast reaches the room's socket.
        counts(room, 2);
        ListView list = room.findViewById(R.id.live_lv);
        bob.client.sendMulticastText(id(bob.user), -1, "hello all [GOOD][LEVEL_3]");
        Waits.until(() -> rows(list).toString().contains("hello all"));
        // a row bound anew each time: of loads of one badge at once, the image loader answers only the first
        Waits.until(() -> {
            TextView hello = list.getAdapter().getView(row(list, "hello all"), null, list).findViewById(R.id.chat_item_cotent_tv);
            // Two image spans are expected: one for the emoticon code and one for the level badge.
            return ((Spanned) hello.getText()).getSpans(0, hello.length(), ImageSpan.class).length == 2;
        });
        bob.client.sendUnicastText(id(bob.user), me.getId(), "psst");
        click(room, R.id.room_tab_private);
        Waits.until(() -> rows(list).toString().contains("psst"));
        // The private tab shows only private lines, so the public greeting is gone.
        assertFalse(rows(list).toString().contains("hello all"));
        assertEquals(nickname(bob.user), text(room, R.id.chat_with_btn));

        click(room, R.id.live_bottom_chat);
        // A send with an empty line sends nothing and keeps the input view open.
        click(room, R.id.live_chat_send);
        assertTrue(shown(room, R.id.live_chat_input_view));
        click(room, R.id.forum_add_emotion);
        // Lets the emoticon panel lay out its buttons before they are clicked.
        shadowOf(getMainLooper()).idle();
        room.findViewById(R.id.emotion_29).performClick();
        room.findViewById(R.id.emotion_30).performClick();
        room.findViewById(R.id.emotion_19).performClick();
        EditText input = room.findViewById(R.id.live_chat_edt);
        input.append(" thanks");
        // Each emoticon is shown as an image span inside the text being typed.
        assertEquals(3, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        click(room, R.id.live_chat_send);
        // The codes arrive in the order of the clicks, followed by the typed text, and the message
        // is marked as private.
        assertTrue(Text.isPrivateWord(bob.await(Text.class, t -> "[GOOD][BYE][SHY] thanks".equals(t.getContent()))));
        Waits.until(() -> rows(list).toString().contains("[GOOD][BYE][SHY] thanks"));
    }

    // A gift from the panel costs the sender on the server and in the app, and the room sees it given
    @Test
    public void sendsAGift() {
        JsonObject talent = Rooms.talent(1);
        // The sender starts with 50 in money.
        UserInfo me = Rooms.signedIn(50);
        RoomLiveActivity room = enter(talent);
        Rooms.Peer guest = new Rooms.Peer(id(talent), null);
        click(room, R.id.live_bottom_show_gift);
        // Advances the main looper clock by half a second, so delayed posts that show the gift
        // panel run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Waits.until(() -> shown(room, R.id.give_vp));
        GridView grid = Rooms.grid(room.findViewById(R.id.give_vp));
        // Picks the gift in the second cell of the first page.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        type(room, R.id.gift_quantity_edt, "3");
        click(room, R.id.gift_send_btn);

        assertEquals(3, (int) guest.await(Gift.class, g -> me.getId().equals(g.getFromUser())).getNum());
        // 50 minus 35 leaves 15 taken for three of the chosen gift, and the server holds the same
        // balance.
        Waits.until(() -> SPUtil.getUserLoginInfo(app()).getMoney() == 35);
        assertEquals(35, Store.get().user(me.getId()).get("money").getAsInt());
        assertTrue(shown(room, R.id.gift_show_layout));
        assertEquals("x 3", text(room, R.id.gift_show_num_tv));
        assertTrue(rows((ListView) room.findViewById(R.id.live_lv)).toString().contains("gave"));
    }

    // The audience tab counts everyone and lists the users, the first 20 and the rest once scrolled to the end, with
    // the visitors below; a row's menu opens a profile
    @Test
    public void showsAndPagesTheAudience() throws InterruptedException {
        JsonObject talent = Rooms.talent(1);
        // 21 users enter besides this viewer, so the room counts 22.
        List<JsonObject> crowd = Rooms.crowd(id(talent), 21);
        RoomLiveActivity room = enter(talent);
        Waits.until(() -> text(room, R.id.room_live_user_count).equals("(22)"));
        click(room, R.id.room_tab_audience);
        ListView list = room.findViewById(R.id.live_lv);
        // The first page shows 20 users, with the visitors line at index 20.
        Waits.until(() -> rows(list).size() == 21);
        assertTrue(rows(list).get(20).contains("there are 1 visitors"));

        // Runs the pending layout, so getChildAt returns the row views used below.
        shadowOf(getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getChildAt(0).findViewById(R.id.user_list_menu_profile).performClick();
        Intent profile = Screens.started(room);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened from the row menu carries the id of the user named in that row.
        assertEquals(id(shownIn(rows(list).get(0), crowd)), profile.getSerializableExtra("intent_extra_userid"));

        List<String> firstPage = rows(list);
        // Removes everyone named on the first page, leaving the one user the second page must
        // bring.
        crowd.removeIf(u -> shownIn(String.join("", firstPage), Collections.singletonList(u)) != null);
        assertEquals(1, crowd.size()); // the users enter in any order: one is left for the next page
        // Scrolling to the last row triggers the next page to load.
        list.setSelection(list.getCount() - 1);
        Waits.until(() -> rows(list).size() == 22);
        // The new user takes index 20, which pushes the visitors line down.
        assertTrue(rows(list).get(20).contains(nickname(crowd.get(0)) + " "));
    }

    private static JsonObject shownIn(String row, List<JsonObject> users) {
        // The name must be followed by a space, so a nickname that begins another nickname does
        // not match it.
        for (JsonObject u : users) if (row.contains(nickname(u) + " ")) return u;
        return null;
    }

    // Booting from a name in the chat boots; muting from the audience list mutes
    @Test
    public void bootsAndMutes() {
        JsonObject talent = Rooms.talent(1);
        Rooms.signedIn(0);
        RoomLiveActivity room = enter(talent);
        Rooms.Peer pest = new Rooms.Peer(id(talent), RoomUsers.make(false, 0));
        Rooms.Peer noisy = new Rooms.Peer(id(talent), RoomUsers.make(false, 0));
        // Three in the room: this viewer and the two peers.
        counts(room, 3);
        ListView list = room.findViewById(R.id.live_lv);
        pest.client.sendMulticastText(id(pest.user), -1, "spam");
        Waits.until(() -> rows(list).toString().contains("spam"));
        // Tapping the sender's name in a chat row opens the user menu for that sender.
        list.getAdapter().getView(row(list, "spam"), null, list).findViewById(R.id.chat_item_username_tv).performClick();
        assertEquals(nickname(pest.user), text(room, R.id.room_user_menu_username));
        click(room, R.id.room_user_menu_boot);
        Rooms.answer(AlertDialog.BUTTON_POSITIVE);
        // The boot notice must reach the booted peer's socket before the success toast is checked.
        pest.await(Notice.class, n -> n.getType() == 2 && n.getEventType() == 3);
        Waits.until(() -> room.getString(R.string.boot_success).equals(ShadowToast.getTextOfLatestToast()));

        click(room, R.id.room_tab_audience);
        Waits.until(() -> rows(list).toString().contains(nickname(noisy.user)));
        int noisyRow = row(list, nickname(noisy.user));
        shadowOf(getMainLooper()).idle();
        // The item click opens the row's own menu, which holds the mute action.
        list.performItemClick(list.getChildAt(noisyRow), noisyRow, noisyRow);
        list.getChildAt(noisyRow).findViewById(R.id.user_list_menu_mute).performClick();
        Rooms.answer(AlertDialog.BUTTON_POSITIVE);
        noisy.await(Notice.class, n -> n.getType() == 1 && n.getEventType() == 2);
        Waits.until(() -> room.getString(R.string.mute_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    // The viewer is told when he is muted or booted, and when his session can't connect
    @Test
    public void tellsOfMuteBootAndConnectionTrouble() {
        JsonObject talent = Rooms.talent(1);
        UserInfo me = Rooms.signedIn(0);
        RoomLiveActivity room = enter(talent);
        Rooms.Peer boss = new Rooms.Peer(id(talent), RoomUsers.make(false, 0));
        counts(room, 2);
        Rooms.forbid(boss, 1, me.getId());
        // String.valueOf turns a missing dialog into "null", so the wait does not throw before a
        // dialog appears.
        Waits.until(() -> String.valueOf(dialog()).startsWith("You have been muted"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(room, R.id.room_tab_private);
        // The mute also shows as a private line from the one who muted.
        assertTrue(rows((ListView) room.findViewById(R.id.live_lv)).toString().contains(nickname(boss.user) + " You have been muted."));
        Rooms.forbid(boss, 2, me.getId());
        Waits.until(() -> String.valueOf(dialog()).startsWith("You have been booted out"));
        Rooms.answer(AlertDialog.BUTTON_NEGATIVE);
        // Answering the boot dialog with the negative button finishes the room.
        assertTrue(room.isFinishing());

        // signed in again elsewhere: the code this app keeps is no longer good
        Rooms.signedIn(0);
        Store.get().user(SPUtil.getUserLoginInfo(app()).getId()).addProperty("authCode", "renewed");
        RoomLiveActivity again = enter(talent);
        // A dialog other than the earlier mute or boot ones is the connection warning.
        Waits.until(() -> dialog() != null && !dialog().startsWith("You have been"));
        Rooms.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    // A visitor is sent to sign in (top-up needs a user); back in the room he is that user on the socket and can top up
    @Test
    public void signsInFromTheRoomAndCarriesOn() {
        JsonObject talent = Rooms.talent(1);
        String account = Accounts.account();
        UserInfo user = Accounts.signedIn(account);
        // The account stays on the server, but the app forgets it, so the room is entered as a
        // visitor.
        SPUtil.saveUserLoginInfo(app(), null);
        RoomLiveActivity room = enter(talent);
        Rooms.Peer guest = new Rooms.Peer(id(talent), null);
        click(room, R.id.room_tab_box);
        // For a visitor, the box tab starts sign-in for a result instead of top-up.
        assertEquals(10, shadowOf(room).peekNextStartedActivityForResult().requestCode);

        LoginActivity login = Accounts.started(room, LoginActivity.class);
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, Accounts.PASSWORD);
        click(login, R.id.login_sign_in);
        Waits.until(login::isFinishing);
        Accounts.returnTo(room, login);
        // After the login, the room's socket enters again as the signed-in user, which the guest
        // sees.
        guest.await(Enter.class, e -> user.getId().equals(e.getFromUser()));
        click(room, R.id.room_tab_box);
        // Once signed in, the same tab opens top-up.
        assertEquals(RechargeActivity.class.getName(), Screens.started(room).getComponent().getClassName());
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type and subtype the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED));
        // Sends the change broadcast and idles, so registered receivers update the sign at once.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    // The landscape network sign follows changes also after the room was paused
    @Test
    public void networkSignFollowsChangesAfterAPause() {
        // Wi-Fi is active before the room opens, so the Wi-Fi sign starts out shown.
        network(ConnectivityManager.TYPE_WIFI, 0);
        JsonObject talent = Rooms.talent(1);
        ActivityController<RoomLiveActivity> controller = open(Rooms.entered(talent));
        RoomLiveActivity room = loaded(controller.get(), talent);
        assertTrue(shown(room, R.id.room_phone_status_network));
        // A pause and a resume in between: the sign must still follow the next change.
        controller.pause().resume();
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertFalse(shown(room, R.id.room_phone_status_network));
        // LTE is shown as "4G" in place of the Wi-Fi sign.
        assertEquals("4G", text(room, R.id.room_phone_status_network_phone));
    }

    // Leaving closes the room's socket: the others see one fewer
    @Test
    public void leavesTheRoom() {
        JsonObject talent = Rooms.talent(1);
        Rooms.Peer guest = new Rooms.Peer(id(talent), null);
        ActivityController<RoomLiveActivity> controller = open(Rooms.entered(talent));
        loaded(controller.get(), talent);
        // The count of 2 is the guest plus the room.
        guest.await(UserPublish.class, p -> p.getContent().getTotalCount() == 2);
        // Clears earlier messages, so the guest's own entry, when it was alone and counted 1,
        // cannot satisfy the wait below.
        guest.got.clear();
        click(controller.get(), R.id.live_back_btn);
        assertTrue(controller.get().isFinishing());
        // isFinishing only marks the activity; these calls run its remaining lifecycle, which is
        // where the room lets go of its socket.
        controller.pause().stop().destroy();
        guest.await(UserPublish.class, p -> p.getContent().getTotalCount() == 1);
    }
}
