/*
 * Helpers for room tests that keep three static registries: the peers' CometClients, the screen
 * controllers made by open, and the raw websockets made by crowd. closeAll tears all three down
 * and empties them. Because the registries are static, state carries from one test to the next
 * until closeAll runs. A Peer joins a room on its own socket, keeps every message it receives in
 * order, and lets await poll through Waits.until for the first match. The other helpers build stub
 * users and talents through RoomUsers and Store, derive the intent a list screen would start,
 * drive Robolectric shadows for surfaces and dialogs, and turn list rows into the visible text a
 * user reads.
 */
package com.renvonor.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.videoplayer.PlaySurface;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Store;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.RespReceiver;
import net.priralix.socket.message.ForbiddenResp;
import net.priralix.socket.message.Message;
import net.priralix.socket.message.Notice;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the rooms' tests share: talents and users on the stub server, people on the room socket, and looking at the rooms. */
final class Rooms {

    /**
     * Every Peer's CometClient, added in its constructor so closeAll can close it.
     */
    private static final List<CometClient> clients = new ArrayList<CometClient>();
    /**
     * Controllers created by open; closeAll destroys those the test has not already destroyed.
     */
    private static final List<ActivityController<?>> rooms = new ArrayList<ActivityController<?>>();
    /**
     * Raw websocket clients opened by crowd, closed and cleared in closeAll.
     */
    private static final List<WebSocketClient> crowd = new ArrayList<WebSocketClient>();

    /** Someone else in a room, on his own socket, and what he got. */
    static class Peer {
        /**
         * The stub user this peer joined as, or null for a peer with no user.
         */
        final JsonObject user;
        final CometClient client;
        /**
         * Every message the client delivered, in arrival order; nothing removes entries, and find
         * scans from the start, so the earliest match always wins.
         */
        final List<Message> got = new ArrayList<Message>();

        Peer(int room, JsonObject user) {
            this.user = user;
            // A null user joins with id 0 and an empty auth code; otherwise the user's id and
            // authCode are sent.
            client = new CometClient(Accounts.app().getString(R.string.comet_host), room, user == null ? 0 : id(user),
                    user == null ? "" : user.get("authCode").getAsString(), 1);
            // Recorded before the connection starts, so closeAll reaches this client whatever
            // happens afterwards.
            clients.add(client);
            // The "*" receiver takes every message type and stores it in got, which find and await
            // read.
            client.registerReceiver("*", new MessageReceiver<Message>() {
                @Override
                public void receive(Message msg) {
                    got.add(msg);
                }
            });
            client.start();
            // The constructor returns only after a Notice of type 7 has arrived, so callers get a
            // peer whose socket has already answered.
            await(Notice.class, n -> n.getType() == 7);
        }

        <T extends Message> T await(Class<T> type, Predicate<T> p) {
            // Polls until a match exists, then searches again to return it; got only grows, so the
            // second search returns the same first match.
            Waits.until(() -> find(type, p) != null);
            return find(type, p);
        }

        <T extends Message> T find(Class<T> type, Predicate<T> p) {
            for (Message m : got) {
                // p is tested only on messages of the requested type, so it can safely read that
                // type's fields.
                if (type.isInstance(m) && p.test(type.cast(m))) return type.cast(m);
            }
            return null;
        }
    }

    /** A room screen created as the system would, on the intent its starter built. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume before the controller is
        // remembered for closeAll.
        ActivityController<T> room = Robolectric.buildActivity(screen, intent).setup();
        rooms.add(room);
        return room;
    }

    /** Closes the rooms and the others' sockets (OkHttp keeps at most 5 open sockets to one host). */
    static void closeAll() {
        for (ActivityController<?> room : rooms) {
            // A screen the test already destroyed is not taken through the lifecycle a second
            // time.
            if (!room.get().isDestroyed()) room.pause().stop().destroy();
        }
        for (CometClient c : clients) c.close();
        for (WebSocketClient c : crowd) c.close();
        // The lists are static, so clearing them keeps later tests from touching this test's
        // screens and sockets.
        rooms.clear();
        clients.clear();
        crowd.clear();
    }

    /** n new users in the room, each on a plain socket of the test's own (the app's OkHttp keeps at most 5 to one host). */
    static List<JsonObject> crowd(int room, int n) throws InterruptedException {
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (int i = 0; i < n; i++) {
            final JsonObject u = RoomUsers.make(false, 0);
            // The auth frame names the user as fromUser and the room as toUser, with the user's
            // authCode as randomKey; user 42 in room 7 gives "fromUser":42,"toUser":7.
            final String auth = String.format("{\"msgType\":\"auth\",\"mode\":\"u\",\"sequence\":1,\"fromUser\":%d,\"toUser\":%d,\"randomKey\":\"%s\"}",
                    id(u), room, u.get("authCode").getAsString());
            // Frames from the server are ignored; this socket only needs to connect and
            // authenticate the user in the room.
            WebSocketClient c = new WebSocketClient(URI.create("ws://127.0.0.1:13999/websocket")) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // The auth frame goes out as soon as the handshake completes, so nothing has
                    // to be sent after connecting.
                    send(auth);
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            // Listed before connecting, so closeAll closes it even if connectBlocking is
            // interrupted.
            crowd.add(c);
            // Waits for this socket to connect before the next user is made, so the n connections
            // open one at a time.
            c.connectBlocking();
            users.add(u);
        }
        return users;
    }

    /** A new talent whose room shows as screen (1 standard, 2 portrait). */
    static JsonObject talent(int screen) {
        JsonObject t = RoomUsers.make(true, 0);
        t.addProperty("screen", screen);
        return t;
    }

    /** The talent as the room lists show him. */
    static RoomInfo room(JsonObject talent) {
        // Asks the app's service for the talent by id, blocks for the first emission and takes the
        // first record of its result.
        return Accounts.service().queryTalent(id(talent)).toBlocking().first().getRecord().get(0);
    }

    /** The intent a list screen starts when the talent's room is tapped (Room.enter, as the home, search and followed lists do). */
    static Intent entered(JsonObject talent) {
        // A bare, set-up Activity gives Room.enter a context whose started intents the shadow
        // records.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Room.enter(list, room(talent));
        // Room.enter starts the room screen from this activity, so the next started intent is the
        // one built for the talent, or null if none was started.
        return shadowOf(list).getNextStartedActivity();
    }

    /** A new user with coins, signed in as SignUpActivity leaves the app. */
    static UserInfo signedIn(int money) {
        UserInfo user = Accounts.signedIn();
        // The stub server's record and the local UserInfo both get the coin count before the user
        // is saved to preferences, so the app and the server agree on the balance.
        Store.get().user(user.getId()).addProperty("money", money);
        user.setMoney(money);
        SPUtil.saveUserLoginInfo(Accounts.app(), user);
        return user;
    }

    static int id(JsonObject user) {
        // A talent's id is also his room number, as live shows when it passes it as the room.
        return user.get("id").getAsInt();
    }

    /** The talent goes live on the room socket, as the broadcast screens do. */
    static Peer live(JsonObject talent) {
        // The talent joins his own room, whose number is his id.
        Peer t = new Peer(id(talent), talent);
        t.client.startBroadcast("1");
        return t;
    }

    /** The window system shows the room's video surface. */
    static void showSurface(PlaySurface surface) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that registers or removes callbacks while
        // it runs does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Reports a size equal to the view's current width and height, as a window does after
        // creating a surface.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
    }

    /** Taps a button of the dialog showing now. */
    static void answer(int button) {
        // Clicks the button with that id, such as DialogInterface.BUTTON_POSITIVE, then idles the
        // main looper so work the click posted runs before the test checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The first gift grid of a gift panel's pages. */
    static GridView grid(View v) {
        // Depth-first search: v itself if it is a grid, otherwise the first grid among its
        // children in order, or null.
        if (v instanceof GridView) return (GridView) v;
        // The loop condition also checks that v is a ViewGroup, so a leaf that is not a grid
        // yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    static boolean shown(Activity a, int id) {
        // Only the view's own flag is checked, so a visible child of a hidden parent still counts
        // as shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The rows of a list as the user reads them: the texts of each row's visible views. */
    static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<String>();
        // Each row is built fresh from the adapter with no view to recycle, so rows scrolled off
        // screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<String>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position without any layout, so every item is
            // read whether it is on screen or not.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    static String texts(View v) {
        // A hidden view hides its whole subtree; each visible TextView adds its text plus one
        // space, so a row showing "Ann" and "Lv 3" reads "Ann Lv 3 ".
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView counts as a leaf, and its subclasses, such as Button, are read the same way.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    static String nickname(JsonObject user) {
        return user.get("nickname").getAsString();
    }

    /** Mutes (1) or boots (2) a user, as the rooms' menus do. */
    static void forbid(Peer by, int type, int target) {
        by.client.forbiddenUser(type, target, new RespReceiver<ForbiddenResp>() {
            // Both callbacks are empty: the request is sent and not awaited, so tests see its
            // effect through other peers or the screen.
            @Override
            public void receive(ForbiddenResp msg) {
            }

            @Override
            public void fail() {
            }
        });
    }

    /** The message of the dialog showing now, or null. */
    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null both when no dialog has been shown and when the latest one has been dismissed.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }
}
