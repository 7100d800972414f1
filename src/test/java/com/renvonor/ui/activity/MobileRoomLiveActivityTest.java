/*
 * Enters the portrait live room as a viewer and checks playback, chat, gifts, the viewer card,
 * mute notices, leaving and stream failures. Rooms helpers open the room for a seeded talent and
 * start its stream. They also add Peer clients that join the same room over the message socket, so
 * chat and gifts can be sent to the room and awaited on the other side. setUp applies the config
 * before each test. tearDown closes everything Rooms opened, so sockets and players do not carry
 * over into the next test.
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

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.videoplayer.PlaySurface;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Store;

import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Text;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MobileRoomLiveActivityTest {

    @Before
    public void setUp() {
        Accounts.config();
    }

    @After
    public void tearDown() {
        Rooms.closeAll();
    }

    /**
     * Opens the room for the talent and checks the talent's name is shown before returning it, so
     * every test starts from a loaded room.
     */
    private static MobileRoomLiveActivity enter(JsonObject talent) {
        MobileRoomLiveActivity room = Rooms.open(MobileRoomLiveActivity.class, Rooms.entered(talent)).get();
        assertEquals(nickname(talent), text(room, R.id.mobile_room_talent_name));
        return room;
    }

    /**
     * Gives the panel's opening 500 ms of looper time, then waits until the gift pager is shown.
     */
    private static void openGifts(MobileRoomLiveActivity room) {
        click(room, R.id.mobile_room_gift_btn);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Waits.until(() -> shown(room, R.id.mobile_room_gift_viewpager));
    }

    // The portrait room plays the stream, shows and sends chat, and sends a gift; a quantity of 0 gives the room back
    @Test
    public void playsChatsAndSendsGifts() {
        JsonObject talent = Rooms.talent(2);
        UserInfo me = Rooms.signedIn(30);
        MobileRoomLiveActivity room = enter(talent);
        Rooms.showSurface((PlaySurface) room.findViewById(R.id.mobile_room_play));
        Rooms.live(talent);
        // The background view hides once the stream plays.
        Waits.until(() -> !shown(room, R.id.mobile_room_bg2));

        Rooms.Peer bob = new Rooms.Peer(id(talent), RoomUsers.make(false, 0));
        // A text from another viewer must reach the room's message list.
        bob.client.sendMulticastText(id(bob.user), -1, "hi talent");
        RecyclerView messages = room.findViewById(R.id.mobile_room_messages);
        Waits.until(() -> rows(messages).toString().contains("hi talent"));
        click(room, R.id.mobile_room_chat_tv);
        type(room, R.id.mobile_room_chat_et, "hello");
        click(room, R.id.mobile_room_chat_send_btn);
        // Bob's socket must receive the text with the signed-in user as sender.
        bob.await(Text.class, t -> "hello".equals(t.getContent()) && me.getId().equals(t.getFromUser()));

        openGifts(room);
        GridView grid = Rooms.grid(room.findViewById(R.id.mobile_room_gift_viewpager));
        // Picks the first gift in the grid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        type(room, R.id.mobile_room_gift_quantity, "0");
        click(room, R.id.mobile_room_gift_send);
        // A quantity of 0 is refused with a toast, and the message area is shown again.
        assertEquals("The amount can not be less than 1!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(room, R.id.mobile_room_msg_rl));
        // Lets the panel's closing finish before it is opened again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        openGifts(room);
        type(room, R.id.mobile_room_gift_quantity, "2");
        click(room, R.id.mobile_room_gift_send);
        // The cost of two of gift 1 is 2 * price.
        int price = Store.get().gift(1).get("price").getAsInt();
        bob.await(Gift.class, g -> me.getId().equals(g.getFromUser()) && g.getNum() == 2);
        // The balance of 30 must drop by exactly 2 * price; a price of 5, for example, leaves 20.
        Waits.until(() -> SPUtil.getUserLoginInfo(app()).getMoney() == 30 - 2 * price);
        // After a send the gift panel stays open.
        assertTrue(shown(room, R.id.mobile_room_gift_layout));
    }

    // The viewers' avatars and the cover are pictures of their own; a viewer's avatar opens his card, where he is followed and unfollowed
    @Test
    public void viewerCardFollowsAndUnfollows() throws IOException {
        JsonObject talent = Rooms.talent(2), bob = RoomUsers.make(true, 0);
        UserInfo me = Rooms.signedIn(0);
        MobileRoomLiveActivity room = enter(talent);
        new Rooms.Peer(id(talent), bob);
        RecyclerView online = room.findViewById(R.id.mobile_room_online);
        // Two entries: the signed-in user's own socket and bob.
        Waits.until(() -> online.getAdapter().getItemCount() == 2);
        // Lets the avatar rows bind before their images are looked up.
        shadowOf(getMainLooper()).idle();
        // the cover and each viewer's avatar are each a picture of its own
        Set<String> pictures = new HashSet<String>();
        // Each of the three cache keys must reach the disk cache, and the set of their byte
        // contents must hold three entries, so no two of the pictures are the same.
        for (String uri : new String[]{ImageUtil.head(room, talent.get("headimg").getAsString(), id(talent), "C"),
                ImageUtil.head(room, me.getHeadimg(), me.getId(), "A"), ImageUtil.head(room, bob.get("headimg").getAsString(), id(bob), "A")}) {
            Waits.until(() -> DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache()) != null);
            pictures.add(Arrays.toString(Files.readAllBytes(DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache()).toPath())));
        }
        assertEquals(3, pictures.size());
        for (int i = 0; i < online.getChildCount(); i++) {
            // Reads the UserInfo tagged on each avatar and clicks only bob's.
            if (((UserInfo) TagHelper.getTag(online.getChildAt(i).findViewById(R.id.live_user_image), 21)).getId() == id(bob)) {
                online.getChildAt(i).findViewById(R.id.live_user_image).performClick();
            }
        }
        Waits.until(() -> shown(room, R.id.mobile_room_user_dialog));
        assertEquals(nickname(bob), text(room, R.id.mobile_room_dialog_name));
        // Bob starts with no followers.
        assertEquals("0", text(room, R.id.mobile_room_dialog_fans_count));

        click(room, R.id.mobile_room_dialog_follow);
        // Following raises the card's fans count to 1 and adds the follow on the server.
        Waits.until(() -> text(room, R.id.mobile_room_dialog_fans_count).equals("1"));
        assertTrue(Store.get().follows(me.getId(), id(bob)));
        click(room, R.id.mobile_room_dialog_unfollow);
        Waits.until(() -> text(room, R.id.mobile_room_dialog_fans_count).equals("0"));
        assertFalse(Store.get().follows(me.getId(), id(bob)));
        click(room, R.id.mobile_room_dialog_close);
        assertFalse(shown(room, R.id.mobile_room_user_dialog));
    }

    // Back asks "Leave this room?" and leaves only on Confirm
    @Test
    public void backAsksBeforeLeaving() {
        MobileRoomLiveActivity room = enter(Rooms.talent(2));
        // A full back press: key down, then key up.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Leave this room?", dialog());
        assertFalse(room.isFinishing());
        // Confirm finishes the room.
        Rooms.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(room.isFinishing());
    }

    // A muted viewer reads it in the chat, under the name of who muted him
    @Test
    public void tellsTheMutedViewerInTheChat() {
        JsonObject talent = Rooms.talent(2);
        UserInfo me = Rooms.signedIn(0);
        MobileRoomLiveActivity room = enter(talent);
        Rooms.Peer boss = new Rooms.Peer(id(talent), RoomUsers.make(false, 0));
        RecyclerView online = room.findViewById(R.id.mobile_room_online);
        Waits.until(() -> online.getAdapter().getItemCount() == 2); // the room's own socket is in too
        // The peer mutes the signed-in user through the room socket.
        Rooms.forbid(boss, 1, me.getId());
        RecyclerView messages = room.findViewById(R.id.mobile_room_messages);
        // The notice carries the nickname of the peer who muted, then the text.
        Waits.until(() -> rows(messages).toString().contains(nickname(boss.user) + " :  You have been muted."));
    }

    // A stream that fails asks to reload; when the reload fails too it asks once: a stopped player hears no more
    @Test
    public void asksOnceWhenTheReloadFailsToo() {
        JsonObject talent = Rooms.talent(2);
        // An unplayable stream url makes the player fail.
        talent.addProperty("streamUrl", "broken");
        MobileRoomLiveActivity room = enter(talent);
        Rooms.showSurface((PlaySurface) room.findViewById(R.id.mobile_room_play));
        Rooms.live(talent);
        Waits.until(() -> "Video load failed, reload?".equals(dialog()));
        // Confirming reloads; the reload fails too and asks again.
        Rooms.answer(AlertDialog.BUTTON_POSITIVE);
        Waits.until(() -> "Video load failed, reload?".equals(dialog()));
        // Runs any later failure callbacks before the dialogs are counted.
        shadowOf(getMainLooper()).idle();
        // Exactly one dialog is showing: the stopped player raised no further prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }
}
