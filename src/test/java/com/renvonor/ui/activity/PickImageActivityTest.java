/*
 * Checks that picking a gallery image returns a copy of the picked file. It writes a four-byte
 * file, serves it through Accounts.Gallery registered under the MediaStore authority, and opens
 * PickImageActivity. It taps the only grid cell, then reads the result code and the copied file's
 * path from the activity's result intent.
 */
package com.renvonor.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.widget.GridView;

import com.renvonor.Waits;
import com.synolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {

    @Test
    public void pickImageFromGallery() throws Exception {
        byte[] bytes = {1, 2, 3, 4};
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        Files.write(photo.toPath(), bytes);
        // The provider serves this file, so it has to be set before the provider is registered and
        // queried.
        Accounts.Gallery.photo = photo;
        // Registering under MediaStore.AUTHORITY sends the activity's media store queries to
        // Gallery.
        Robolectric.setupContentProvider(Accounts.Gallery.class, MediaStore.AUTHORITY);

        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.main_grid);
        Waits.until(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity shadow = shadowOf(activity);
        // The file path comes back through the result intent, and the byte comparison proves the
        // copy has the same content as the photo.
        assertEquals(PickImageActivity.PICK_SUCCESS, shadow.getResultCode());
        File copy = new File(shadow.getResultIntent().getStringExtra(PickImageActivity.FILE_PATH));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
