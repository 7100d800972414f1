// Stand-in for the app's server: its data, held in memory and seeded from stubs/server/data.json.
package com.synolia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The server's data. Every method locks the store; returned records are the live ones (read them, change them here). */
public final class Store {

    private static Store instance;

    /** The data file's tables: "users", "gifts", "vips", ... as in data.json. */
    final JsonObject db;
    /** JSESSIONID -> signed-in user id (0 = none). */
    final Map<String, Integer> sessions = new HashMap<>();
    /** session id handed out at a sign-in -> its user, what the `app` cookie `<userId>_<sessionId>` is checked against. */
    final Map<String, Integer> signIns = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    private Store(JsonObject db) {
        this.db = db;
        for (String table : new String[]{"mails", "installations"}) db.add(table, new JsonArray());
        for (String table : new String[]{"follows", "given"})
            for (JsonElement e : table(table)) e.getAsJsonObject().addProperty("at", System.currentTimeMillis());
    }

    public static synchronized Store get() {
        if (instance == null) {
            try {
                String file = System.getProperty("stub.data", "stubs/server/data.json");
                instance = new Store((JsonObject) new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException("stub server data file not found (run from the project root)", e);
            }
        }
        return instance;
    }

    JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    JsonObject find(String table, String key, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    int nextId(String table) {
        int max = 0;
        for (JsonElement e : table(table)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    // ---- users ----

    /** The user record: id, nickname, headimg, level, money, status (1 = talent), authCode, ... ; null if none. */
    public synchronized JsonObject user(int id) {
        return find("users", "id", id);
    }

    /** The payment provider's notice of a paid top-up, which reaches this server and not the app: credits the user. */
    public synchronized void topUp(int userId, int credits) {
        user(userId).addProperty("money", user(userId).get("money").getAsInt() + credits);
    }

    /** The UserInfo/RoomInfo JSON of a user as others see it (no account, password, sign-in code or stream URLs; no
     *  label either: a room list's headings are the app's, the talent's labelid is for this server's own filtering). */
    public synchronized JsonObject view(int id) {
        JsonObject u = (JsonObject) new JsonParser().parse(user(id).toString());
        for (String secret : new String[]{"account", "password", "sns", "authCode", "pushUrl", "streamUrl", "labelid"}) u.remove(secret);
        u.addProperty("fans", count("follows", "talent", id));
        u.addProperty("concern", count("follows", "user", id));
        return u;
    }

    /** Adds a user who signs in with this account and password (what um/appregister does); null if the account is taken. */
    public synchronized JsonObject register(String account, String password, String email) {
        if (find("users", "account", account) != null) return null;
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users"));
        u.addProperty("account", account);
        u.addProperty("password", password);
        u.addProperty("email", email);
        u.addProperty("nickname", account);
        u.addProperty("headimg", "");
        u.addProperty("level", 1);
        u.addProperty("money", 0);
        u.addProperty("status", 0);
        table("users").add(u);
        return u;
    }

    /** True if this user id signed in and got this authCode (UserInfo.authCode, the socket Auth's randomKey). */
    public synchronized boolean checkAuth(int userId, String authCode) {
        JsonObject u = user(userId);
        return u != null && authCode != null && u.has("authCode") && authCode.equals(u.get("authCode").getAsString());
    }

    /** The signed-in user of a Cookie header as HttpApi sends it ("JSESSIONID=..;app=<userId>_<sessionId>"), or 0. */
    public synchronized int sessionUser(String cookieHeader) {
        String sid = cookie(cookieHeader, "JSESSIONID");
        Integer user = sid == null ? null : sessions.get(sid);
        if (user != null && user != 0) return user;
        String app = cookie(cookieHeader, "app");
        int cut = app == null ? -1 : app.indexOf('_');
        if (cut > 0) {
            Integer known = signIns.get(app.substring(cut + 1));
            if (known != null && app.substring(0, cut).equals(String.valueOf(known))) {
                if (sid != null && sessions.containsKey(sid)) sessions.put(sid, known);
                return known;
            }
        }
        return 0;
    }

    static String cookie(String header, String name) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) return kv[1];
        }
        return null;
    }

    /** Signs the user in on a new session; returns its id (sent as JSESSIONID) and gives the user a new authCode. */
    synchronized String signIn(int userId) {
        String sid = newSession();
        sessions.put(sid, userId);
        signIns.put(sid, userId);
        user(userId).addProperty("authCode", UUID.randomUUID().toString().replace("-", ""));
        return sid;
    }

    synchronized String newSession() {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, 0);
        return sid;
    }

    /** Sends num of a gift from a user to a talent: deducts price*num from the sender (false if he lacks it) and books it. */
    public synchronized boolean giveGift(int fromUserId, int talentId, int giftId, int num) {
        JsonObject u = user(fromUserId), g = gift(giftId);
        if (u == null || g == null || num <= 0) return false;
        int cost = g.get("price").getAsInt() * num;
        if (u.get("money").getAsInt() < cost) return false;
        u.addProperty("money", u.get("money").getAsInt() - cost);
        JsonObject given = new JsonObject();
        given.addProperty("user", fromUserId);
        given.addProperty("talent", talentId);
        given.addProperty("amount", cost);
        given.addProperty("at", System.currentTimeMillis());
        table("given").add(given);
        return true;
    }

    // ---- talents and their rooms ----

    /** The talent (a user with status 1) with room fields: roomimg, roomlevel, screen, labelid, streamUrl, pushUrl,
     *  time (live since, ms; 0 = not live), count (viewers); null if no such talent. */
    public synchronized JsonObject talent(int id) {
        JsonObject u = user(id);
        return u != null && u.has("status") && u.get("status").getAsInt() == 1 ? u : null;
    }

    public synchronized List<JsonObject> talents() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("status") && u.get("status").getAsInt() == 1) list.add(u);
        }
        return list;
    }

    /** Marks a talent's room live (time = now) or not (time = 0, no viewers). */
    public synchronized void setLive(int talentId, boolean live) {
        JsonObject t = talent(talentId);
        t.addProperty("time", live ? System.currentTimeMillis() : 0);
        if (!live) t.addProperty("count", 0);
    }

    /** Sets the number of viewers shown for a room. */
    public synchronized void setCount(int talentId, int count) {
        talent(talentId).addProperty("count", count);
    }

    /** Records that a signed-in user watched a talent's room (what um/queryconcern concernType 2 lists). */
    public synchronized void watched(int userId, int talentId) {
        JsonArray history = table("history");
        for (int i = history.size() - 1; i >= 0; i--) {
            JsonObject h = history.get(i).getAsJsonObject();
            if (h.get("user").getAsInt() == userId && h.get("talent").getAsInt() == talentId) history.remove(i);
        }
        JsonObject h = new JsonObject();
        h.addProperty("user", userId);
        h.addProperty("talent", talentId);
        history.add(h);
    }

    /** True if the user follows the talent (the room socket lists such users as the talent's fans). */
    public synchronized boolean follows(int userId, int talentId) {
        for (JsonElement e : table("follows"))
            if (e.getAsJsonObject().get("user").getAsInt() == userId && e.getAsJsonObject().get("talent").getAsInt() == talentId) return true;
        return false;
    }

    // ---- for tests ----

    /** The live config record that common/queryconfigs answers (e.g. app_android, the newest app version). */
    public synchronized JsonObject config() {
        return db.getAsJsonObject("config");
    }

    /** The text of the captcha last shown to this session (JSESSIONID), or null. */
    public synchronized String captcha(String sessionId) {
        return captchas.get(sessionId);
    }

    /** The texts of the mails sent to an address (resetpassword's new password). */
    public synchronized List<String> mails(String to) {
        List<String> list = new ArrayList<>();
        for (JsonElement m : table("mails"))
            if (m.getAsJsonObject().get("to").getAsString().equals(to)) list.add(m.getAsJsonObject().get("text").getAsString());
        return list;
    }

    // ---- gifts ----

    /** A gift: id, name, img, price; null if none. */
    public synchronized JsonObject gift(int id) {
        for (JsonElement label : table("gifts"))
            for (JsonElement g : label.getAsJsonObject().getAsJsonArray("gift"))
                if (g.getAsJsonObject().get("id").getAsInt() == id) return g.getAsJsonObject();
        return null;
    }

    int count(String table, String key, int value) {
        int n = 0;
        for (JsonElement e : table(table)) if (e.getAsJsonObject().get(key).getAsInt() == value) n++;
        return n;
    }
}
