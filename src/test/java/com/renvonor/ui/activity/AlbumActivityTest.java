package com.renvonor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.renvonor.ui.widget.AlbumViewPager;
import com.synolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void albumFullScreen() {
        ArrayList<String> uris = new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png"));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putStringArrayListExtra("intent_extra_image_uris", uris);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, it).setup().get();
        AlbumViewPager pager = activity.findViewById(R.id.album_view_pager);
        TextView count = activity.findViewById(R.id.album_view_head_count);
        View bar = activity.findViewById(R.id.album_view_header_bar);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", count.getText().toString());

        // a single tap on the photo hides the bar, another brings it back
        View photo = pager.getChildAt(0);
        tap(photo);
        assertEquals(View.GONE, bar.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, bar.getVisibility());

        pager.setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
        activity.findViewById(R.id.album_view_head_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }
}
