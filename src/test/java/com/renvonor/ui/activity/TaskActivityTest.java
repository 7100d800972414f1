/*
 * Tests the task list's reward button: a finished task's reward is paid once, and a row view that
 * the list reuses after scrolling shows its own task's state rather than that of the claim still
 * under way. Tasks are finished by writing server rows before the screen loads.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static com.renvonor.ui.activity.Screens.*;
import static org.junit.Assert.*;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.Rows;
import com.synolia.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    @Before
    public void touch() {
        touchMode();
    }

    /**
     * Finds the button on the row showing "Follow a talent"; it is looked up afresh on every call,
     * since after a rebind the row may be a different view.
     */
    private static Button reward(TaskActivity tasks) {
        return (Button) row(shown(tasks, "Follow a talent")).findViewById(R.id.me_task_reward_get_btn);
    }

    @Test
    public void claimAFinishedTaskOnce() {
        UserInfo user = signedIn();
        Rows.add("follows", "user", user.getId(), "talent", 1, "at", System.currentTimeMillis()); // finishes "Follow a talent"
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        shown(tasks, "Done");
        assertEquals("Click Here", reward(tasks).getText().toString());
        reward(tasks).performClick();
        Waits.until(() -> "Get reward success!".equals(ShadowToast.getTextOfLatestToast()));
        // The reward leaves 10 coins both on the server and in the saved login.
        assertEquals(10, Store.get().user(user.getId()).get("money").getAsInt());
        assertEquals(10, SPUtil.getUserLoginInfo(app()).getMoney());

        ((ListView) tasks.findViewById(R.id.ty_me_task_lv)).invalidateViews();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u221A", reward(tasks).getText().toString()); // a rebound row stays claimed
    }

    @Test
    @Config(qualifiers = "h150dp") // a small phone: the list shows less than two of the three tasks
    public void aClaimMarksItsOwnTaskWhenTheRowIsReused() {
        UserInfo user = signedIn();
        Rows.add("follows", "user", user.getId(), "talent", 1, "at", System.currentTimeMillis()); // finishes "Follow a talent"
        // A second finished task gives a second "Click Here" button, which must stay unclaimed.
        Rows.add("orders", "userId", user.getId(), "goodsType", "VIP", "goodsId", 1, "unit", "1", "price", 100, "createtime", 1L); // and "Buy a VIP or a car"
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        shown(tasks, "Done");
        reward(tasks).performClick();
        ((ListView) tasks.findViewById(R.id.ty_me_task_lv)).scrollListBy(1000); // while the claim is under way
        Waits.until(() -> "Get reward success!".equals(ShadowToast.getTextOfLatestToast()));
        // After the scroll the view that held the claimed row can show "Buy a VIP or a car"; when
        // the claim ends it must not mark that task.
        assertEquals("Click Here", ((Button) row(shown(tasks, "Buy a VIP or a car")).findViewById(R.id.me_task_reward_get_btn)).getText().toString());
    }
}
