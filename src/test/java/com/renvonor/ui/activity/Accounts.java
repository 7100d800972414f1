/*
 * Collects the static helpers the screen tests share. It creates signed-in users through the app's
 * own HttpService, reads the stub server's store directly, loads the server's config, and types
 * into, clicks and reads views. Network calls block on the test thread through
 * toBlocking().first(), while clicks idle the main looper so posted work runs. started and
 * returnTo together act out a start-for-result round trip between two screens. Gallery answers
 * media-store image queries with a single row pointing at photo, which a test must set before any
 * query.
 */
package com.renvonor.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.http.HttpService;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;
import com.synolia.stub.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** What the screens' tests share: users made on the stub server, its settings, and typing, clicking and reading. */
final class Accounts {

    /**
     * Every account made here shares this password, so a test can sign in again with it.
     */
    static final String PASSWORD = "secret1";
    /**
     * Shared by all tests in the JVM; incrementAndGet keeps names distinct even when two are made
     * in the same millisecond.
     */
    private static final AtomicInteger serial = new AtomicInteger();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static HttpService service() {
        return HttpApi.getInstance().getService();
    }

    /** A new account name. */
    static String account() {
        // The clock's last eight digits plus the counter, unpadded. For example, a clock ending
        // 00012345 with serial 3 gives "acc12345x3".
        return "acc" + System.currentTimeMillis() % 100000000 + "x" + serial.incrementAndGet();
    }

    static UserInfo signedIn() {
        return signedIn(account());
    }

    /** Registers a new user through the app's own service and stores him as signed in, as SignUpActivity does. */
    static UserInfo signedIn(String account) {
        // The register reply is dropped, and the user is read back on the next line instead.
        service().register(account, PASSWORD, account + "@mail.example").toBlocking().first();
        // Throws a NullPointerException if the reply carries no record.
        UserInfo user = service().checkLogin(1).toBlocking().first().getRecord().getUserInfo();
        SPUtil.saveUserLoginInfo(app(), user);
        return user;
    }

    /** The user as the stub server holds him. */
    static JsonObject serverUser(int id) {
        // Reads the stub server's store without HTTP, so a test can check exactly what the server
        // recorded.
        return Store.get().user(id);
    }

    /** The server's config, as MainActivity keeps it. */
    static void config() {
        // Blocks on the config query and hands its record to SystemConfig, so screens created
        // afterwards read the server's values.
        SystemConfig.setConfigs(service().queryConfigs().toBlocking().first().getRecord());
    }

    /** A small PNG photo. */
    static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Makes a 60x40 RGB image whose pixels are all zero, written as PNG in memory. An
            // IOException is rethrown as AssertionError, so callers need no throws clause.
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text directly, so text watchers fire but no key events are sent. The cast fails if
     * the id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window's decor view, which covers views outside the content area as well.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Clicks, then lets the main looper run (ButterKnife's click debouncing clears there). */
    static void click(Activity a, int id) {
        // performClick runs the listener at once, and idling then drains whatever the listener
        // posted to the main looper.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the caller started (for a result), created as the system would. */
    static <T extends Activity> T started(Activity caller, Class<T> screen) {
        // Copies the intent the caller started into a new Intent, then runs the screen through the
        // full creation sequence with setup.
        return Robolectric.buildActivity(screen, new Intent(Screens.started(caller))).setup().get();
    }

    /** Hands the finished screen's result back to the caller that started it. */
    static void returnTo(Activity caller, Activity screen) {
        // Tags the result with an intent naming the screen's class, which receiveResult matches
        // against the caller's started intents to find the request code.
        shadowOf(caller).receiveResult(new Intent(caller, screen.getClass()), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The device's media store with one photo in its "Camera" folder (and no thumbnails). */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can set the file before the provider is queried; query throws a
         * NullPointerException while it is null.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any other URI gets null, which callers see as no result.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return null;
            // Built with the caller's projection. Values for columns outside it are dropped, so
            // the one row fits any projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The id 7, orientation 0 and bucket name are fixed; only the path comes from photo.
            cursor.newRow().add(MediaStore.Images.Media._ID, 7).add(MediaStore.Images.Media.DATA, photo.getPath())
                    .add(MediaStore.Images.Media.ORIENTATION, 0).add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            return cursor;
        }

        /**
         * Returns true so the provider counts as loaded, while the write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
