/*
 * Makes a user with no money in the stub server's store, opens a session for him there, and writes
 * the store's config row, the user, the session id and a cookie into the app's preferences through
 * SPUtil, so the app starts up already signed in as that user.
 */
package com.synolia.stub;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;

import org.robolectric.RuntimeEnvironment;

/** A user made for a test and signed in on the app as its start and a sign-in leave it: the server's settings, the user and the session cookies stored. */
public final class AppUsers {

    public static JsonObject signIn(boolean talent) {
        JsonObject u = RoomUsers.make(talent, 0);
        Store store = Store.get();
        String sid = store.signIn(u.get("id").getAsInt());
        Context app = RuntimeEnvironment.getApplication();
        SPUtil.saveConfigInfo(app, new Gson().fromJson(store.db.get("config"), ConfigInfo.class));
        SPUtil.saveUserLoginInfo(app, new Gson().fromJson(u, UserInfo.class));
        SPUtil.saveJsessionId(app, sid);
        // The app cookie joins the user id and the session id with an underscore; user 7 with
        // session abc gives 7_abc.
        SPUtil.saveCookieApp(app, u.get("id").getAsInt() + "_" + sid);
        return u;
    }
}
