/*
 * Lets tests insert and look up rows in the stub server's tables as Gson objects; both methods
 * lock the store, so they never interleave with other code that locks it.
 */
package com.synolia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Rows a test puts into one of the stub server's tables (moments, replies, albums, follows, orders ...). */
public final class Rows {

    /** Adds the row given as key, value, key, value ...; a table of rows with ids gives it the next id. */
    public static JsonObject add(String table, Object... keyValues) {
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = new JsonObject();
            // An empty table, or one whose first row has an id, gives the new row an id; a table
            // whose first row has no id stays without ids.
            if (store.table(table).size() == 0 || store.table(table).get(0).getAsJsonObject().has("id")) {
                row.addProperty("id", store.nextId(table));
            }
            for (int i = 0; i < keyValues.length; i += 2) {
                // Each value goes through Gson; a non-String key throws ClassCastException, and an
                // odd number of arguments throws ArrayIndexOutOfBoundsException.
                row.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
            }
            store.table(table).add(row);
            return row;
        }
    }

    /** The rows of a table whose key has this value. */
    public static List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (Store.get()) {
            for (JsonElement e : Store.get().table(table))
                if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value.toString())) rows.add(e.getAsJsonObject());
        }
        return rows;
    }
}
