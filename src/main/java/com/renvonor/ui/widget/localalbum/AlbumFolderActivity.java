/*
 * Lists the image folders that Helper supplies, ordered by image count, and returns one image to
 * the caller. That image is either taken with the camera or picked in AlbumImageActivity, and may
 * be cropped first. onCreate loads the folder map on a worker thread, then binds FolderAdapter on
 * the UI thread. The adapter also fills the shared folderNames list, which the item-click handler
 * indexes into. Results come back through onActivityResult by request code: 3 for the camera, 2
 * for a picked image and 5 for the crop. In crop mode, cases 3 and 2 set cropUri before calling
 * crop(); otherwise the image path is returned in intent_extra_local_image.
 */
package com.renvonor.ui.widget.localalbum;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonor.ui.activity.BaseActivity;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FileUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class AlbumFolderActivity extends BaseActivity{
    ListView folderList;
    ImageView progress;
    /**
     * Built by FolderAdapter's constructor in display order, so a list position maps to the folder
     * shown there. It stays null until the adapter exists.
     */
    List<String> folderNames;
    private boolean isCrop;
    /**
     * Destination file of the crop. Case 5 hands this URI back to the caller as the result
     * intent's data.
     */
    private Uri cropUri;

    @Override
    protected int getLayoutResId() {
        return R.layout.album_folder_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When true, each captured or picked image goes through crop() before it is returned, and
        // the result arrives under request code 5 instead of 3 or 2.
        this.isCrop = getIntent().getBooleanExtra("intent_extra_crop", false);

        NavigationBar nBar = (NavigationBar)findViewById(R.id.album_folder_list_nav);
        nBar.titleTv.setText("Choose Folder");
        nBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        nBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumFolderActivity.this.finish();
            }
        });

        nBar.operateBtn.setBackgroundResource(R.mipmap.btn_camera);
        nBar.operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // setCameraImgPath records the capture path in Helper, and case 3 reads it back
                // with getCameraImgPath. It must therefore run before the camera starts, and the
                // camera writes its picture to that same file through EXTRA_OUTPUT.
                String cameraPath = Helper.getInstance().setCameraImgPath();
                Logger.d("cameraPath: "+cameraPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                AlbumFolderActivity.this.startActivityForResult(intent, 3);
            }
        });

        folderList = (ListView)findViewById(R.id.album_folder_list_lv);

        // The spinner rotates until the folder load finishes. Its parent is then hidden and the
        // list shown in its place.
        progress = (ImageView)findViewById(R.id.album_folder_list_progress);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ty_rotate_anim);
        progress.startAnimation(animation);

        new Thread(new Runnable() {
            @Override
            public void run() {
                //load all folders
                Helper.getInstance().init(AlbumFolderActivity.this);

                //update list view
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isDestroy is checked so that a load finishing after the activity has
                        // closed does not touch its views or set an adapter.
                        if (!isDestroy){
                            folderList.setAdapter(new FolderAdapter(AlbumFolderActivity.this, Helper.getInstance().getFolders()));
                            progress.clearAnimation();
                            ((View)progress.getParent()).setVisibility(View.GONE);
                            folderList.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();

        // Reads folderNames rather than the map because only that list carries the sorted order;
        // position 0 is the folder holding the most images. The chosen name goes to
        // AlbumImageActivity, whose result arrives as request 2.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(AlbumFolderActivity.this, AlbumImageActivity.class);
                i.putExtra("intent_extra_folder_name", folderNames.get(position));
                AlbumFolderActivity.this.startActivityForResult(i, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled camera, picker or crop, is ignored and the
        // activity stays open on the folder list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3://从摄像头获得
                    final String cameraPath = Helper.getInstance().getCameraImgPath();
                    Logger.d("onActivityResult... cameraPath:"+cameraPath);
                    if (StringUtils.isBlank(cameraPath)) {//找不到
                        ToastHelper.showToast(AlbumFolderActivity.this, "Get picture failed!");
                    }else {
                        File file = new File(cameraPath);
                        if (!file.exists()) {
                            Logger.e("file not exist.");
                            ToastHelper.showToast(AlbumFolderActivity.this, "Get picture failed!");
                        }else{
                            // The captured file is both the crop's input and its output, so the
                            // cropped image replaces it.
                            if (this.isCrop){
                                this.cropUri = Uri.fromFile(file);
                                crop(this.cropUri);
                            }else{
                                // Without crop, the captured file's absolute path is returned in
                                // the caller's own intent after a one-second delay posted on a
                                // Handler bound to the main thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = AlbumFolderActivity.this.getIntent();
                                        intent.putExtra("intent_extra_local_image", new File(cameraPath).getAbsolutePath());
                                        AlbumFolderActivity.this.setResult(RESULT_OK, intent);
                                        AlbumFolderActivity.this.finish();
                                    }
                                }, 1000);
                            }
                        }
                    }
                    break;
                case 2:
                    // AlbumImageActivity stores the selected image's file path under this key
                    // before finishing with RESULT_OK.
                    String path = data.getStringExtra("intent_extra_local_image");
                    Logger.d("onActivityResult... image:"+path);
                    if (this.isCrop){
                        // The crop goes to the app's own file; the chosen photo stays as it is.
                        this.cropUri = Uri.fromFile(FileUtil.getDiskCache(this, System.currentTimeMillis()+".jpg"));
                        crop(Uri.fromFile(new File(path)));
                    }else{
                        // Without crop, the picked file is copied into the disk cache under a
                        // millisecond-timestamp name such as 1234567890123.png, and the copy's
                        // path is returned. If the copy fails, a toast is shown and the activity
                        // stays open.
                        File newFile = FileUtil.getDiskCache(this, System.currentTimeMillis()+".png");
                        try {
                            FileUtils.copyFile(new File(path), newFile);
                            Intent intent = getIntent();
                            intent.putExtra("intent_extra_local_image", newFile.getPath());
                            setResult(RESULT_OK, intent);
                            this.finish();
                        } catch (IOException e) {
                            Logger.e("", e);
                            ToastHelper.showToast(this, "System error!");
                        }
                    }
                    break;
                case 5://crop
                    Intent intent = getIntent();
                    // cropUri is set before crop() starts in both branches. If it is null here
                    // while crop mode is on, the camera path is used instead, which is where a
                    // camera crop writes its output.
                    if (this.cropUri==null && this.isCrop){
                        this.cropUri = Uri.fromFile(new File(Helper.getInstance().getCameraImgPath()));
                    }
                    // The caller receives the cropped file as the intent's data URI, not as an
                    // extra, so it reads this differently from the uncropped results.
                    intent.setData(this.cropUri);
                    setResult(RESULT_OK, intent);
                    this.finish();
                    break;
            }
        }
    }

    /**
     * Asks for a 1:1 crop of source, scaled to 500x500 JPEG. With "return-data" false, the image
     * arrives only through the file at cropUri, and request 5 reads nothing from data.
     */
    private void crop(Uri source){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);//黑边
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);// 输出图片大小
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        //直接输出到{@code output}
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cropUri);
        //不经由onActivityResult()的data返回Bitmap
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 5);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Turns the folder map into rows of thumbnail, name and count. As a side effect it replaces
     * the activity's folderNames, so a fresh adapter also resets what item clicks refer to.
     */
    class FolderAdapter extends BaseAdapter{
        private Map<String, List<Helper.LocalImage>> mFolders;
        private Context context;

        FolderAdapter(Context context, final Map<String, List<Helper.LocalImage>> folders){
            this.mFolders = folders;
            this.context = context;

            folderNames = new ArrayList<String>();
            Set<Map.Entry<String, List<Helper.LocalImage>>> set = folders.entrySet();
            for (Map.Entry<String, List<Helper.LocalImage>> entry : set){
                folderNames.add(entry.getKey());
            }

            // Sorts by image count, largest first. With A holding 3 images and B holding 10,
            // compare(A, B) returns 10.compareTo(3), which is positive, so B comes first. Folders
            // of equal size keep the map's iteration order because Collections.sort is stable.
            Collections.sort(folderNames, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    Integer lhsSize = folders.get(lhs).size();
                    Integer rhsSize = folders.get(rhs).size();
                    return rhsSize.compareTo(lhsSize);
                }
            });
        }

        @Override
        public int getCount() {
            // Equals folderNames' size, since that list holds each map key exactly once.
            return mFolders.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId carry no data; getView resolves each row through folderNames
            // instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row already holds its ViewHolder under TagHelper key 1. Otherwise the row
            // is inflated and a new holder is attached under that key.
            if (convertView!=null && convertView.getTag()!=null){
                viewHolder = (ViewHolder) TagHelper.getTag(convertView, 1);
            }else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.local_album_list, null);
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
                viewHolder.textView = (TextView)convertView.findViewById(R.id.textview);
                TagHelper.setTag(convertView, 1, viewHolder);
            }

            String name = folderNames.get(position);
            List<Helper.LocalImage> files = mFolders.get(name);
            // Shows for example Camera(12) for a folder named Camera with 12 images. The first
            // image's thumbnail is loaded only when the folder's list is non-empty.
            viewHolder.textView.setText(name+"("+files.size()+")");
            if (files.size()>0){
                ImageUtil.loadImageByUrl(viewHolder.imageView, files.get(0).getThumbnailUri());
            }

            return convertView;
        }


        private class ViewHolder{
            ImageView imageView;
            TextView textView;
        }
    }
}
