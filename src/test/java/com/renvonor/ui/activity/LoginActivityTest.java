/*
 * Drives the sign-in, sign-up and password reset screens end to end. Fields are typed and buttons
 * clicked through the Accounts helpers, then each test waits for the activity to finish and checks
 * its result code and the user SPUtil stored. Social sign-ins are prepared by adding an account of
 * the matching type to the shadow AccountManager. They are answered by returning from the started
 * Facebook or Google activity. Outcomes are read back from shared preferences or from the server
 * data in Store, which is how state passes from the screen to the assertions.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.FacebookActivity;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.Store;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Builds a fresh LoginActivity and runs it through setup to the resumed state.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Waits for the screen to finish by itself, then checks it reported RESULT_OK and stored a
     * user with the expected login type: the tests pass 1 for password, 2 for Facebook and 3 for
     * Google.
     */
    private void assertSignedIn(LoginActivity login, int loginType) {
        Waits.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(loginType, SPUtil.getUserLoginInfo(app()).getLoginType());
    }

    @Test
    public void signInWithPasswordPrefillsTheAccountNextTime() {
        String account = account();
        signedIn(account);
        // Clears the stored user so the screen opens signed out, while the saved account name
        // stays for the prefill check.
        SPUtil.saveUserLoginInfo(app(), null);
        SPUtil.saveAccount(app(), account);
        LoginActivity login = open();
        assertEquals(account, text(login, R.id.login_account));

        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_sign_in);
        // A wrong password must show a toast and leave the screen open.
        Waits.until(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.login_sign_in);
        assertSignedIn(login, 1);
        // The account name is still saved after success, so it is the prefill for the next open.
        assertEquals(account, SPUtil.getAccount(app()));
    }

    @Test
    public void signInWithFacebook() {
        String name = account();
        shadowOf(AccountManager.get(app())).addAccount(new Account(name, "com.facebook.auth.login"));
        LoginActivity login = open();
        click(login, R.id.login_facebook);
        // The Facebook button must start FacebookActivity; the test completes that flow by
        // returning to the login screen.
        returnTo(login, started(login, FacebookActivity.class));
        assertSignedIn(login, 2);
    }

    @Test
    public void signInWithGoogleAfterChoosingTheAccount() {
        shadowOf(AccountManager.get(app())).addAccount(new Account(account() + "@gmail.example", "com.google"));
        LoginActivity login = open();
        click(login, R.id.login_google);
        // Idling the main looper lets work posted by the Google click run before the started
        // activity is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        returnTo(login, started(login, GoogleApiActivity.class));
        assertSignedIn(login, 3);
    }

    @Test
    public void googleSignInCanBeTriedAgainAfterTheAccountChoiceWasCancelled() {
        LoginActivity login = open();
        click(login, R.id.login_google);
        shadowOf(Looper.getMainLooper()).idle();
        returnTo(login, started(login, GoogleApiActivity.class));
        // No Google account was added, so the choice comes back empty and the progress dialog must
        // already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Consumes the first started-for-result intent so the peek after the second click can only
        // see a new one.
        shadowOf(login).getNextStartedActivityForResult();

        click(login, R.id.login_google);
        shadowOf(Looper.getMainLooper()).idle();
        // A non-null peek proves the second click started the Google flow again.
        assertNotNull(shadowOf(login).peekNextStartedActivityForResult());
    }

    /** True once a sign-in's answer stored its session: the app cookie "<userId>_<sessionId>" and that JSESSIONID. */
    private static boolean signedInSession() {
        String app = SPUtil.getCookieApp(app());
        // Matching the cookie's ending against the current JSESSIONID ties it to this session, so
        // a blank cookie or one left from another session does not count.
        return StringUtils.isNotBlank(app) && app.endsWith("_" + SPUtil.getJsessionId(app()));
    }

    @Test
    public void socialSignInWhoseSessionCheckFailsIsNoSignIn() {
        shadowOf(AccountManager.get(app())).addAccount(new Account(account(), "com.facebook.auth.login"));
        LoginActivity login = open();
        click(login, R.id.login_facebook);
        returnTo(login, started(login, FacebookActivity.class));
        // Lets the sign-in request go out; the loop below then spins until its answer has stored a
        // session, or ten seconds pass.
        shadowOf(Looper.getMainLooper()).idle();
        // the session is gone between sns/applogin and um/checklogin (the main looper waits meanwhile)
        long end = System.currentTimeMillis() + 10000;
        while (!signedInSession() && System.currentTimeMillis() < end) Thread.yield();
        // Both values are replaced, so neither the cookie nor the JSESSIONID from the sign-in
        // answer reaches the next step.
        SPUtil.saveJsessionId(app(), "gone");
        SPUtil.saveCookieApp(app(), "gone");

        Waits.until(login::isFinishing);
        assertNotEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Besides a non-OK result, no user may be left stored.
        assertNull(SPUtil.getUserLoginInfo(app()));
    }

    @Test
    public void signUp() {
        String account = account();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.regist_account, account);
        type(signUp, R.id.regist_password, PASSWORD);
        type(signUp, R.id.regist_email, "no-at-sign");
        click(signUp, R.id.regist_submit);
        // An address without an at sign is rejected on the screen with a toast before the form is
        // sent.
        assertEquals("Invalid email address!", ShadowToast.getTextOfLatestToast());

        // a subdomain, a hyphen, a digit and a capital in the domain
        String email = account + "@Mail-2.eu.example";
        type(signUp, R.id.regist_email, email);
        click(signUp, R.id.regist_submit);
        // With a valid address the screen finishes with OK and stores the new user.
        Waits.until(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        UserInfo user = SPUtil.getUserLoginInfo(app());
        assertEquals(email, user.getEmail());
        // Reads the account back from the server by the stored id, so the local and the server
        // record must agree.
        assertEquals(account, serverUser(user.getId()).get("account").getAsString());
    }

    @Test
    public void resetAForgottenPasswordWithTheCaptcha() {
        config();
        String account = account(), email = account + "@Mail-2.eu.example";
        // Registers the account directly through the service, blocking for its first answer, so
        // the reset has an account to find.
        service().register(account, PASSWORD, email).toBlocking().first();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ImageView captcha = (ImageView) screen.findViewById(R.id.captchaImage);
        // The captcha loads asynchronously; only once the image is shown is the code in Store
        // under the current JSESSIONID.
        Waits.until(() -> captcha.getDrawable() != null);
        String code = Store.get().captcha(SPUtil.getJsessionId(app()));
        type(screen, R.id.regist_email, email);
        // Types a code sure to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000", so the first submit must fail.
        type(screen, R.id.regist_captcha, code.equals("0000") ? "1111" : "0000");
        click(screen, R.id.forgot_submit);
        // a new captcha replaces the used one
        Waits.until(() -> ShadowToast.getLatestToast() != null && Store.get().captcha(SPUtil.getJsessionId(app())) != null);
        // The failed submit clears the captcha field.
        assertEquals("", text(screen, R.id.regist_captcha));

        // Types the code issued after the failure, not the used one.
        type(screen, R.id.regist_captcha, Store.get().captcha(SPUtil.getJsessionId(app())));
        click(screen, R.id.forgot_submit);
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Email sent!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Exactly one mail for the address proves the second submit sent it once.
        assertEquals(1, Store.get().mails(email).size());
    }
}
