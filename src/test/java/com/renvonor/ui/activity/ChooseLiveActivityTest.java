/*
 * Checks the screen that picks how to go live: which options show, where the camera button and the
 * bar's operate button lead, and that the bar's back button finishes it.
 */
package com.renvonor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseLiveActivityTest {

    // Only the camera is offered (the screen broadcast is hidden); the bar opens the live settings
    // and its back button closes the screen
    @Test
    public void chooseHowToGoLive() {
        ChooseLiveActivity screen = Robolectric.buildActivity(ChooseLiveActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.live_host_screenshot).getVisibility());
        screen.findViewById(R.id.live_host_camera).performClick();
        assertEquals(CameraLiveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.nav_bar_opr).performClick();
        // The main looper is idled before the started intent is read, so a start posted by the
        // click has happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LiveSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ((NavigationBar) screen.findViewById(R.id.nav_bar)).backBtn.performClick();
        assertTrue(screen.isFinishing());
    }
}
