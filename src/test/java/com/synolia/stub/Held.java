package com.synolia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** What the stub server holds, read by the app's tests (in the server's package for its tables). */
public final class Held {

    /** The newest row of a table, e.g. "feedbacks" or "mails". */
    public static JsonObject last(String table) {
        synchronized (Store.get()) {
            JsonArray rows = Store.get().table(table);
            return rows.get(rows.size() - 1).getAsJsonObject();
        }
    }
}
