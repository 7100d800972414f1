package com.synolia.stub.room;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolia.stub.Store;

/**
 * The room socket of the stub server, ws://127.0.0.1:13999/websocket: JSON text frames in the app's
 * message format (net.priralix.socket.message), each room keyed by its talent's id. Users, money,
 * gifts, talents' URLs and live state are the REST stub's (Store).
 */
public class RoomSocketServer extends WebSocketServer {
    private static final String OK = "000000";
    private static boolean started;

    private final Store store = Store.get();
    private final CountDownLatch ready = new CountDownLatch(1);
    private final Map<Integer, Set<WebSocket>> rooms = new HashMap<Integer, Set<WebSocket>>();
    private final Map<Integer, LinkedList<JsonObject>> gifts = new HashMap<Integer, LinkedList<JsonObject>>();
    private final Set<String> muted = new HashSet<String>();
    private final Set<String> booted = new HashSet<String>();
    private int guests;

    /** The user of a connection: a negative id for a visitor, whose info is null. */
    private static class Member {
        int id;
        int room;
        JsonObject info;
    }

    private RoomSocketServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the room socket once per JVM and waits until it listens (or finds the port taken). */
    public static synchronized void startOnce() {
        if (started || System.getProperty("stub.room.started") != null) {
            return;
        }
        started = true;
        System.setProperty("stub.room.started", "true");
        final RoomSocketServer server = new RoomSocketServer(13999);
        server.start();
        try {
            server.ready.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.broadcast(frame("close", "m", 0, 0).toString());
            }
        });
    }

    @Override
    public void onStart() {
        ready.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            System.err.println("Room socket not started (" + ex + "); assuming an outside stub server.");
            ready.countDown();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/websocket")) {
            conn.close();
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Member me = conn.getAttachment();
        if (me != null && room(me.room).remove(conn)) {
            publish(me.room);
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject m = new JsonParser().parse(text).getAsJsonObject();
        String type = m.get("msgType").getAsString();
        Member me = conn.getAttachment();
        if ("auth".equals(type)) {
            auth(conn, m);
        } else if (me == null || "heartbeat".equals(type)) {
            return;
        } else if ("text".equals(type)) {
            text(conn, me, m);
        } else if ("gift".equals(type)) {
            gift(me, m);
        } else if ("queryUser".equals(type)) {
            JsonObject resp = answer(m, OK, null);
            resp.add("result", page(users(me.room), m));
            conn.send(resp.toString());
        } else if ("queryGift".equals(type)) {
            JsonObject resp = answer(m, OK, null);
            resp.add("result", page(giftsOf(me.room), m));
            conn.send(resp.toString());
        } else if ("forbidden".equals(type)) {
            forbid(conn, me, m);
        } else if ("fetchLiveUrl".equals(type)) {
            JsonObject talent = store.talent(me.id);
            String url = talent == null ? null : talent.get("pushUrl").getAsString();
            JsonObject resp = answer(m, url == null ? "300001" : OK, url == null ? "You are not a talent." : null);
            resp.addProperty("result", url);
            conn.send(resp.toString());
        } else if ("broadcast".equals(type)) {
            boolean mine = me.id == me.room && store.talent(me.id) != null;
            conn.send(answer(m, mine ? OK : "300002", mine ? null : "This is not your room.").toString());
            if (mine) {
                show(me.room, m.get("type").getAsInt() == 1);
            }
        } else if ("internal".equals(type) && me.id == me.room) {
            if (store.talent(me.id) != null) {
                show(me.room, m.get("type").getAsInt() == 7);
                return;
            }
            JsonObject tip = frame("internal", "u", me.room, me.id); // a user with no room: refused, as a tip
            tip.addProperty("type", 10);
            tip.addProperty("record", "300002");
            tip.addProperty("content", "This is not your room.");
            conn.send(tip.toString());
        }
    }

    /** Enters the user into room toUser: a visitor (fromUser 0) gets a guest id, a user needs its session's auth code. */
    private void auth(WebSocket conn, JsonObject m) {
        Member me = new Member();
        me.id = m.get("fromUser").getAsInt();
        me.room = m.get("toUser").getAsInt();
        String key = m.has("randomKey") ? m.get("randomKey").getAsString() : null;
        JsonObject resp;
        if (me.id != 0 && !store.checkAuth(me.id, key)) {
            resp = answer(m, "900000", "Your session has expired, please sign in again.");
        } else if (booted.contains(me.room + ":" + me.id)) {
            resp = answer(m, "300003", "You have been booted out of this room.");
        } else {
            if (me.id == 0) {
                me.id = -(++guests);
            } else {
                me.info = info(me.id);
                store.watched(me.id, me.room);
            }
            resp = answer(m, OK, null);
            resp.addProperty("result", String.valueOf(me.id));
        }
        conn.send(resp.toString());
        if (!OK.equals(resp.get("code").getAsString())) {
            return;
        }
        conn.setAttachment(me);
        room(me.room).add(conn);
        if (me.info != null) {
            toRoom(me.room, shown(frame("enter", "m", me.id, me.room), me, null));
        }
        if (live(me.room) && me.id != me.room) {
            conn.send(showFrame(me.room, true).toString());
        }
        publish(me.room);
    }

    /** A muted user's text comes back as a tip; "u" goes to its target and its sender, "m" to the room. */
    private void text(WebSocket conn, Member me, JsonObject m) {
        if (me.info == null) {
            return;
        }
        if (muted.contains(me.room + ":" + me.id)) {
            JsonObject tip = frame("internal", "u", me.room, me.id);
            tip.addProperty("type", 1);
            tip.addProperty("content", "You have been muted.");
            conn.send(tip.toString());
            return;
        }
        int to = m.get("toUser").getAsInt();
        shown(m, me, info(to));
        if ("u".equals(m.get("mode").getAsString())) {
            for (WebSocket c : room(me.room)) {
                Member other = c.getAttachment();
                if (c == conn || other.id == to) {
                    c.send(m.toString());
                }
            }
        } else {
            toRoom(me.room, m);
        }
    }

    /** The sender pays num times the gift's price; a gift it can't pay is dropped. */
    private void gift(Member me, JsonObject m) {
        int to = m.get("toUser").getAsInt();
        JsonObject gift = store.gift(m.get("code").getAsInt());
        if (me.info == null || !store.giveGift(me.id, to, m.get("code").getAsInt(), m.get("num").getAsInt())) {
            return;
        }
        shown(m, me, info(to));
        m.add("name", gift.get("name"));
        m.add("imgUrl", gift.get("img"));
        giftsOf(me.room).addFirst(m);
        toRoom(me.room, m);
    }

    /** Mutes (1) or boots (2) toUser, answers, and tells the room with Internal 1 or 2. */
    private void forbid(WebSocket conn, Member me, JsonObject m) {
        int type = m.get("operType").getAsInt();
        int target = m.get("toUser").getAsInt();
        String desc = me.info == null ? "Please sign in first." : target == me.room ? "The talent can't be muted or booted."
                : target == me.id ? "You can't mute or boot yourself." : null;
        conn.send(answer(m, desc == null ? OK : "300004", desc).toString());
        if (desc != null) {
            return;
        }
        (type == 2 ? booted : muted).add(me.room + ":" + target);
        JsonObject notice = shown(frame("internal", "m", me.id, target), me, info(target));
        notice.addProperty("type", type);
        if (type == 1) {
            notice.addProperty("content", "You have been muted.");
        }
        toRoom(me.room, notice);
    }

    /** The show of a room starts or stops: its viewers get Internal 7 with the stream URL, or 8. */
    private void show(int room, boolean start) {
        if (live(room) != start) {
            store.setLive(room, start);
            for (WebSocket c : room(room)) {
                if (((Member) c.getAttachment()).id != room) {
                    c.send(showFrame(room, start).toString());
                }
            }
        }
    }

    private boolean live(int room) {
        JsonObject talent = store.talent(room);
        return talent != null && talent.get("time").getAsLong() != 0;
    }

    private JsonObject showFrame(int room, boolean start) {
        JsonObject internal = frame("internal", "m", room, room);
        internal.addProperty("type", start ? 7 : 8);
        if (start) {
            internal.addProperty("record", store.talent(room).get("streamUrl").getAsString());
        }
        return internal;
    }

    /** Tells the room who is in it (UserPublish, the users a page of 20) and which of them are the talent's fans (FansPublish). */
    private void publish(int room) {
        JsonArray users = users(room);
        JsonArray fans = new JsonArray();
        JsonArray managers = new JsonArray();
        for (JsonElement u : users) {
            int id = u.getAsJsonObject().get("id").getAsInt();
            if (id == room) {
                managers.add(u);
            } else if (store.follows(id, room)) {
                fans.add(u);
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("totalCount", room(room).size());
        list.addProperty("visitorCount", room(room).size() - users.size());
        JsonArray first = new JsonArray(); // the first 20; the app asks for more with queryUser
        for (int i = 0; i < Math.min(20, users.size()); i++) {
            first.add(users.get(i));
        }
        list.add("users", first);
        list.add("managers", managers);
        JsonObject pub = frame("userPub", "m", room, room);
        pub.add("content", list);
        toRoom(room, pub);
        JsonObject fansList = new JsonObject();
        fansList.addProperty("totalCount", fans.size());
        fansList.add("users", fans);
        JsonObject fansPub = frame("fansPub", "m", room, room);
        fansPub.add("content", fansList);
        toRoom(room, fansPub);
        if (store.talent(room) != null) {
            store.setCount(room, room(room).size());
        }
    }

    /** A user as others see them, or null for a visitor. */
    private JsonObject info(int id) {
        return store.user(id) == null ? null : store.view(id);
    }

    /** The signed-in users of a room, in the order they came. */
    private JsonArray users(int room) {
        JsonArray users = new JsonArray();
        for (WebSocket c : room(room)) {
            Member other = c.getAttachment();
            if (other.info != null) {
                users.add(other.info);
            }
        }
        return users;
    }

    private Set<WebSocket> room(int room) {
        if (!rooms.containsKey(room)) {
            rooms.put(room, new LinkedHashSet<WebSocket>());
        }
        return rooms.get(room);
    }

    private LinkedList<JsonObject> giftsOf(int room) {
        if (!gifts.containsKey(room)) {
            gifts.put(room, new LinkedList<JsonObject>());
        }
        return gifts.get(room);
    }

    private void toRoom(int room, JsonObject msg) {
        String text = msg.toString();
        for (WebSocket c : room(room)) {
            c.send(text);
        }
    }

    /** offset items of a list from the command's start. */
    private static JsonArray page(Iterable<? extends JsonElement> all, JsonObject m) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : all) {
            list.add(e);
        }
        int start = Math.min(m.get("start").getAsInt(), list.size());
        JsonArray page = new JsonArray();
        for (JsonElement e : list.subList(start, Math.min(list.size(), start + m.get("offset").getAsInt()))) {
            page.add(e);
        }
        return page;
    }

    /** Adds the names, picture and level that the screens show for a message's sender and receiver. */
    private static JsonObject shown(JsonObject msg, Member from, JsonObject to) {
        msg.add("sender", from.info.get("nickname"));
        msg.add("senderImg", from.info.get("headimg"));
        msg.add("senderLevel", from.info.get("level"));
        if (to != null) {
            msg.add("receiver", to.get("nickname"));
        }
        return msg;
    }

    private static JsonObject answer(JsonObject cmd, String code, String desc) {
        String type = cmd.get("msgType").getAsString() + "Resp";
        JsonObject resp = frame(type, "u", cmd.get("toUser").getAsInt(), cmd.get("fromUser").getAsInt());
        resp.add("sequence", cmd.get("sequence"));
        resp.addProperty("code", code);
        resp.addProperty("desc", desc);
        return resp;
    }

    private static JsonObject frame(String type, String mode, int from, int to) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", type);
        msg.addProperty("mode", mode);
        msg.addProperty("fromUser", from);
        msg.addProperty("toUser", to);
        return msg;
    }
}
