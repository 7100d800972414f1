package com.synolia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** Rows a test puts into one of the stub server's tables (moments, replies, albums, follows, orders ...). */
public final class Rows {

    /** Adds the row given as key, value, key, value ...; a table of rows with ids gives it the next id. */
    public static JsonObject add(String table, Object... keyValues) {
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = new JsonObject();
            if (store.table(table).size() == 0 || store.table(table).get(0).getAsJsonObject().has("id")) {
                row.addProperty("id", store.nextId(table));
            }
            for (int i = 0; i < keyValues.length; i += 2) {
                row.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
            }
            store.table(table).add(row);
            return row;
        }
    }
}
