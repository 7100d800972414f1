/*
 * Keeps a small map from int key to object on a view, stored under one resource-id tag. setTag
 * creates the map on first use, and getTag returns null when there is no map or no such key.
 */
package com.renvonor.util;

import android.util.SparseArray;
import android.view.View;

import com.synolia.R;

/**
 * Tags a view under small int keys, which View.setTag(int, Object) refuses (it wants resource
 * ids). The keys live in one SparseArray kept under the id R.id.tag_helper; the plain tag stays
 * free.
 */
public class TagHelper {

    @SuppressWarnings("unchecked")
    public static void setTag(View view, int key, Object tag) {
        SparseArray<Object> tags = (SparseArray<Object>) view.getTag(R.id.tag_helper);
        // Created on first use, so views never tagged carry no map.
        if (tags == null) {
            tags = new SparseArray<Object>();
            view.setTag(R.id.tag_helper, tags);
        }
        // Using the same key twice overwrites the earlier value.
        tags.put(key, tag);
    }

    @SuppressWarnings("unchecked")
    public static Object getTag(View view, int key) {
        SparseArray<Object> tags = (SparseArray<Object>) view.getTag(R.id.tag_helper);
        return tags == null ? null : tags.get(key);
    }
}
