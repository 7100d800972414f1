/*
 * Checks the still-photo screen on Robolectric's fake camera and surface. The surface callbacks
 * are fired by hand to open the camera, and preview sizes are set before the surface change makes
 * the screen choose sizes. Shooting, Retake, the camera key and Done are then driven in turn.
 */
package com.renvonor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.synolia.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    // The viewfinder shows the back camera, at a picture size the camera has; a shot is saved to a
    // file, Retake goes back to the viewfinder, the camera key shoots as save does, Done hands the
    // file's path back
    @Test
    public void takeAPhoto() {
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The fake holder never creates a surface by itself, so every registered callback is told
        // one exists; that opens the camera read below.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // Sizes are replaced after the camera is open but before surfaceChanged, when the screen
        // picks its sizes for the 480 by 800 surface.
        shadowOf(parameters).initSupportedPreviewSizes(); // a preview size that is no picture size comes first
        shadowOf(parameters).addSupportedPreviewSize(1024, 768);
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 800);
        assertTrue(shadowOf(camera).isPreviewing());
        // Whatever preview size is chosen, the picture size must come from the camera's own
        // supported list.
        assertTrue(parameters.getSupportedPictureSizes().contains(parameters.getPictureSize()));
        View retake = screen.findViewById(R.id.cancel), done = screen.findViewById(R.id.done);
        assertEquals(View.GONE, done.getVisibility());

        screen.findViewById(R.id.save_pic).performClick();
        // The saved file is read from the screen's field; a non-zero length shows the shot was
        // written.
        File photo = ReflectionHelpers.getField(screen, "picture");
        assertTrue(photo.length() > 0);
        assertEquals(View.VISIBLE, retake.getVisibility());
        assertTrue(!shadowOf(camera).isPreviewing());
        retake.performClick();
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.GONE, done.getVisibility());
        // The hardware camera key takes the save button's path: the preview stops and Done
        // appears.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertEquals(View.VISIBLE, done.getVisibility());
        assertTrue(!shadowOf(camera).isPreviewing());
        retake.performClick();

        screen.findViewById(R.id.save_pic).performClick();
        done.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(CameraActivity.TAKE_SUCCESS, shadowOf(screen).getResultCode());
        // The path handed back equals the file seen after the first shot, so later shots reuse
        // that file.
        assertEquals(photo.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra(CameraActivity.FILE_PATH));
    }
}
