/*
 * Lets the user choose an image from the device's media store and returns the path of a private
 * copy of it. A background thread queries external images newest first. It records each image's
 * path in urlsList and its content URIs and orientation in imageList, then sends one message to
 * the handler. The handler builds the grid adapter on the main thread from urlsList, so the grid
 * shows nothing until the scan ends. Tapping an item copies that file into the disk cache and
 * returns the copy's path with PICK_SUCCESS. The back key returns code 2 without data.
 */
package com.renvonor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvonor.adapter.PickImageAdapter;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FileUtil;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class PickImageActivity extends Activity {
	/**
	 * Extra key under which the copied file's path is returned to the caller.
	 */
	public static final String FILE_PATH = "filePath";
	public static final int PICK_SUCCESS = 1;

	private PickImageAdapter adapter;
	private GridView gridView;
	/**
	 * Each entry holds values under IMAGE_ORIGINAL_URI, IMAGE_THUMBNAIL_URI and IMAGE_ORIENTATION;
	 * it is filled alongside urlsList, so one index means one image in both lists.
	 */
	private List<SparseArray<Object>> imageList = new ArrayList<SparseArray<Object>>();
	/**
	 * Absolute file paths; the only list handed to the adapter and read by the click handler.
	 */
	private List<String> urlsList = new ArrayList<String>();
	private int type;
	public static final int IMAGE_ORIGINAL_URI = 1;
	public static final int IMAGE_THUMBNAIL_URI = 2;
	public static final int IMAGE_ORIENTATION = 3;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter = new PickImageAdapter(PickImageActivity.this, urlsList);
			gridView.setAdapter(adapter);
			gridView.setOnScrollListener(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pickimage_layout);
		type = getIntent().getIntExtra("Type", 0);
		NavigationBar nbar = (NavigationBar) findViewById(R.id.pickimage_nbar);
		nbar.titleTv.setText("Choose Image");
		nbar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		nbar.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.main_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The file name comes from the current time in milliseconds, so each pick makes a
				// new copy rather than returning the original path.
				File newFile = FileUtil.getDiskCache(PickImageActivity.this,
						System.currentTimeMillis() + ".png");
				try {
					FileUtils.copyFile(new File(urlsList.get(position)),
							newFile);
					Intent data = new Intent();
					data.putExtra(FILE_PATH, newFile.getPath());
					// On a copy failure the screen stays open and only a toast is shown.
					setResult(PICK_SUCCESS, data);
					finish();
				} catch (IOException e) {
					Logger.e("cope file error", e);
					ToastHelper.showToast(PickImageActivity.this,
							"System error!");
				}
			}
		});

		initImage();
	}

	private synchronized void initImage() {
		// Scans off the main thread after a one-second pause.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Logger.e("", e);
				}
				String[] projection = new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
				final Cursor mCursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null,
						MediaStore.Images.Media.DATE_TAKEN + " DESC");
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						int id = mCursor.getInt(0);
						String path = mCursor.getString(1);
						File file = new File(path);
						// Rows whose file is gone are skipped and added to neither list.
						if (!file.exists())
							continue;

						String thumbnail = getThumbnail(id);
						String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
								.buildUpon().appendPath(Integer.toString(id))
								.build().toString();

						if (StringUtils.isBlank(uri))
							continue;
						// Falls back to the full image URI when no thumbnail row exists.
						if (StringUtils.isBlank(thumbnail))
							thumbnail = uri;

						SparseArray<Object> sa = new SparseArray<Object>();
						sa.put(IMAGE_ORIGINAL_URI, uri);
						sa.put(IMAGE_THUMBNAIL_URI, thumbnail);
						int orientation = mCursor.getInt(2);
						// Stored value is 360 minus the shifted angle, for example 0 gives 360, 90
						// gives 270 then 90, and 270 gives 450 then -90.
						if (orientation != 0)
							orientation += 180;

						sa.put(IMAGE_ORIENTATION, 360 - orientation);
						imageList.add(sa);
						urlsList.add(path);
					}
					// Sent once after the loop, even if no rows matched, so the adapter may be
					// built over an empty list.
					handler.sendEmptyMessage(0);
					mCursor.close();
				}
			}
		}.start();
	}

	/**
	 * Looks up the first thumbnail row for the image id and returns its content URI, or null when
	 * the query yields nothing; the cursor is closed in both branches.
	 */
	private String getThumbnail(int id) {
		String thumbnail = null;
		String[] projection = new String[] {
				MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
				new String[] { "" + id }, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int thumbnailId = cursor.getInt(0);
			thumbnail = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
					.buildUpon().appendPath(Integer.toString(thumbnailId))
					.build().toString();
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return thumbnail;
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is still passed to super after the result is set.
			setResult(2);
			finish();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
