/*
 * Exercises the settings hub and the screens it opens: sign-out and sign-in toggling the account
 * rows, the password change, notification switches kept in preferences, feedback posting, the
 * about page and the update check that ends in an install intent. Tests sign in through the
 * Accounts helpers and then check three places at once: the widgets, the values SPUtil saved and
 * the server rows read back through Store or Rows. The After method restores the advertised
 * version, so only the update test sees a newer one.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.renvonor.Waits;
import com.renvonor.common.service.UpdateService;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.Rows;
import com.synolia.stub.Store;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup runs the activity through create, start and resume, so its views are bound before any
     * click.
     */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The password and notification rows share one visibility that follows the login, and the
     * logout button's label must be the given string resource: sign out when signed in, sign in
     * when not.
     */
    private static void assertAccountRows(SettingsActivity settings, int visibility, int buttonText) {
        assertEquals(visibility, settings.findViewById(R.id.setting_change_psw_layout).getVisibility());
        assertEquals(visibility, settings.findViewById(R.id.setting_notification).getVisibility());
        assertEquals(settings.getString(buttonText), text(settings, R.id.setting_logout));
    }

    @Test
    public void hubShowsTheVersionAndOpensEachSetting() {
        signedIn();
        SettingsActivity settings = open();
        assertEquals("1.0.2", text(settings, R.id.setting_update_current_version));
        assertAccountRows(settings, View.VISIBLE, R.string.txt_sign_out);
        // rows and screens are parallel arrays: row i must start screens[i], so both must keep the
        // same order and length.
        int[] rows = {R.id.setting_change_psw, R.id.setting_notification, R.id.setting_feedback, R.id.setting_abount};
        Class<?>[] screens = {ChangePasswordActivity.class, SettingNotificationActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // only the start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signOut() {
        signedIn();
        SettingsActivity settings = open();
        click(settings, R.id.setting_logout);
        // The saved login is gone at once, while the session id and cookie are awaited rather than
        // asserted, so clearing them may finish after the click returns.
        assertNull(SPUtil.getUserLoginInfo(app()));
        assertAccountRows(settings, View.GONE, R.string.txt_sign_in);
        Waits.until(() -> StringUtils.isBlank(SPUtil.getJsessionId(app())) && StringUtils.isBlank(SPUtil.getCookieApp(app())));
    }

    @Test
    public void signInFromSettings() {
        String account = account();
        signedIn(account);
        // Keeps the account on the server but drops the saved login, so the screen opens in its
        // signed-out state.
        SPUtil.saveUserLoginInfo(app(), null);
        SettingsActivity settings = open();
        assertAccountRows(settings, View.GONE, R.string.txt_sign_in);

        // With no login the same button reads sign in and starts LoginActivity instead of logging
        // out.
        click(settings, R.id.setting_logout);
        LoginActivity login = started(settings, LoginActivity.class);
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.login_sign_in);
        Waits.until(login::isFinishing);
        // Coming back to settings after the login screen finishes must refresh the rows to the
        // signed-in state.
        returnTo(settings, login);
        assertAccountRows(settings, View.VISIBLE, R.string.txt_sign_out);
    }

    @Test
    public void changePassword() {
        UserInfo user = signedIn();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.change_pwd_old, PASSWORD);
        type(screen, R.id.change_pwd_new, "newpass1");
        // The mismatched confirmation is refused with a toast; only the second, matching submit
        // leads to the success dialog and the new password in the server's user row.
        type(screen, R.id.change_pwd_confirm, "newpass2");
        click(screen, R.id.change_pwd_submit);
        assertEquals("Your entries do not match!", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.change_pwd_confirm, "newpass1");
        click(screen, R.id.change_pwd_submit);
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Change password success!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("newpass1", serverUser(user.getId()).get("password").getAsString());
    }

    @Test
    public void notificationPreferencesAreKept() {
        SettingNotificationActivity screen = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        // The follow switch starts checked, and one click must write false through SPUtil.
        assertTrue(((Switch) screen.findViewById(R.id.notify_follow_switch)).isChecked());
        click(screen, R.id.notify_follow_switch);
        assertFalse(SPUtil.getFollowNotification(app()));

        // A fresh instance reads the saved value back, while the top switch, never touched, keeps
        // its checked default.
        screen = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        assertFalse(((Switch) screen.findViewById(R.id.notify_follow_switch)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.notify_top_switch)).isChecked());
    }

    @Test
    public void sendFeedbackOfAnyLength() {
        UserInfo user = signedIn();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The contact field is filled with the signed-in user's email, so the empty feedback body
        // alone triggers the empty-field toast.
        assertEquals(user.getEmail(), text(screen, R.id.feedback_contact_edittext));
        click(screen, R.id.feedback_submit);
        assertEquals("One or more field empty!", ShadowToast.getTextOfLatestToast());

        // longer than one 8 KiB buffer segment: all of it must arrive
        String content = "Great app. " + StringUtils.repeat("More songs please! ", 600) + "The end.";
        // The content is 11 + 600 × 19 + 8 = 11419 characters, more than the 8192 of one 8 KiB
        // segment, and is compared whole against the stored row.
        type(screen, R.id.feedback_edittext, content);
        click(screen, R.id.feedback_submit);
        Waits.until(screen::isFinishing);
        assertEquals("Feedback successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(content, Rows.where("feedbacks", "userId", user.getId()).get(0).get("content").getAsString());
    }

    @Test
    public void aboutShowsVersionAndPortal() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the fixed start of the version line is compared, as the line goes on with a build
        // time.
        assertTrue(text(about, R.id.version_txt).startsWith("Version 1.0.2 201\nBuilt on "));
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
    }

    /** The seeded newest version is the app's own; the update test sets a newer one. */
    @After
    public void seededVersion() {
        // Runs after every test, so each test starts from 1.0.2 whatever order JUnit runs them in.
        Store.get().config().addProperty("app_android", "1.0.2");
    }

    @Test
    public void updateCheckDownloadsTheNewerVersionAndOffersToInstallIt() {
        // Advertising 1.0.3 against the app's own 1.0.2 is what makes the check offer a download.
        Store.get().config().addProperty("app_android", "1.0.3");
        SettingsActivity settings = open();
        click(settings, R.id.setting_update);
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0.3 is available. Update now?", shadowOf(offer).getMessage().toString());
        // Confirming posts work to the main looper; idling it lets the activity start the download
        // service before the test reads it.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(settings).getNextStartedService();
        // Robolectric does not run started services by itself, so the test builds UpdateService
        // from the recorded intent and delivers one start command with start id 1.
        UpdateService update = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // The service stops itself once the download ends, and only then is the install intent
        // read.
        Waits.until(() -> shadowOf(update).isStoppedBySelf());
        Intent install = shadowOf(update).getNextStartedActivity();
        // The install intent must carry the package archive MIME type and a path to a non-empty
        // file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("SynoLia-web.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }
}
