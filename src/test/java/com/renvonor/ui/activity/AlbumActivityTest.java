/*
 * Drives the photo album screens. One is a full-screen pager over a list of image URIs; the other
 * is the local picker, which runs from a folder list to an image grid fed by a fake media
 * provider. The pager test counts pages and toggles the header bar by single taps. The picker test
 * checks that a ticked photo survives opening and closing its preview, and that OK returns its
 * path.
 */
package com.renvonor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvonor.Waits;
import com.renvonor.ui.widget.AlbumViewPager;
import com.renvonor.ui.widget.localalbum.AlbumFolderActivity;
import com.renvonor.ui.widget.localalbum.AlbumImageActivity;
import com.synolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void albumFullScreen() {
        // Three URIs give three pages, and the counter reads position plus one over the total: the
        // first page shows 1/3 and index 2 shows 3/3.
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
        // The pager's first child is the current page's photo; each tap is a whole single-tap
        // gesture, so two taps bring the bar back to its first state.
        tap(photo);
        assertEquals(View.GONE, bar.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, bar.getVisibility());

        pager.setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
        // Back in the header only finishes the activity; no result is checked here.
        activity.findViewById(R.id.album_view_head_back).performClick();
        assertTrue(activity.isFinishing());
    }

    // A picked photo stays picked after its full-screen preview is closed, and OK returns it
    @Test
    public void pickedPhotoStaysPickedAfterThePreview() throws Exception {
        // A real PNG goes into the public DCIM folder and Accounts.Gallery is registered under the
        // MediaStore authority, so the folder screen's media query finds exactly this one photo.
        Accounts.Gallery.photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shell.png");
        Accounts.Gallery.photo.getParentFile().mkdirs();
        Files.write(Accounts.Gallery.photo.toPath(), Accounts.png());
        Robolectric.setupContentProvider(Accounts.Gallery.class, MediaStore.AUTHORITY);
        AlbumFolderActivity folders = Robolectric.buildActivity(AlbumFolderActivity.class).setup().get();
        ListView folderList = folders.findViewById(R.id.album_folder_list_lv);
        // The folder adapter is set only once the query finishes; position 0 is the only folder.
        Waits.until(() -> folderList.getAdapter() != null);
        folderList.performItemClick(null, 0, 0);
        AlbumImageActivity images = Accounts.started(folders, AlbumImageActivity.class);
        GridView grid = images.findViewById(R.id.album_images);
        View ok = images.findViewById(R.id.navigation_operate_ibtn);
        Waits.until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.album_images_item_radio).performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());

        // Tapping the image rather than its radio opens the full-screen preview; Back closes it,
        // and idling the main looper lets that return reach the grid before the radio is read.
        grid.getChildAt(0).findViewById(R.id.album_images_item_iv).performClick();
        images.onBackPressed(); // closes the preview
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) grid.getChildAt(0).findViewById(R.id.album_images_item_radio)).isChecked());
        ok.performClick();
        // OK finishes with RESULT_OK and the picked file's path under intent_extra_local_image.
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        assertEquals(Accounts.Gallery.photo.getPath(), shadowOf(images).getResultIntent().getStringExtra("intent_extra_local_image"));
    }

    /**
     * Sends a down and an up at one point 50 ms apart, then advances the main looper past the
     * double-tap timeout plus 100 ms, so any handler waiting to rule out a second tap has run
     * before the caller checks the bar.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }
}
