/*
 * Adds a user row under the next users id and signs him in, all while holding the store's lock, so
 * no other thread can take the same id between nextId and add.
 */
package com.synolia.stub;

import com.google.gson.JsonObject;

/** Users made for a test in the stub server's store, signed in (they have an authCode); a talent has a room. */
public final class RoomUsers {

    public static JsonObject make(boolean talent, int money) {
        Store store = Store.get();
        synchronized (store) {
            int id = store.nextId("users");
            JsonObject u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("nickname", "Tester " + id);
            u.addProperty("headimg", "h" + id + ".png");
            u.addProperty("level", 3);
            u.addProperty("money", money);
            u.addProperty("status", talent ? 1 : 0);
            if (talent) {
                u.addProperty("time", 0);
                u.addProperty("count", 0);
                // Both urls end in the user's id, which the tests also use as his room number.
                u.addProperty("streamUrl", "rtmp://127.0.0.1/live/" + id);
                u.addProperty("pushUrl", "rtmp://127.0.0.1/push/" + id);
            }
            store.table("users").add(u);
            store.signIn(id);
            return u;
        }
    }
}
