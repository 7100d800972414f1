package com.renvonor.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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

    /** The device's media store with one photo in it (and no thumbnails). */
    public static class Gallery extends ContentProvider {
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{7, photo, 0});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickImageFromGallery() throws Exception {
        byte[] bytes = {1, 2, 3, 4};
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        Files.write(photo.toPath(), bytes);
        Gallery.photo = photo.getPath();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Gallery.class).create(info);

        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.main_grid);
        Waits.until(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(PickImageActivity.PICK_SUCCESS, shadow.getResultCode());
        File copy = new File(shadow.getResultIntent().getStringExtra(PickImageActivity.FILE_PATH));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
