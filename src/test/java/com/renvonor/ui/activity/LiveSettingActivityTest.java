/*
 * Tests the live settings screen against its saved preferences. One instance writes the choice
 * through clicks, and a second instance built afterwards must show the same choice. The two
 * instances share nothing but what SPUtil stored.
 */
package com.renvonor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.renvonor.util.SPUtil;
import com.synolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveSettingActivityTest {

    // SD and portrait at first; the chosen sharpness and orientation are saved at once and shown
    // again when the screen reopens; the camera button goes live
    @Test
    public void settingsSavedAndReadBack() {
        LiveSettingActivity screen = Robolectric.buildActivity(LiveSettingActivity.class).setup().get();
        // orange_800 marks the selected option; an unselected option uses ty_text_gray, as the
        // second instance checks.
        int chosen = screen.getResources().getColor(R.color.orange_800);
        assertEquals(chosen, ((TextView) screen.findViewById(R.id.live_setting_sd)).getCurrentTextColor());
        assertEquals(R.mipmap.ty_live_setting_vertical_selected, background(screen, R.id.live_setting_display_icon));

        screen.findViewById(R.id.live_setting_super).performClick();
        screen.findViewById(R.id.live_setting_hide_icon).performClick();
        // Both values are read right after the clicks with no wait, so the screen must store them
        // synchronously on click.
        assertEquals("UHD", SPUtil.getLiveSetting(screen).get("live_sharpness"));
        assertEquals("Horizontal", SPUtil.getLiveSetting(screen).get("live_orientation"));

        // A fresh activity with no extras, so whatever it shows as selected can only come from
        // storage.
        LiveSettingActivity again = Robolectric.buildActivity(LiveSettingActivity.class).setup().get();
        assertEquals(chosen, ((TextView) again.findViewById(R.id.live_setting_super)).getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.ty_text_gray), ((TextView) again.findViewById(R.id.live_setting_sd)).getCurrentTextColor());
        assertEquals(R.mipmap.ty_live_setting_horizontal_selected, background(again, R.id.live_setting_hide_icon));

        again.findViewById(R.id.live_host_camera).performClick();
        assertEquals(CameraLiveActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the resource id that the view's background drawable was created from, read through
     * its Robolectric shadow, so a selected state is compared by resource id and not by drawable
     * identity.
     */
    private static int background(LiveSettingActivity screen, int id) {
        View v = screen.findViewById(id);
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
