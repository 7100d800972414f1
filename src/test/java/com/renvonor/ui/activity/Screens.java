/*
 * Helpers for the main screen's tests: they create talents with rooms on the stub Store, find text
 * the user can see, and follow taps to the screens they start. find walks the view tree
 * depth-first and skips hidden subtrees. shown and started use Waits.until to poll until the text
 * or the started intent appears. tap sends touch events because the room cells react to touches,
 * and rows and roomOf read the list adapter and the started intent.
 */
package com.renvonor.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.model.entity.RoomInfo;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Store;

import org.robolectric.shadows.ShadowInstrumentation;

/** What the main screen's tests share: talents on the stub server, and finding what the user sees. */
final class Screens {

    /** A phone is used by touch: lists keep no selection that would scroll them (call before a screen starts). */
    static void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /** A new talent on the stub server, with a room under this label. */
    static JsonObject talent(int labelId) {
        JsonObject t = RoomUsers.make(true, 0);
        // Holds the store's monitor while the three fields are set, so code that also synchronizes
        // on the store sees all of them or none.
        synchronized (Store.get()) {
            t.addProperty("labelid", labelId);
            t.addProperty("roomimg", "r.png");
            t.addProperty("screen", 1);
        }
        return t;
    }

    /** The shown TextView under root with this text, or null. */
    static TextView find(View root, String text) {
        // A hidden view hides its whole subtree, and the text must match exactly.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits until the screen shows this text. */
    static TextView shown(Activity a, String text) {
        Waits.until(() -> find(a.getWindow().getDecorView(), text) != null);
        // Searches again after the wait to return the view that satisfied it.
        return find(a.getWindow().getDecorView(), text);
    }

    /** The list row that shows this view. */
    static View row(View shown) {
        while (!(shown.getParent() instanceof ListView)) shown = (View) shown.getParent();
        // Climbs parents until the next parent is a ListView, so the view returned is the row
        // itself; shown must lie inside a ListView.
        return shown;
    }

    /** Taps a room cell of a room list (its touch listener takes the tap). */
    static void tap(View cell) {
        // Both events are at (0,0) with time 0, so no movement or delay separates the press from
        // the release.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The rows of a list's adapter, headers and footers left out. */
    static int rows(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once it has headers or footers;
        // the wrapped adapter's count leaves them out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The room a started room screen shows. */
    static int roomOf(Intent room) {
        // Reads the serialized RoomInfo under "intent_extra_roominfo" and returns its id.
        return ((RoomInfo) room.getSerializableExtra("intent_extra_roominfo")).getId();
    }

    /** Waits until the screen starts another one, and returns its Intent. */
    static Intent started(Activity a) {
        // peek leaves the intent in place during the wait; get then removes it, so the next call
        // waits for a newly started screen.
        Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
