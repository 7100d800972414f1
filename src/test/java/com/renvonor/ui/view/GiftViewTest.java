/*
 * Tests the gift pickers used in rooms. The first test pages a 60-gift GiftView grid and checks
 * that the chosen cell still carries its gift. The second runs each of the three room panels
 * through its own view ids, checking the quantity limit. The third holds the gift requests on a
 * test scheduler while each panel is shown, hidden and shown again, then checks one page per
 * label; the panels helper feeds every sent quantity into one shared list.
 */
package com.renvonor.ui.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.renvonor.Waits;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class GiftViewTest {

    /**
     * The GiftView under test; the listener calls back into it, so it is assigned before any tap.
     */
    private GiftView page;
    /**
     * The cell last handed to the listener, checked for its tag at the end.
     */
    private View chosen;

    /**
     * Lays the page out at exactly 480 × 300 pixels, so the grid creates and recycles child views
     * as it would on screen.
     */
    private void layout() {
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 300);
    }

    @Test
    public void theChosenGiftStaysChosenAfterTheGridScrolls() {
        List<GiftInfo> gifts = new ArrayList<GiftInfo>();
        // Gifts 1 to 60 with id, name and price all equal to the index, so gifts.get(1) has id 2.
        for (int i = 1; i <= 60; i++) gifts.add(new Gson().fromJson("{id:" + i + ",name:'g" + i + "',price:" + i + "}", GiftInfo.class));
        // the image host, as MainActivity keeps it from common/queryconfigs
        SystemConfig.setConfigs(new Gson().fromJson("{amazon_s3_address:'http://127.0.0.1:18080/',amazon_s3_bucket_name:'files'}", ConfigInfo.class));
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // the room hands the tapped cell to every page and sends the gift tagged on it (key 22)
        page = new GiftView(room, gifts, new GiftView.GiftViewListener() {
            @Override
            public void select(View select) {
                chosen = select;
                // Passing the tap back to the page is what marks the cell as chosen.
                page.select(select);
            }
        });
        room.setContentView(page);
        layout();
        GridView grid = (GridView) page.getChildAt(0);
        // Taps the second cell, position 1, which holds gifts.get(1).
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        // Jumps to positions 12, 24, 36 and 48 with a layout after each, so the grid reuses cell
        // views while the chosen one must keep gift 2 on its tag.
        for (int position = 12; position < 60; position += 12) {
            grid.setSelection(position);
            layout();
        }
        assertSame(gifts.get(1), TagHelper.getTag(chosen, 22));
    }

    private static void fade() {
        // Advances the main looper by 500 ms so the show and hide transitions can finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The room's three gift panels, as their rooms hold them; what each sends goes to sent. */
    private static List<View> panels(Activity room, List<Integer> sent) {
        // The panels' listeners have different signatures, but each appends the sent quantity n to
        // the same list.
        RoomGiftView portrait = new RoomGiftView(room, null);
        portrait.setSendGiftListener((id, n, total, to, v) -> sent.add(n));
        MobileRoomGiftView mobile = new MobileRoomGiftView(room, null);
        mobile.setSendGiftListener((id, n, total) -> sent.add(n));
        RoomGiftLandscapeView landscape = new RoomGiftLandscapeView(room, null);
        landscape.setSendGiftListener((id, n, total) -> sent.add(n));
        List<View> panels = new ArrayList<View>();
        panels.add(portrait);
        panels.add(mobile);
        panels.add(landscape);
        return panels;
    }

    private static void show(View panel) {
        // The three panel types share no show method, so each is cast; fade then lets the
        // transition finish.
        if (panel instanceof RoomGiftView) ((RoomGiftView) panel).show();
        if (panel instanceof MobileRoomGiftView) ((MobileRoomGiftView) panel).show();
        if (panel instanceof RoomGiftLandscapeView) ((RoomGiftLandscapeView) panel).show();
        fade();
    }

    private static void hide(View panel) {
        if (panel instanceof RoomGiftView) ((RoomGiftView) panel).hidden();
        if (panel instanceof MobileRoomGiftView) ((MobileRoomGiftView) panel).hidden();
        if (panel instanceof RoomGiftLandscapeView) ((RoomGiftLandscapeView) panel).hidden();
        fade();
    }

    /** Each panel's pages, quantity and Send. */
    private static final int[][] IDS = {{R.id.give_vp, R.id.gift_quantity_edt, R.id.gift_send_btn},
            {R.id.mobile_room_gift_viewpager, R.id.mobile_room_gift_quantity, R.id.mobile_room_gift_send},
            {R.id.gift_viewpager, R.id.gift_quantity, R.id.gift_send}};

    // Each gift panel takes an amount below 1000, as its message says, and refuses 1000 with that message
    @Test
    public void eachGiftPanelTakesAmountsBelowAThousand() {
        SystemConfig.setConfigs(new Gson().fromJson("{amazon_s3_address:'http://127.0.0.1:18080/',amazon_s3_bucket_name:'files'}", ConfigInfo.class));
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> sent = new ArrayList<Integer>();
        List<View> panels = panels(room, sent);
        for (int i = 0; i < 3; i++) {
            View panel = panels.get(i);
            int[] ids = IDS[i];
            room.setContentView(panel);
            show(panel);
            // Waits for the panel's pager to appear before looking for its grid.
            Waits.until(() -> panel.findViewById(ids[0]).getVisibility() == View.VISIBLE);
            GridView grid = grid(panel);
            // Chooses the first gift of the first grid found in the panel.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // 1000 is refused with the toast and 999 is sent, so each panel adds exactly one 999
            // to sent.
            for (String amount : new String[]{"1000", "999"}) {
                ((EditText) panel.findViewById(ids[1])).setText(amount);
                panel.findViewById(ids[2]).performClick();
            }
            assertEquals("Amount must be an integer less than 1000!", ShadowToast.getTextOfLatestToast());
        }
        // Three panels, one accepted amount each.
        assertEquals("[999, 999, 999]", sent.toString());
    }

    // A panel shown again before its gifts come asks for them once, and shows each label's page once
    @Test
    public void aPanelShownAgainWhileItsGiftsLoadShowsThemOnce() {
        // Counts the labels with a normal request first, before the IO scheduler is replaced.
        int labels = HttpApi.getInstance().getService().queryGifts().toBlocking().first().getRecord().size();
        TestScheduler io = new TestScheduler();
        // All IO work now waits on io, so the requests made during show, hide and show stay
        // pending until triggerActions.
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            Activity room = Robolectric.buildActivity(Activity.class).setup().get();
            List<View> panels = panels(room, new ArrayList<Integer>());
            for (View panel : panels) {
                room.setContentView(panel);
                show(panel);
                hide(panel);
                show(panel);
            }
            // Runs every pending request at once; a panel that had asked twice would add its pages
            // twice.
            io.triggerActions();
            for (int i = 0; i < 3; i++) {
                ViewPager pages = panels.get(i).findViewById(IDS[i][0]);
                Waits.until(() -> pages.getVisibility() == View.VISIBLE);
                shadowOf(getMainLooper()).idle();
                assertEquals(labels, pages.getAdapter().getCount());
            }
        } finally {
            // Restoring the default IO scheduler keeps later tests from queueing on this one.
            RxJavaHooks.setOnIOScheduler(null);
        }
    }

    /**
     * Depth-first search for the first GridView in a view tree, returning null when there is none.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }
}
