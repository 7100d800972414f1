/*
 * Tests the talent's live broadcast screen against stub users, rooms and socket peers, on
 * Robolectric's fake cameras and surfaces. Most tests call goLive first, which signs a talent in,
 * builds the screen and waits for its private isLiving flag. The room id is the talent's own id,
 * and viewers join that room as Rooms.Peer objects that await messages. Private fields are read by
 * reflection, and engine reports and socket states are injected the same way, each followed by
 * idling the main looper so posted work runs before assertions.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.PushParam;
import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.common.pushlive.PushManager;
import com.renvonor.model.AppMessage;
import com.synolia.R;
import com.synolia.stub.AppUsers;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.priralix.socket.CometClient;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CameraLiveActivityTest {
    /**
     * The talent's stub record, source of the nickname, stream URL and id the assertions compare
     * against.
     */
    private JsonObject talent;
    /**
     * Room number of the broadcast, equal to the talent's id.
     */
    private int room;
    /**
     * Kept so close() can finish the lifecycle; it stays null in tests that never open the screen.
     */
    private ActivityController<CameraLiveActivity> screen;
    private CameraLiveActivity live;

    @Before
    public void cameras() {
        // a back camera (0) and a front one (1), seen when the screen's class is first loaded
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 is the back camera and 1 the front one; tests assert these ids after switching.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void close() {
        // Rooms are closed, then the screen is paused, stopped and destroyed unless a test already
        // destroyed it, so the camera and engine are freed between tests.
        Rooms.closeAll();
        if (screen != null && !live.isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    /** The signed-in talent opens the screen; the broadcast starts once the room socket is in. */
    private void goLive() {
        talent = AppUsers.signIn(true);
        room = talent.get("id").getAsInt();
        screen = Robolectric.buildActivity(CameraLiveActivity.class).setup();
        live = screen.get();
        Waits.until(() -> ReflectionHelpers.<Boolean>getField(live, "isLiving"));
    }

    private PushManager pushManager() {
        return ReflectionHelpers.getField(live, "pushManager");
    }

    private PushEngine engine() {
        return pushManager().getPushEngine();
    }

    private Camera camera() {
        return ReflectionHelpers.getField(live, "mCamera");
    }

    /**
     * A room counts as live while the talent's stored time is non-zero.
     */
    private boolean roomLive() {
        return Store.get().talent(room).get("time").getAsLong() != 0;
    }

    /** What the chat list holds, as text. */
    private List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (DisplayMessage m : ReflectionHelpers.<List<DisplayMessage>>getField(live, "msgs")) {
            // App and socket text messages give their content, any other message its class name,
            // such as Enter or Gift.
            lines.add(m instanceof AppMessage ? ((AppMessage) m).getContent() : m instanceof Text ? ((Text) m).getContent() : m.getClass().getSimpleName());
        }
        return lines;
    }

    // The talent goes live by opening the screen: the front camera previews, the push URL comes over
    // the room socket, the engine pushes to it, the room goes live and a viewer gets the stream; a
    // later re-auth of the socket leaves the broadcast as it is
    @Test
    public void goLiveWithTheCamera() {
        goLive();
        // Going live opens camera 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(talent.get("nickname").getAsString(), ((TextView) live.findViewById(R.id.live_talent_name)).getText().toString());
        assertEquals(PushParam.KKPUSH_STATUS_START, engine().getPushStatus());
        assertTrue(lines().contains("Start connecting...\n"));
        assertTrue(roomLive());
        // A viewer joining after the start gets a Video message whose URL is the talent's
        // streamUrl.
        Rooms.Peer viewer = new Rooms.Peer(room, RoomUsers.make(false, 0));
        assertEquals(talent.get("streamUrl").getAsString(), viewer.await(Video.class, v -> true).getUrl());

        Object mic = ReflectionHelpers.getField(pushManager(), "audioRecord");
        CometClient socket = ReflectionHelpers.getField(live, "client");
        // The socket's connection-status handler runs with status 7; an unchanged audioRecord
        // instance shows the push was not rebuilt.
        ReflectionHelpers.callInstanceMethod(socket, "connectionStatus", ClassParameter.from(int.class, 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(mic, ReflectionHelpers.getField(pushManager(), "audioRecord"));
    }

    // Not signed in: the sign-in screen opens and this one closes
    @Test
    public void notSignedInGoesToSignIn() {
        // Only create() runs, since the screen finishes inside it; destroy() then ends it without
        // a resume.
        ActivityController<CameraLiveActivity> refused = Robolectric.buildActivity(CameraLiveActivity.class).create();
        assertTrue(refused.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(refused.get()).getNextStartedActivity().getComponent().getClassName());
        refused.destroy();
    }

    // The engine's reports show in the chat: connected, a lost connection (the push stops and starts
    // again 5 s later), a tuned bitrate; the speed label counts each second
    @Test
    public void streamStatusAndRetries() {
        goLive();
        PushEngine engine = engine();
        // Each report id is checked only by the chat line it adds; the lost connection stops the
        // push, and five idled seconds later it is running again.
        report(engine, 0x10000000, null);
        assertTrue(lines().contains("Connect success, start live.\n"));
        report(engine, 0x10000006, null);
        assertTrue(lines().contains("Connect failed, retry!\n"));
        assertEquals(PushParam.KKPUSH_STATUS_STOP, engine.getPushStatus());
        seconds(5);
        assertEquals(PushParam.KKPUSH_STATUS_START, engine.getPushStatus());
        // The bitrate value 600000 is expected in the chat as 600k.
        report(engine, 0x10000009, 600000);
        assertTrue(lines().contains("Bit rate adjustment: 600k!\n"));
        // By now the one-second ticks have written a rate into the speed label.
        assertTrue(((TextView) live.findViewById(R.id.Speed)).getText().toString().endsWith("K/s"));
    }

    /** Lets seconds pass on the screen's clocks (the speed label's is the wall clock). */
    private static void seconds(int n) {
        // Each step idles the main looper one second and sleeps 2 ms so the wall clock moves too,
        // giving the speed label a non-zero elapsed time; an interrupt fails the test.
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The native engine reports a message, as it does from its own thread. */
    private static void report(PushEngine engine, int id, Object value) {
        // Calls the engine's messageProcess with the id, the value and a null third argument, then
        // idles the main looper so work it posts to the UI has run.
        ReflectionHelpers.callInstanceMethod(engine, "messageProcess", ClassParameter.from(int.class, id),
                ClassParameter.from(Object.class, value), ClassParameter.from(Object.class, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // In the background the camera is freed and the engine sends black frames; back on screen the
    // camera returns and the picture with it, and the speed label counts again
    @Test
    public void keepGoingInTheBackground() {
        goLive();
        Camera camera = camera();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) live.findViewById(R.id.pushPreview)).getFakeSurfaceHolder();
        // Pausing and stopping leave the fake surface alive, so surfaceDestroyed is called by
        // hand; the camera is released while the push keeps running in background mode.
        screen.pause().stop();
        live.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(ReflectionHelpers.<Boolean>getField(engine(), "runBackGround"));
        assertEquals(PushParam.KKPUSH_STATUS_START, engine().getPushStatus());

        // The surface is recreated by hand after restart and resume, which leaves background mode
        // and opens a new camera that previews.
        screen.restart().resume();
        live.surfaceCreated(holder);
        assertFalse(ReflectionHelpers.<Boolean>getField(engine(), "runBackGround"));
        assertTrue(shadowOf(camera()).isPreviewing());
        TextView speed = live.findViewById(R.id.Speed);
        // The label is cleared so the text seen after one second must come from a tick after the
        // return, expected to read 0 K/s.
        speed.setText("");
        seconds(1);
        assertEquals("0  K/s", speed.getText().toString());
    }

    // Ending: Back asks "Stop live?" and the screen stays until it is answered; Confirm tells the
    // server (the room is no longer live) and closes the screen, which frees the engine
    @Test
    public void endTheBroadcast() {
        goLive();
        PushManager manager = pushManager();
        // Both halves of the key press are sent; the screen must stay open while the Stop live?
        // dialog shows.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(live.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing and the room going off-air may happen in either order, so both are awaited
        // together.
        Waits.until(() -> live.isFinishing() && !roomLive());

        // The manager was kept before destroy; destroying the screen leaves it without an engine.
        screen.pause().stop().destroy();
        assertNull(manager.getPushEngine());
    }

    // The push can't start (the server hands out no push address): a viewer sees the show stop again,
    // and the dialog closes the screen
    @Test
    public void aFailedStartIsNoShow() {
        talent = AppUsers.signIn(true);
        room = talent.get("id").getAsInt();
        Store.get().talent(room).addProperty("pushUrl", "");
        // The viewer joins before the screen opens, so it is already in the room when the failed
        // start sends a Video that is not live.
        Rooms.Peer viewer = new Rooms.Peer(room, RoomUsers.make(false, 0));
        screen = Robolectric.buildActivity(CameraLiveActivity.class).setup();
        live = screen.get();
        Waits.until(() -> "Start broadcast failed, please try again later!".equals(Rooms.dialog()));
        viewer.await(Video.class, v -> !v.isLive());
        // Answering the dialog's positive button finishes the screen.
        Rooms.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(live.isFinishing());
    }

    // The settings panel switches to the back camera (its light can then be turned on) and back
    @Test
    public void switchCameraAndLight() {
        goLive();
        View panel = live.findViewById(R.id.live_setting);
        live.findViewById(R.id.live_setting_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ImageView light = live.findViewById(R.id.live_setting_light);
        // On the front camera the light icon is the off one.
        assertEquals(R.mipmap.live_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());

        // Switching to back camera 0 changes the light icon; tapping the light sets torch mode
        // while the preview keeps running.
        live.findViewById(R.id.live_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.mipmap.live_light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(shadowOf(camera()).isPreviewing());

        // Switching back to the front camera turns the flash off and restores the off icon.
        live.findViewById(R.id.live_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.mipmap.live_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    // Share hands the broadcast's link to another app
    @Test
    public void shareTheBroadcast() {
        goLive();
        live.findViewById(R.id.live_share).performClick();
        // Share starts a chooser wrapping an ACTION_SEND whose text opens with the nickname and
        // ends with the room's stream link.
        Intent chooser = shadowOf(live).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(talent.get("nickname").getAsString()));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("stream?v=" + room));
    }

    // While live the talent sees who comes and what they say and give, answers in the chat, and opens
    // a viewer's card to follow them or see their profile
    @Test
    public void theRoomWhileLive() {
        goLive();
        // A fan joins the room; an online count of 2 and two audience avatars cover the talent and
        // the fan.
        Rooms.Peer fan = new Rooms.Peer(room, RoomUsers.make(true, 1000));
        int fanId = Rooms.id(fan.user);
        Waits.until(() -> "2".equals(((TextView) live.findViewById(R.id.live_room_online_number)).getText().toString()));
        RecyclerView audience = live.findViewById(R.id.live_room_online);
        Waits.until(() -> audience.getChildCount() == 2);
        assertTrue(lines().contains("Enter"));
        fan.client.sendMulticastText(fanId, -1, "hi there");
        Waits.until(() -> lines().contains("hi there"));
        fan.client.sendGift(fanId, room, 2, 1);
        Waits.until(() -> lines().contains("Gift"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_gift_layout).getVisibility());

        // Opening the chat and sending welcome must reach the fan's socket as a Text message.
        click(live, R.id.live_chat_tv);
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_chat_layout).getVisibility());
        ((EditText) live.findViewById(R.id.live_chat_et)).setText("welcome");
        click(live, R.id.live_chat_send_btn);
        fan.await(Text.class, t -> "welcome".equals(t.getContent()));

        // the fan's avatar (the talent's own comes first) opens the card
        audience.getChildAt(1).findViewById(R.id.live_user_image).performClick();
        // The card appears only after the fan's data loads, hence the wait.
        Waits.until(() -> live.findViewById(R.id.live_user_dialog).getVisibility() == View.VISIBLE);
        assertEquals(fan.user.get("nickname").getAsString(), ((TextView) live.findViewById(R.id.live_dialog_name)).getText().toString());
        TextView fans = live.findViewById(R.id.live_dialog_fans_count);
        // Following from the card raises the count from 0 to 1, and the store then records the
        // talent following the fan.
        assertEquals("0", fans.getText().toString());
        click(live, R.id.live_dialog_follow);
        Waits.until(() -> live.findViewById(R.id.live_dialog_unfollow).getVisibility() == View.VISIBLE);
        assertEquals("1", fans.getText().toString());
        assertTrue(Store.get().follows(room, fanId));
        click(live, R.id.live_dialog_profile);
        // The profile button starts UserInfoActivity with the fan's id under intent_extra_userid.
        Intent profile = shadowOf(live).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fanId, profile.getSerializableExtra("intent_extra_userid"));
        click(live, R.id.live_dialog_close);
        assertEquals(View.GONE, live.findViewById(R.id.live_user_dialog).getVisibility());
    }
}
