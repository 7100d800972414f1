package com.synolia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Rows of the stub server's tables ("follows", "given", "members", ...) for the main screen's tests. */
public final class Rows {

    /** Adds a row; "at" is now. */
    public static JsonObject add(String table, Object... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) row.addProperty((String) keysAndValues[i], keysAndValues[i + 1].toString());
        row.addProperty("at", System.currentTimeMillis());
        synchronized (Store.get()) {
            Store.get().table(table).add(row);
        }
        return row;
    }

    /** The rows whose key has this value. */
    public static List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (Store.get()) {
            for (JsonElement e : Store.get().table(table))
                if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value.toString())) rows.add(e.getAsJsonObject());
        }
        return rows;
    }
}
