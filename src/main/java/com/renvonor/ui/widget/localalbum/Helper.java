/*
 * Holds one shared index of the device's images, grouped by the bucket display name MediaStore
 * gives each image's folder. init scans and then swaps the whole map in at the end, so isInited
 * turns true only after a full scan and readers never see a half-built map. Each entry keeps the
 * content URI, a thumbnail URI and the file path. The class also makes and remembers the path for
 * the next camera shot, so the code that starts the camera and the code that handles its result
 * share one path.
 */
package com.renvonor.ui.widget.localalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photos by folder, read from MediaStore, and the file a camera shot goes to.
 */
public class Helper {

    /**
     * Created eagerly, so every caller shares the same folders and camera path.
     */
    private static final Helper instance = new Helper();

    /**
     * Null until the first init finishes; keyed by bucket name, with each list ordered by date
     * taken, newest first.
     */
    private Map<String, List<LocalImage>> folders;
    private String cameraImgPath;

    public static Helper getInstance() {
        return instance;
    }

    /**
     * Scans MediaStore (newest first) and replaces the folders; blocks, so it runs off the main
     * thread. Rows whose file is gone are skipped.
     */
    public synchronized void init(Context context) {
        // Built locally and published only at the end, so during a rescan the old map stays
        // readable.
        Map<String, List<LocalImage>> scanned = new HashMap<String, List<LocalImage>>();
        ContentResolver resolver = context.getContentResolver();
        // Column order matters: index 0 is _ID, 1 is DATA (the file path) and 2 is the bucket
        // name, as they are read below.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // The content URI is the base URI with the row id appended, e.g. id 42 gives
                // .../images/media/42.
                String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(cursor.getString(0)).toString();
                // Images whose buckets have the same display name share one list, even when the
                // folders lie in different places.
                List<LocalImage> folder = scanned.get(cursor.getString(2));
                if (folder == null) {
                    folder = new ArrayList<LocalImage>();
                    scanned.put(cursor.getString(2), folder);
                }
                // Each image costs one extra thumbnail query, so scan time grows with the row
                // count.
                folder.add(new LocalImage(uri, thumbnail(resolver, cursor.getLong(0), uri), path));
            }
            cursor.close();
        }
        folders = scanned;
    }

    /**
     * The image's thumbnail URI, or the image's own URI when it has none.
     */
    private String thumbnail(ContentResolver resolver, long imageId, String uri) {
        // Asks only for the thumbnail's id, and the URI is rebuilt from it the same way as the
        // image's URI.
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Thumbnails._ID});
        if (cursor == null) {
            return uri;
        }
        // With no thumbnail row the image's own uri comes back unchanged, so every entry has a
        // usable thumbnail URI.
        if (cursor.moveToFirst()) {
            uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.buildUpon().appendPath(cursor.getString(0)).toString();
        }
        cursor.close();
        return uri;
    }

    public boolean isInited() {
        return folders != null;
    }

    public Map<String, List<LocalImage>> getFolders() {
        return folders;
    }

    /**
     * Makes and remembers a new file path in the camera folder for the next shot.
     */
    public String setCameraImgPath() {
        // Uses a Camera folder under the public DCIM directory; mkdirs does nothing when the
        // folder exists, and its result is not checked.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The name is IMG_ plus the current time in milliseconds; getCameraImgPath returns this
        // path until the next call.
        cameraImgPath = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return cameraImgPath;
    }

    public String getCameraImgPath() {
        return cameraImgPath;
    }

    /**
     * An immutable record of one scanned image.
     */
    public static class LocalImage {
        private final String originalUri;
        private final String thumbnailUri;
        private final String path;

        LocalImage(String originalUri, String thumbnailUri, String path) {
            this.originalUri = originalUri;
            this.thumbnailUri = thumbnailUri;
            this.path = path;
        }

        public String getOriginalUri() {
            return originalUri;
        }

        public String getThumbnailUri() {
            return thumbnailUri;
        }

        public String getPath() {
            return path;
        }
    }
}
