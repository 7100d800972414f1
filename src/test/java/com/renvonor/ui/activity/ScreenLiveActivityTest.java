/*
 * Robolectric tests of ScreenLiveActivity, the screen a talent uses to broadcast his screen,
 * against the stub server and its room socket. open grants the capture consent the screen requests
 * at start with a fake media projection binder. The tests then press Start and Stop and use
 * Waits.until to poll the Store's room record, the button label, toasts and socket notices. The
 * tests cover the full Start/Stop cycle with its overlay, the socket refusing a user with no room,
 * failure when capture is denied, and the redirect when nobody is signed in. mics and overlays
 * inspect running recorder threads and the views added to the window manager.
 */
package com.renvonor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.common.pushlive.MAudioRecord;
import com.renvonor.common.pushlive.VideoWindow;
import com.synolia.R;
import com.synolia.stub.AppUsers;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Store;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.message.Message;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenLiveActivityTest {

    // Start: the overlay goes up, the push URL comes over the room socket, the room goes live and the
    // app steps aside; Stop ends the show; closing the screen takes the overlay down
    @Test
    public void broadcastTheScreen() {
        JsonObject talent = AppUsers.signIn(true);
        // The talent's id is also his room number in the stub store.
        int room = talent.get("id").getAsInt();
        ActivityController<ScreenLiveActivity> screen = open();
        ShadowActivity shadow = shadowOf(screen.get());

        // Start once the room socket has the talent in his room
        Waits.until(() -> Store.get().talent(room).get("count").getAsInt() == 1);
        Button push = screen.get().findViewById(R.id.screenPush);
        push.performClick();
        // Start's success shows in the button label; live then confirms it through the store's
        // time for the room.
        Waits.until(() -> "Stop".equals(push.getText().toString()));
        assertTrue(live(room));
        // Stepping aside means starting a HOME intent, which puts the launcher in front while the
        // broadcast continues.
        assertTrue(shadow.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Exactly one VideoWindow is in the window manager while the screen is live.
        assertEquals(1, overlays(screen.get()).size());

        push.performClick();
        // Stop reaches the store asynchronously, so the test waits for the room's time to return
        // to 0.
        Waits.until(() -> !live(room));
        assertEquals("Start", push.getText().toString());
        screen.pause().stop().destroy();
        assertTrue(overlays(screen.get()).isEmpty());
    }

    // A user with no room presses Start: the room socket refuses the show, as it does in another user's room
    @Test
    public void noShowWithoutARoom() {
        AppUsers.signIn(false);
        ActivityController<ScreenLiveActivity> screen = open();
        // Reads the screen's own private socket rather than opening another, so the notices
        // checked are the ones the screen receives.
        CometClient socket = ReflectionHelpers.getField(screen.get(), "client");
        // Waits for the private connected flag, so the receiver is added to a socket that is
        // already up.
        Waits.until(() -> ReflectionHelpers.<Boolean>getField(socket, "connected"));
        List<String> tips = new ArrayList<String>();
        socket.registerReceiver("*", new MessageReceiver<Message>() {
            @Override
            public void receive(Message msg) {
                // Only notice descriptions are kept; the wait below polls this list for the
                // refusal text.
                if (msg instanceof Notice) tips.add(((Notice) msg).getDesc());
            }
        });
        screen.get().findViewById(R.id.screenPush).performClick();
        Waits.until(() -> tips.contains("This is not your room."));
        screen.pause().stop().destroy();
    }

    // Screen capture refused, so Start fails, twice: the room is not left live for its viewers and
    // each try lets the microphone go
    @Test
    public void startFailsWithoutScreenCapture() {
        int room = AppUsers.signIn(true).get("id").getAsInt();
        // The field is static, so a projection granted in an earlier test would otherwise carry
        // over into this screen.
        ReflectionHelpers.setStaticField(ScreenLiveActivity.class, "mMediaProjection", null); // no capture granted before
        ActivityController<ScreenLiveActivity> screen = Robolectric.buildActivity(ScreenLiveActivity.class).setup();
        ShadowActivity shadow = shadowOf(screen.get());
        // Answers the consent request with RESULT_CANCELED and no data, leaving the screen without
        // capture.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Waits.until(() -> Store.get().talent(room).get("count").getAsInt() == 1);
        // The viewer joins before Start, so he receives the Video messages the failed tries cause.
        Rooms.Peer viewer = new Rooms.Peer(room, RoomUsers.make(false, 0));
        // Snapshot of recorder threads before the tries; the check after them passes only when no
        // thread beyond these is still running.
        Set<Thread> mics = mics();
        Button push = screen.get().findViewById(R.id.screenPush);
        for (int i = 0; i < 2; i++) {
            // Reset so the second try must raise its own toast, rather than the first try's toast
            // satisfying the wait.
            ShadowToast.reset();
            push.performClick();
            Waits.until(() -> "System error, please try again later!".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("Start", push.getText().toString());
        // The viewer must receive a Video message saying the room is not live.
        viewer.await(Video.class, v -> !v.isLive());
        Waits.until(() -> mics.containsAll(mics()));
        screen.pause().stop().destroy();
        // Closes the viewer's socket, which Rooms registered when he joined.
        Rooms.closeAll();
    }

    /** The microphone threads running now. */
    private static Set<Thread> mics() {
        Set<Thread> mics = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Recorder threads are found by class, as MAudioRecord is a Thread.
            if (t instanceof MAudioRecord) mics.add(t);
        }
        return mics;
    }

    /** The screen opened, and the screen capture it asks for at once granted by the user. */
    private static ActivityController<ScreenLiveActivity> open() {
        ActivityController<ScreenLiveActivity> screen = Robolectric.buildActivity(ScreenLiveActivity.class).setup();
        ShadowActivity shadow = shadowOf(screen.get());
        Intent consent = shadow.getNextStartedActivityForResult().intent;
        Binder token = new Binder();
        // The proxy returns false from boolean methods and null from all others; attachInterface
        // makes the binder hand this proxy back when it is queried in the same process.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, args) -> m.getReturnType() == boolean.class ? false : null),
                IMediaProjection.class.getName());
        // The token is put under the extra key where the platform's projection manager looks for
        // it in the consent result.
        shadow.receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token));
        return screen;
    }

    // Not signed in: the sign-in screen opens and this one closes, so Start can't be pressed without a socket
    @Test
    public void notSignedInGoesToSignIn() {
        ScreenLiveActivity screen = Robolectric.buildActivity(ScreenLiveActivity.class).setup().get();
        // The screen is already finishing right after setup.
        assertTrue(screen.isFinishing());
        List<String> started = new ArrayList<String>();
        // Drains every started intent; implicit intents with no component are recorded as "".
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
        assertTrue(started.contains(LoginActivity.class.getName()));
    }

    private static boolean live(int room) {
        // A room counts as live while the time in its stub record is non-zero.
        return Store.get().talent(room).get("time").getAsLong() != 0;
    }

    private static List<View> overlays(Activity a) {
        List<View> found = new ArrayList<View>();
        // Reads the views added through the activity's WindowManager shadow and keeps only
        // VideoWindow instances.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(WindowManager.class))).getViews()) {
            if (v instanceof VideoWindow) found.add(v);
        }
        return found;
    }
}
