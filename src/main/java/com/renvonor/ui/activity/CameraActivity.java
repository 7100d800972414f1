/*
 * Takes one portrait photo with the device camera and returns its file path to the caller. The
 * surface callbacks own the camera: it is opened when the preview surface is created, configured
 * and started when the surface gets its size, and released when the surface is destroyed. The
 * previewing flag, shared by the touch, button, key and surface handlers, tracks whether the
 * preview runs. A shot clears the flag; the picture callback stops the preview and writes a 90°
 * rotated JPEG to a fixed cache file, and Retake restarts the preview. Done returns the path with
 * TAKE_SUCCESS, while back returns result code 2.
 */
package com.renvonor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.renvonor.util.FileUtil;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍照Activity
 */
public class CameraActivity extends Activity {
    /**
     * Result code sent with the photo path; the back key uses 2 instead.
     */
    public static final int TAKE_SUCCESS = 0x01;

    /**
     * Extra key under which the result intent carries the absolute path of the saved JPEG.
     */
    public static final String FILE_PATH = "filepath";

    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private LinearLayout btnSave;
    private LinearLayout cancelBtn;
    private LinearLayout doneBtn;


    /**
     * Fixed cache file reused for every shot; each new shot deletes the previous file first.
     */
    private File picture;
    // True while the preview runs: takePicture and autoFocus are only valid then.
    private boolean previewing;

    private static final String TAG = "CameraActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked to match the fixed 90° display orientation and picture rotation used
        // below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_camera_layout);

        setupViews();
    }

    private void setupViews() {
        surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && previewing) {
                    // 点击屏幕时自动对焦
                    camera.autoFocus(null);
                }
                // Every touch is consumed, including moves and releases, not only the presses that
                // trigger focus.
                return true;
            }
        });
        Log.d(TAG, "surfaceView=" + surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Push buffers are the surface type camera previews needed on old platform versions; newer
        // versions set it on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        btnSave = (LinearLayout) findViewById(R.id.save_pic);
        cancelBtn = (LinearLayout) findViewById(R.id.cancel);
        doneBtn = (LinearLayout) findViewById(R.id.done);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a shot the preview is stopped until Retake, so a press then takes nothing.
                if (!previewing) {
                    return;
                }
                // Retake and Done appear as soon as a shot starts.
                cancelBtn.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.VISIBLE);
                if (picture.exists()) {
                    picture.delete();
                }
                takePic();
            }
        });

        /**
         * 取消
         */
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBtn.setVisibility(View.GONE);
                doneBtn.setVisibility(View.GONE);
                if (camera == null) {
                    return;
                }
                // Restarting the preview lets the save button shoot again; the old file is removed
                // on that next shot.
                camera.startPreview();
                previewing = true;
            }
        });
        /**
         * 保存
         */
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The caller reads the image from this path rather than from the intent itself.
                data.putExtra(FILE_PATH, picture.getAbsolutePath());
                setResult(TAKE_SUCCESS, data);
                finish();
            }
        });

        cancelBtn.setVisibility(View.GONE);
        doneBtn.setVisibility(View.GONE);//一开始确定和取消按钮不显示
        // The file name is constant, so each run overwrites the same cache file.
        String filepath = FileUtil.getDiskCache(this, "takePhoto" + ".jpg").getAbsolutePath();// 照相后写入图片路径
        picture = new File(filepath);
    }


    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The preview stays stopped so the shot remains on screen until Retake restarts it.
            camera.stopPreview(); //停止浏览
            //生成Bitmap对象，并保存
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            //旋转90度
            Matrix matrix = new Matrix();
            // Same 90° as the preview's display orientation, so the saved image is upright like
            // the preview.
            matrix.setRotate(90);
            // Returns a new rotated bitmap, e.g. a 1600×1200 frame becomes 1200×1600.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            //写入文件
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(picture);
                // Any error while opening or writing is only logged; the stream is still closed in
                // finally.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

            } catch (Exception e) {
                Logger.e("", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.e("", e);
                    }
                }
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The camera and search keys take a picture as the save button does, and returning true
        // stops the key from going further.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH) {//按下拍照键或者是搜索键时
            btnSave.performClick(); //执行拍照
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns result code 2 with no path.
            setResult(2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 执行拍照操作
     */
    private void takePic() {
        // Cleared before the shot so touches and the save button stop calling autoFocus and
        // takePicture until the preview runs again.
        previewing = false;
        camera.takePicture(null, null, pictureCallback);
    }


    // SurfaceHolder回调函数
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        // 当surface被创建的时候被调用，一般在这里调用camera.open()打开相机，
        // 也可以在surfaceView创建的时候打开
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCallback====");
            // Opens the first back-facing camera; if attaching the preview fails it is released
            // and left null, which surfaceChanged and Retake check.
            camera = Camera.open();
            try {
                // 通过surfaceview显示取景画面
                camera.setPreviewDisplay(holder);
            } catch (IOException exception) {
                camera.release();
                camera = null;
            }

        }

        // 当surface的尺寸被改变的时候被调用，camera 启动浏览，开始浏览
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                                   int h) {
            Log.i(TAG, "====surfaceChanged");
            // surfaceCreated leaves no camera when the preview could not be attached.
            if (camera == null) {
                return;
            }
            // These sizes are only logged here; the same list then supplies the preview size
            // below.
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

            for (Camera.Size s : sizes) {
                Log.i(TAG, "size width=" + s.width + ",height=" + s.height);
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);//设置图片格式
            List<String> focus = parameters.getSupportedFocusModes();
            // Auto focus is chosen only when the camera lists it; otherwise the default focus mode
            // stays.
            if (focus.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setDisplayOrientation(90);//设置相机旋转角度，默认为0 即使用系统摄像头默认位置，一般方向为横

            // The picture size is the first supported picture size, and the preview size the
            // first supported preview size; the two lists need not share a size.
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            parameters.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);

            parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);

            // Parameters are applied before the preview starts, and previewing becomes true only
            // once it runs.
            camera.setParameters(parameters);
            camera.startPreview();
            previewing = true;

        }

        // 当surface被销毁的时候被调用,关闭摄像头
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "====surfaceDestroyed");
            // Cleared first so no touch or key uses the camera after release; a null camera means
            // it was never opened with a preview.
            previewing = false;
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    };

}
