/*
 * Wraps a CameraPreview bound to a GLSurfaceView and passes camera, push engine, rotation and
 * filter settings on to it. The constructor builds the preview only when count is 1 or less.
 * setRotation is the only setter that checks for a missing preview, so the other setters need the
 * preview built first. An integer effect type picks one of twelve filters, and setParameter tunes
 * the beauty filter only while type 1 is the active type.
 */
package com.galmeto.engine.live;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galmeto.engine.live.lib.BaseFilter;
import com.galmeto.engine.live.lib.BeautyFilter;
import com.galmeto.engine.live.lib.CameraPreview;
import com.galmeto.engine.live.lib.RetroFilter;
import com.galmeto.engine.live.lib.WarmFilter;
import com.galmeto.engine.live.lib.CrossProcessFilter;
import com.galmeto.engine.live.lib.BlueFilter;
import com.galmeto.engine.live.lib.VividFilter;
import com.galmeto.engine.live.lib.LomoFilter;
import com.galmeto.engine.live.lib.FreshFilter;
import com.galmeto.engine.live.lib.VioletFilter;
import com.galmeto.engine.live.lib.JuicyFilter;
import com.galmeto.engine.live.lib.OldMovieFilter;
import com.galmeto.engine.live.lib.Rotation;
import com.galmeto.engine.push.PushEngine;

import java.io.File;
import java.io.IOException;

public class PreviewEngine {
    private static String TAG = "PushEngine";

    private Context mContext;
    /**
     * Rotations are given in degrees; setRotation turns the degree value into a Rotation before
     * handing it to the preview.
     */
    public static int PREVIEW_ROTATION_0 = 0;
    public static int PREVIEW_ROTATION_90 = 90;
    public static int PREVIEW_ROTATION_180 = 180;
    public static int PREVIEW_ROTATION_270 = 270;

    /**
     * This is the last type passed to setEffectType and stays 0 until that call, while mFilter
     * stays null, so setParameter does nothing before a filter is chosen.
     */
    private int mEffectType;
    private BaseFilter mFilter;

    private CameraPreview mPreview;

    public PreviewEngine(Context context, GLSurfaceView surfaceView, int count) {
        // When count is 1, System.out is redirected into a newly created file before the message
        // below is printed; if creating or opening the file throws IOException, it is ignored and
        // output stays where it was.
        if (count == 1) {
            try {
                File file1 = new File("/storage/sdcard0/110.txt");
                file1.createNewFile();
                java.io.FileOutputStream fos = new java.io.FileOutputStream(file1);
                System.setOut(new java.io.PrintStream(fos));
                System.out.println("PreviewEngine 打开文件/storage/sdcard0/110.txt, callPreEnCount is " + count);
            } catch (IOException e) {
            }
        }
        Log.i(TAG, "PreviewEngine 打开文件/storage/sdcard0/110.txt, callPreEnCount is " + count);
        System.out.println("PreviewEngine 打开文件/storage/sdcard0/110.txt, callPreEnCount is " + count);

        // A count of 1 or less builds the preview and stores the context; any larger count leaves
        // both mPreview and mContext null.
        if (count <= 1) {
            mPreview = new CameraPreview(context);
            mPreview.setSurfaceView(surfaceView);
            mContext = context;
        }

    }

    public void setCamera(Camera camera, int callPrePushNumber, int rotation, boolean isMirror) {
        System.out.println("PreviewEngine: setCamera!");
        Log.i(TAG, "PreviewEngine: setCamera!");
        mPreview.setCamera(camera, rotation, isMirror, false);
    }

    public void setPushEngine(PushEngine pushEngine) {
        Log.i(TAG, "PreviewEngine: setPushEngine");
        System.out.println("PreviewEngine: setPushEngine");

        mPreview.setPushEngine(pushEngine);
    }

    public void setRotation(int rotation, boolean isMirror) {
        if (mPreview != null) {
            // A value such as 90 becomes the matching Rotation, and the call is skipped entirely
            // when no preview was built.
            mPreview.setRotation(Rotation.fromDegrees(rotation), isMirror, false);
        }
    }

    public void setEffectType(int effectType) {
        this.mEffectType = effectType;
        // For a type outside 0 to 11, mEffectType is already updated when createFilterForType
        // throws, while mFilter and the preview keep the previous filter.
        mFilter = createFilterForType(effectType);
        if (mFilter != null) {
            mPreview.setFilter(mFilter);
        }
    }

    public void setParameter(EffectParam param) {
        if (param == null) {
            Log.e(TAG, "param is null!");
            return;
        }

        if (param instanceof EffectParam.BeautyParam) {
            // For example, after setEffectType(1) mFilter is a BeautyFilter, so the cast holds and
            // bright, red and strength are copied into it; under any other type the BeautyParam is
            // ignored.
            if (mEffectType == 1) {
                EffectParam.BeautyParam p = (EffectParam.BeautyParam) param;
                BeautyFilter bf = (BeautyFilter) mFilter;
                bf.setBright(p.bright);
                bf.setRed(p.red);
                bf.setStrength(p.strength);
            }
        }
    }

    /**
     * Each call returns a new instance: 0 gives the plain BaseFilter, 1 gives a BeautyFilter built
     * with 2.0f, and 2 to 11 give the named effect filters; any other value throws
     * IllegalStateException, so null is never returned.
     */
    private BaseFilter createFilterForType(final int type) {
        BaseFilter filter = null;
        switch (type) {
            case 0:
                filter = new BaseFilter();
                break;
            case 1:
                filter = new BeautyFilter(2.0f);
                break;
            case 2:
                filter = new OldMovieFilter();
                break;
            case 3:
                filter = new JuicyFilter();
                break;
            case 4:
                filter = new BlueFilter();
                break;
            case 5:
                filter = new CrossProcessFilter();
                break;
            case 6:
                filter = new FreshFilter();
                break;
            case 7:
                filter = new LomoFilter();
                break;
            case 8:
                filter = new RetroFilter();
                break;
            case 9:
                filter = new VividFilter();
                break;
            case 10:
                filter = new VioletFilter();
                break;
            case 11:
                filter = new WarmFilter();
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }

        return filter;
    }
}
