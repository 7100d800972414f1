// Stand-in for the app's server: the REST calls of HttpService, the files under the bucket and Parse, answered from the Store.
package com.synolia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Api {

    static final String OK = "000000", FAIL = "100000", NO_SESSION = "900000";
    private static final long DAY = 24 * 3600 * 1000L;

    private final Store store;
    private final Random random = new Random();
    private Map<String, String> p;
    private int me;
    private String sid, setSid;

    Api(Store store) {
        this.store = store;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (store) {
                serve(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            StubServer.send(ex, 500, "application/json", fail(e.toString()).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/parse/")) {
            parse(ex, path, body);
            return;
        }
        if (path.startsWith("/files/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] file = store.files.get(name);
            // A name not stored still gets status 200, with a page titled by the name, a small
            // package or a square of the name's colour, while a file bucket would answer that the
            // object is missing.
            if (file == null && name.endsWith(".html")) {
                String title = name.substring(0, name.length() - 5);
                String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
                StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (file == null) file = name.endsWith(".apk") ? apk() : png(new int[0], 0, colour(name), 8);
            StubServer.send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", file);
            return;
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        sid = Store.cookie(cookies, "JSESSIONID");
        setSid = null;
        if (sid == null || !store.sessions.containsKey(sid)) sid = setSid = store.newSession();
        me = store.sessionUser(cookies);
        if (me != 0) store.sessions.put(sid, me);
        p = StubServer.query(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            p.putAll(StubServer.query(new String(body, StandardCharsets.UTF_8)));
        if (path.equals("/verifycode")) {
            String text = String.format("%04d", random.nextInt(10000));
            store.captchas.put(sid, text);
            int[] digits = new int[4];
            for (int i = 0; i < 4; i++) digits[i] = text.charAt(i) - '0';
            cookieHeader(ex);
            StubServer.send(ex, 200, "image/png", png(digits, 0x202020, 0xffffff, 6));
            return;
        }
        JsonObject answer = path.equals("/common/uploadfile") ? upload(type, body) : call(path.substring(1));
        cookieHeader(ex);
        StubServer.send(ex, answer == null ? 404 : 200, "application/json;charset=UTF-8",
                (answer == null ? fail("no such path: " + path) : answer).toString().getBytes(StandardCharsets.UTF_8));
    }

    private void cookieHeader(HttpExchange ex) {
        if (setSid != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + setSid + "; Path=/");
    }

    /** The answer to one REST call, null for an unknown path. */
    private JsonObject call(String path) {
        switch (path) {
            // ---- sign-in and account ----
            case "um/applogin": {
                JsonObject u = store.find("users", "account", p.get("account"));
                if (u == null || !u.get("password").getAsString().equals(p.get("password")))
                    return fail("Wrong account or password!");
                return signIn(u);
            }
            case "um/appregister": {
                if (blank("account") || blank("password") || blank("email")) return fail("One or more field empty!");
                JsonObject u = store.register(p.get("account"), p.get("password"), p.get("email"));
                return u == null ? fail("This account already exists!") : signIn(u);
            }
            case "sns/applogin": {
                if (blank("token")) return fail("Sign in failed!");
                String sns = p.get("type") + ":" + p.get("token");
                JsonObject u = store.find("users", "sns", sns);
                if (u == null) {
                    String name = p.get("token").substring(p.get("token").indexOf('_') + 1);
                    u = store.register(sns, UUID.randomUUID().toString(), name.contains("@") ? name : "");
                    u.addProperty("sns", sns);
                    u.addProperty("nickname", name.contains("@") ? name.substring(0, name.indexOf('@')) : name);
                }
                return signIn(u);
            }
            case "um/checklogin":
                return me == 0 ? noSession() : ok(login(me));
            case "resetpassword": {
                String captcha = store.captchas.remove(sid);
                if (captcha == null || !captcha.equals(p.get("validateCode"))) return fail("Wrong verification code!");
                JsonObject u = store.find("users", "email", p.get("email"));
                if (u == null) return fail("No account with this email!");
                String password = Integer.toString(100000 + random.nextInt(900000));
                u.addProperty("password", password);
                JsonObject mail = new JsonObject();
                mail.addProperty("to", p.get("email"));
                mail.addProperty("text", "Your new password for " + u.get("account").getAsString() + " is " + password);
                store.table("mails").add(mail);
                return ok(null);
            }
            case "um/appeditpwd": {
                if (me == 0) return noSession();
                JsonObject u = store.user(me);
                if (!u.get("password").getAsString().equals(p.get("oldPwd"))) return fail("Old password is wrong!");
                if (blank("newPwd")) return fail("One or more field empty!");
                u.addProperty("password", p.get("newPwd"));
                return ok(null);
            }
            case "um/edituserinfo": {
                if (me == 0) return noSession();
                JsonObject u = store.user(me);
                for (String key : new String[]{"email", "nickname"}) if (p.containsKey(key)) u.addProperty(key, p.get(key));
                if (p.containsKey("sex")) u.addProperty("sex", num("sex"));
                if (p.containsKey("area")) {
                    JsonObject city = null;
                    for (JsonElement g : store.table("areas"))
                        for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child"))
                            if (c.getAsJsonObject().get("id").getAsString().equals(p.get("area"))) city = c.getAsJsonObject();
                    if (city == null) return fail("Unknown area!");
                    u.addProperty("area", city.get("id").getAsInt());
                    u.addProperty("areaName", city.get("name").getAsString());
                }
                if (p.containsKey("birthday")) {
                    try {
                        u.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(p.get("birthday")).getTime());
                    } catch (ParseException e) {
                        return fail("Bad birthday!");
                    }
                }
                return ok(null);
            }
            case "um/editimage":
                if (me == 0) return noSession();
                if (!store.files.containsKey(p.get("fileName"))) return fail("No such file!");
                store.user(me).addProperty("headimg", p.get("fileName"));
                return ok(null);
            case "um/queryuser": {
                JsonArray list = new JsonArray();
                if (store.user(num("id")) != null) list.add(num("id") == me ? self(me) : store.view(num("id")));
                return query(list, list.size());
            }
            case "um/feedback":
            case "um/addmobile":
            case "talent/subscribe": {
                if (me == 0 && !path.equals("um/feedback")) return noSession();
                JsonObject row = new JsonObject();
                row.addProperty("userId", me);
                row.addProperty("createtime", System.currentTimeMillis());
                for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().matches("role|portalType|r")) row.addProperty(e.getKey(), e.getValue());
                if (path.equals("um/addmobile") && p.containsKey("cellphone")) store.user(me).addProperty("cellphone", p.get("cellphone"));
                store.table(path.equals("um/feedback") ? "feedbacks" : path.equals("um/addmobile") ? "mobiles" : "talentRequests").add(row);
                return ok(null);
            }
            case "talent/querytalent": {
                return page(where(rows("talentRequests"), "userId", "id"));
            }
            // ---- common ----
            case "common/queryconfigs":
                return ok(store.config());
            case "common/querylevel":
                return page(rows("levels"));
            case "common/queryarea":
                return page(rows("areas"));
            case "common/advertise": {
                return page(where(rows("ads"), "adtype", "adtype"));
            }
            case "common/queryshow": {
                List<JsonObject> rows = new ArrayList<>();
                try {
                    long day = new SimpleDateFormat("yyyy-MM-dd").parse(p.get("time")).getTime();
                    long today = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())).getTime();
                    for (JsonObject s : rows("shows")) {
                        if (today + s.get("day").getAsInt() * DAY != day) continue;
                        JsonObject show = copy(s);
                        show.addProperty("startdate", day);
                        show.addProperty("status", store.talent(s.get("roomid").getAsInt()).get("time").getAsLong() != 0 ? 1 : 2);
                        rows.add(show);
                    }
                } catch (ParseException | NullPointerException e) {
                    return fail("Bad day!");
                }
                return page(rows);
            }
            case "common/queryvip": {
                return page(where(rows("vips"), "status", "vipStatus"));
            }
            case "common/querycar":
                return page(rows("cars"));
            case "common/querydiscount": {
                JsonObject d = new JsonObject();
                JsonElement prices = store.db.getAsJsonObject("discounts").get(p.get("goodsType"));
                if (prices == null) return fail("No such goods type!");
                d.add("priceInfo", prices);
                return ok(d);
            }
            case "um/gifts":
                return page(rows("gifts"));
            // ---- rooms, rankings, search ----
            case "um/onlineinfo":
                return ok(store.talent(num("id")) == null ? null : store.view(num("id")));
            case "home/recommend": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement id : store.table("recommends")) {
                    JsonObject r = new JsonObject();
                    r.add("roomCoverInfo", store.view(id.getAsInt()));
                    rows.add(r);
                }
                return page(rows);
            }
            case "home/labelrank": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject label : rows("labels")) rows.add(rank(label, talents(label.get("labelId").getAsInt()), 0, 4));
                return page(rows);
            }
            case "rank/label": {
                JsonObject label = store.find("labels", "labelId", num("labelId"));
                return label == null ? fail("No such label!") : query(rank(label, talents(num("labelId")), num("start"), num("offset")), 0);
            }
            case "rank/popular":
                return query(rank(null, talents(null), num("start"), num("offset")), 0);
            case "rank/pop":
                return query(rank(null, board("follows", "talent"), num("start"), num("offset")), 0);
            case "rank/star":
                return query(rank(null, board("given", "talent"), num("start"), num("offset")), 0);
            case "rank/rich":
                return query(rank(null, board("given", "user"), num("start"), num("offset")), 0);
            case "um/search": {
                List<JsonObject> rows = new ArrayList<>();
                String key = p.getOrDefault("keyword", "").toLowerCase();
                for (JsonElement e : store.table("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if ((num("mode") != 2 || store.talent(u.get("id").getAsInt()) != null) && !key.isEmpty()
                            && (u.get("nickname").getAsString().toLowerCase().contains(key) || u.get("id").getAsString().equals(key)))
                        rows.add(store.view(u.get("id").getAsInt()));
                }
                return page(rows);
            }
            // ---- follows and history ----
            case "um/addconcern":
            case "um/delconcern": {
                if (me == 0) return noSession();
                if (store.talent(num("roomId")) == null) return fail("No such talent!");
                JsonArray follows = store.table("follows");
                int at = -1;
                for (int i = 0; i < follows.size(); i++) {
                    JsonObject f = follows.get(i).getAsJsonObject();
                    if (f.get("user").getAsInt() == me && f.get("talent").getAsInt() == num("roomId")) at = i;
                }
                if (path.equals("um/addconcern")) {
                    if (at >= 0) return fail("Already followed!");
                    JsonObject f = new JsonObject();
                    f.addProperty("user", me);
                    f.addProperty("talent", num("roomId"));
                    f.addProperty("at", System.currentTimeMillis());
                    follows.add(f);
                } else {
                    if (at < 0) return fail("Not followed!");
                    follows.remove(at);
                }
                return ok(store.view(num("roomId")).get("fans"));
            }
            case "um/queryconcern": {
                List<JsonObject> rows = where(where(rows(num("concernType") == 2 ? "history" : "follows"), "talent", "roomId"), "user", "userId");
                JsonObject info = new JsonObject();
                JsonArray users = new JsonArray(), followed = new JsonArray();
                for (JsonObject r : rows) {
                    users.add(store.view(r.get(p.containsKey("roomId") ? "user" : "talent").getAsInt()));
                    followed.add(r.get("talent"));
                }
                reverse(users);
                info.add("users", slice(users, num("start"), num("offset")));
                info.add("followed", followed);
                return query(num("queryType") == 1 ? null : info, rows.size());
            }
            // ---- tasks ----
            case "um/querymission": {
                if (me == 0) return noSession();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject t : rows("tasks")) {
                    JsonObject task = copy(t);
                    task.remove("done");
                    task.addProperty("status", done(t) ? 1 : 0);
                    task.addProperty("receive", rewarded(t.get("id").getAsInt()));
                    rows.add(task);
                }
                return page(rows);
            }
            case "um/missionreward": {
                if (me == 0) return noSession();
                JsonObject t = store.find("tasks", "id", num("userMissionId"));
                if (t == null || !done(t)) return fail("Task not finished!");
                if (rewarded(t.get("id").getAsInt())) return fail("Reward already received!");
                JsonObject r = new JsonObject();
                r.addProperty("user", me);
                r.addProperty("task", t.get("id").getAsInt());
                store.table("rewarded").add(r);
                JsonObject u = store.user(me);
                u.addProperty("money", u.get("money").getAsInt() + Integer.parseInt(t.get("reward").getAsString()));
                return ok(null);
            }
            // ---- store ----
            case "um/ordervip":
            case "um/ordercar":
                return order(path.equals("um/ordervip") ? "VIP" : "CAR", num(path.equals("um/ordervip") ? "vipId" : "carId"));
            case "um/querypersonal": {
                int user = p.containsKey("userId") ? num("userId") : me;
                if (user == 0) return noSession();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : rows("orders")) {
                    if (o.get("userId").getAsInt() != user || !o.get("goodsType").getAsString().equals(p.get("goodsType"))) continue;
                    JsonObject row = copy(o);
                    JsonObject goods = copy(store.find(o.get("goodsType").getAsString().equals("VIP") ? "vips" : "cars", "id", o.get("goodsId").getAsInt()));
                    goods.addProperty("validityDay", o.get("unit").getAsString().equals("-1") ? -1 : Integer.parseInt(o.get("unit").getAsString()) * 30);
                    row.add("goods", goods);
                    rows.add(row);
                }
                return page(rows);
            }
            // ---- moments, comments, albums ----
            case "um/querydynamic": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : where(rows("moments"), "userid", "userId")) {
                    JsonObject moment = copy(m);
                    moment.addProperty("replynum", store.count("replies", "dynamicid", m.get("id").getAsInt()));
                    rows.add(0, moment);
                }
                return page(rows);
            }
            case "um/querydynamicreply": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject r : where(rows("replies"), "dynamicid", "dynamicid")) {
                    JsonObject c = new JsonObject(), u = store.view(r.get("userid").getAsInt());
                    c.add("headimg", u.get("headimg"));
                    c.add("nickname", u.get("nickname"));
                    c.add("reply", r);
                    rows.add(c);
                }
                return page(rows);
            }
            case "um/adddynamicreply": {
                if (me == 0) return noSession();
                if (store.find("moments", "id", num("dynamicid")) == null) return fail("No such moment!");
                if (blank("content")) return fail("Comment is empty!");
                JsonObject r = new JsonObject();
                r.addProperty("id", store.nextId("replies"));
                r.addProperty("dynamicid", num("dynamicid"));
                r.addProperty("userid", me);
                r.addProperty("detail", p.get("content"));
                r.addProperty("createtime", System.currentTimeMillis());
                store.table("replies").add(r);
                return ok(null);
            }
            case "um/queryalbum": {
                if (!p.containsKey("userId")) p.put("userId", "" + me);
                return page(where(rows("albums"), "userid", "userId"));
            }
            case "um/addalbum": {
                if (me == 0) return noSession();
                if (!store.files.containsKey(p.get("resource"))) return fail("No such file!");
                JsonObject a = new JsonObject();
                a.addProperty("id", store.nextId("albums"));
                a.addProperty("userid", me);
                a.addProperty("resource", p.get("resource"));
                a.addProperty("createtime", System.currentTimeMillis());
                store.table("albums").add(a);
                return ok(null);
            }
            case "um/delalbum": {
                if (me == 0) return noSession();
                JsonObject a = store.find("albums", "id", num("albumId"));
                if (a == null || a.get("userid").getAsInt() != me) return fail("No such photo!");
                store.table("albums").remove(a);
                return ok(null);
            }
            // ---- agencies ----
            case "agency/queryagency": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject a : where(where(rows("agencies"), "id", "id"), "status", "status")) {
                    JsonObject agency = copy(a);
                    int hosts = 0, users = 0;
                    for (JsonObject m : members(a.get("id").getAsInt())) {
                        if (store.talent(m.get("user").getAsInt()) != null) hosts++;
                        else users++;
                    }
                    agency.addProperty("hosts", hosts);
                    agency.addProperty("users", users);
                    rows.add(agency);
                }
                return page(rows);
            }
            case "agency/queryagencymem": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : where(where(where(where(rows("members"), "user", "id"), "familyStatus", "status"), "memberType", "memberType"), "family", "family")) {
                    JsonObject member = copy(m);
                    member.add("user", store.view(m.get("user").getAsInt()));
                    rows.add(member);
                }
                return page(rows);
            }
            case "agency/queryagencytalent": {
                if (store.find("agencies", "id", num("agencyId")) == null) return fail("No such agency!");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : members(num("agencyId")))
                    if (store.talent(m.get("user").getAsInt()) != null) rows.add(store.view(m.get("user").getAsInt()));
                return page(rows);
            }
            case "agency/addagencymem": {
                if (me == 0) return noSession();
                JsonObject agency = store.find("agencies", "id", num("family"));
                if (agency == null) return fail("No such agency!");
                if (store.find("members", "user", me) != null) return fail("You are already in an agency!");
                JsonObject m = new JsonObject();
                m.addProperty("family", num("family"));
                m.addProperty("user", me);
                m.addProperty("memberType", store.talent(me) != null ? 2 : 3);
                m.addProperty("familyStatus", 0);
                store.table("members").add(m);
                return ok(new JsonPrimitive(agency.get("name").getAsString()));
            }
            case "agency/quitagency": {
                if (me == 0) return noSession();
                JsonObject m = null;
                for (JsonObject r : rows("members")) if (r.get("user").getAsInt() == me && r.get("family").getAsInt() == num("family")) m = r;
                if (m == null) return fail("You are not in this agency!");
                if (m.get("memberType").getAsInt() == 1) return fail("The director cannot quit!");
                store.table("members").remove(m);
                return ok(null);
            }
            default:
                return null;
        }
    }

    // ---- sign-in ----

    private JsonObject signIn(JsonObject u) {
        sid = setSid = store.signIn(u.get("id").getAsInt());
        me = u.get("id").getAsInt();
        return ok(login(me));
    }

    private JsonObject login(int id) {
        JsonObject r = new JsonObject();
        r.add("userInfo", self(id));
        return r;
    }

    private JsonObject self(int id) {
        JsonObject u = store.view(id);
        u.add("authCode", store.user(id).get("authCode"));
        return u;
    }

    // ---- store ----

    private JsonObject order(String goodsType, int goodsId) {
        if (me == 0) return noSession();
        JsonObject goods = store.find(goodsType.equals("VIP") ? "vips" : "cars", "id", goodsId);
        JsonObject prices = store.db.getAsJsonObject("discounts").getAsJsonObject(goodsType);
        JsonArray terms = prices.has("" + goodsId) ? prices.getAsJsonArray("" + goodsId) : prices.getAsJsonArray("-1");
        JsonObject term = null;
        for (JsonElement t : terms) if (t.getAsJsonObject().get("unit").getAsString().equals(p.get("unit"))) term = t.getAsJsonObject();
        if (goods == null || term == null) return fail("No such goods!");
        int price = term.has("price") ? Integer.parseInt(term.get("price").getAsString())
                : (int) (goods.get("price").getAsInt() * Integer.parseInt(p.get("unit")) * Double.parseDouble(term.get("discount").getAsString()));
        JsonObject u = store.user(me);
        if (u.get("money").getAsInt() < price) return fail("Not enough coins, please recharge!");
        u.addProperty("money", u.get("money").getAsInt() - price);
        JsonObject o = new JsonObject();
        o.addProperty("id", store.nextId("orders"));
        o.addProperty("userId", me);
        o.addProperty("goodsType", goodsType);
        o.addProperty("goodsId", goodsId);
        o.addProperty("unit", p.get("unit"));
        o.addProperty("price", price);
        o.addProperty("createtime", System.currentTimeMillis());
        store.table("orders").add(o);
        return ok(null);
    }

    private boolean done(JsonObject task) {
        String done = task.get("done").getAsString();
        return store.count(done.equals("follow") ? "follows" : done.equals("gift") ? "given" : "orders", done.equals("order") ? "userId" : "user", me) > 0;
    }

    private boolean rewarded(int task) {
        for (JsonObject r : rows("rewarded")) if (r.get("user").getAsInt() == me && r.get("task").getAsInt() == task) return true;
        return false;
    }

    // ---- lists ----

    /** Talents, live ones first (most viewers first), then by fans; of one label if labelId is given. */
    private List<JsonObject> talents(Integer labelId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : store.talents())
            if (labelId == null || t.has("labelid") && t.get("labelid").getAsInt() == labelId) rows.add(store.view(t.get("id").getAsInt()));
        rows.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int live = Boolean.compare(a.get("time").getAsLong() == 0, b.get("time").getAsLong() == 0);
                int viewers = b.get("count").getAsInt() - a.get("count").getAsInt();
                return live != 0 ? live : viewers != 0 ? viewers : b.get("fans").getAsInt() - a.get("fans").getAsInt();
            }
        });
        return rows;
    }

    /** Users (by "user") or talents (by "talent") ranked by their rows in a table (follows or given) within the timeType period. */
    private List<JsonObject> board(String table, String who) {
        long since = System.currentTimeMillis() - (num("timeType") == 1 ? 1 : num("timeType") == 2 ? 7 : 30) * DAY;
        final Map<Integer, Integer> sums = new HashMap<>();
        for (JsonObject r : rows(table)) {
            int id = r.get(who).getAsInt();
            if (r.get("at").getAsLong() >= since) sums.put(id, sums.getOrDefault(id, 0) + (r.has("amount") ? r.get("amount").getAsInt() : 1));
        }
        List<Integer> ids = new ArrayList<>(sums.keySet());
        ids.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return sums.get(b) - sums.get(a);
            }
        });
        List<JsonObject> rows = new ArrayList<>();
        for (int id : ids) rows.add(store.view(id));
        return rows;
    }

    private JsonObject rank(JsonObject label, List<JsonObject> rows, int start, int offset) {
        JsonObject r = label == null ? new JsonObject() : copy(label);
        JsonArray all = new JsonArray();
        for (JsonObject row : rows) all.add(row);
        r.add("rank", slice(all, start, offset));
        return r;
    }

    private List<JsonObject> members(int family) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : rows("members"))
            if (m.get("family").getAsInt() == family && m.get("familyStatus").getAsInt() == 1) rows.add(m);
        return rows;
    }

    /** The rows whose key equals the parameter param, or all rows if the call has no such parameter. */
    private List<JsonObject> where(List<JsonObject> rows, String key, String param) {
        if (!p.containsKey(param)) return rows;
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject r : rows) if (r.get(key).getAsString().equals(p.get(param))) kept.add(r);
        return kept;
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.table(table)) rows.add(e.getAsJsonObject());
        return rows;
    }

    private JsonObject page(List<JsonObject> rows) {
        JsonArray all = new JsonArray();
        for (JsonObject row : rows) all.add(row);
        return query(slice(all, num("start"), num("offset")), rows.size());
    }

    private static JsonArray slice(JsonArray all, int start, int offset) {
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && (offset <= 0 || i < start + offset); i++) page.add(all.get(i));
        return page;
    }

    private static void reverse(JsonArray a) {
        for (int i = 0, j = a.size() - 1; i < j; i++, j--) {
            JsonElement t = a.get(i);
            a.set(i, a.get(j));
            a.set(j, t);
        }
    }

    // ---- envelope and parameters ----

    private JsonObject query(JsonElement record, int sum) {
        JsonObject o = ok(record);
        o.addProperty("recordSum", "" + sum);
        return o;
    }

    private static JsonObject ok(JsonElement record) {
        return StubServer.envelope(OK, "Success", record);
    }

    private static JsonObject fail(String msg) {
        return StubServer.envelope(FAIL, msg, null);
    }

    private static JsonObject noSession() {
        return StubServer.envelope(NO_SESSION, "Please sign in first!", null);
    }

    private int num(String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    private boolean blank(String key) {
        return p.get(key) == null || p.get(key).trim().isEmpty();
    }

    private static JsonObject copy(JsonObject o) {
        return (JsonObject) new JsonParser().parse(o.toString());
    }

    // ---- files ----

    /** common/uploadfile: keeps the multipart part "file" under a new name, which is the record. */
    private JsonObject upload(String type, byte[] body) {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return fail("Not a multipart upload!");
        String text = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : text.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String headers = part.substring(0, head), data = part.substring(head + 4, part.length() - 2);
            int dot = headers.indexOf("filename=\"") < 0 ? -1 : headers.lastIndexOf('.');
            String ext = dot < 0 ? ".jpg" : headers.substring(dot, headers.indexOf('"', dot));
            String name = UUID.randomUUID().toString().replace("-", "") + ext;
            store.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            return ok(new JsonPrimitive(name));
        }
        return fail("No file part!");
    }

    private static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Update package served by the stub server.".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** 3x5 bitmaps of the digits 0-9, rows top down, 3 bits a row. */
    private static final int[] FONT = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};

    /** A file's own plain colour, from its name: each part 40-160, dark enough for white text. */
    static int colour(String name) {
        long bits = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        int c = 0;
        for (int i = 0; i < 3; i++) c = c << 8 | 40 + (int) (bits >>> 8 * i & 255) * 120 / 255;
        return c;
    }

    /** A PNG of the digits in colour fg on bg, each font cell scale pixels (no digits: a plain square, the placeholder image). */
    static byte[] png(int[] digits, int fg, int bg, int scale) {
        int w = Math.max(digits.length * 4 + 1, 7) * scale, h = 7 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1, cy = y / scale - 1, d = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && d < digits.length && col < 3 && (FONT[digits[d]] >> (3 * (4 - cy) + 2 - col) & 1) == 1;
                int c = on ? fg : bg;
                raw.write(c >> 16);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int4(png, data.length);
        png.writeBytes(t);
        png.writeBytes(data);
        int4(png, crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, long v) {
        for (int shift = 24; shift >= 0; shift -= 8) out.write((int) (v >> shift) & 255);
    }

    // ---- Parse ----

    /** The Parse calls ParseUtil makes: installations with their channels, and AppOpened. */
    private void parse(HttpExchange ex, String path, byte[] body) throws IOException {
        JsonObject in = body.length == 0 ? new JsonObject() : (JsonObject) new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        JsonObject out = new JsonObject();
        int status = 200;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = iso.format(System.currentTimeMillis());
        // Always stores a new installation with a new objectId, even when its installationId is
        // already stored, while Parse updates the installation that already has that
        // installationId.
        if (path.equals("/parse/classes/_Installation") && ex.getRequestMethod().equals("POST")) {
            JsonObject inst = new JsonObject();
            inst.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
            inst.addProperty("installationId", in.has("installationId") ? in.get("installationId").getAsString() : ex.getRequestHeaders().getFirst("X-Parse-Installation-Id"));
            inst.add("channels", new JsonArray());
            // Only the installationId and channels are kept from the body, while Parse stores
            // every field the client sends, such as deviceType.
            channels(inst, in);
            store.table("installations").add(inst);
            out.add("objectId", inst.get("objectId"));
            out.addProperty("createdAt", now);
            status = 201;
        } else if (path.startsWith("/parse/classes/_Installation/")) {
            JsonObject inst = null;
            for (JsonObject i : rows("installations")) if (path.endsWith("/" + i.get("objectId").getAsString())) inst = i;
            if (inst == null) {
                status = 400;
                out.addProperty("code", 101);
                out.addProperty("error", "object not found for update");
            } else {
                channels(inst, in);
                out.addProperty("updatedAt", now);
            }
        } else if (!path.equals("/parse/events/AppOpened")) {
            status = 404;
            out.addProperty("code", 100);
            out.addProperty("error", "unknown path");
        }
        StubServer.send(ex, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void channels(JsonObject inst, JsonObject in) {
        if (!in.has("channels")) return;
        JsonArray channels = inst.getAsJsonArray("channels");
        JsonElement change = in.get("channels");
        if (change.isJsonArray()) {
            inst.add("channels", change);
            return;
        }
        // Every op other than Remove adds each channel at most once, as AddUnique does, while
        // Parse's Add appends a channel even when it is already there.
        String op = change.getAsJsonObject().get("__op").getAsString();
        for (JsonElement c : change.getAsJsonObject().getAsJsonArray("objects")) {
            if (op.equals("Remove")) channels.remove(c);
            else if (!channels.contains(c)) channels.add(c);
        }
    }
}
