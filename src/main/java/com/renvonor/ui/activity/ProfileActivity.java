/*
 * Shows the logged-in user's profile, read from local login storage, and lets each item be edited.
 * The birthday is picked in a wheel dialog and sent to the server; the stored copy and label
 * change only after a successful reply. Email, area, sex and nickname come back from child screens
 * through onActivityResult and are only saved locally here. A new avatar goes through a chain that
 * shares thumbnail, filePath and the progress dialog: album pick, JPEG write on a background
 * thread, multipart upload, avatar change call, then a user query that refreshes the picture.
 * Leaving by the back key or the bar's back arrow returns the edited UserInfo to the caller.
 */
package com.renvonor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.localalbum.AlbumFolderActivity;
import com.renvonor.ui.widget.wheel.ScreenInfo;
import com.renvonor.ui.widget.wheel.WheelMain;
import com.renvonor.util.FileUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfileActivity extends BaseActivity {

	/**
	 * Working copy of the user, loaded in onCreate; every edit updates it and saves it back to
	 * local storage, and it is the object returned on exit.
	 */
	private UserInfo mUserInfo;
	@Bind(R.id.profile_avatarimgv)
	CircleImageView mAvatarImgv;
	@Bind(R.id.profile_nickname)
	TextView mNickNameTv;
	@Bind(R.id.profile_sex)
	ImageView mSexImgv;
	@Bind(R.id.profile_area)
	TextView mAreaTv;
	@Bind(R.id.profile_birthday)
	TextView mBirthDayTv;
	@Bind(R.id.profile_email)
	TextView mEmailTv;
	@Bind(R.id.profile_nav_bar)
	NavigationBar mNbar;

	private String birthday;
	/**
	 * Avatar bitmap picked in onActivityResult; saveFile compresses it and updateAvatar reads its
	 * size, so it must stay unrecycled until that chain ends.
	 */
	private Bitmap thumbnail;
	/**
	 * Kept in a field so the dialog's Confirm listener can read the chosen date after
	 * clickBirthday returns.
	 */
	private WheelMain wheelMain;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ProgressDialog mProgressDialog;
	/**
	 * Path of the JPEG written by saveFile, read afterwards by uploadHeadFile on the UI thread.
	 */
	private String filePath;

	@Override
	protected int getLayoutResId() {
		return R.layout.ty_me_profile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below reads this object, so stored login info must exist before this screen
		// opens.
		mUserInfo = SPUtil.getUserLoginInfo(this);
		mProgressDialog = new ProgressDialog(this);
		mNbar.titleTv.setText(getString(R.string.me_edit_profile));
		mNbar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		mNbar.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Gives the same result as the back key in onKeyDown, so the caller receives the
				// edited user either way.
				data.putExtra("intent_extra_userinfo", mUserInfo);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		ImageUtil.loadImageByUrl(mAvatarImgv,  ImageUtil.head(this, mUserInfo.getHeadimg(), mUserInfo.getId(), "A"));
		// The stored birthday is epoch milliseconds; formatting turns it into year-month-day text
		// for the label.
		birthday = dateFormat.format(new Date(mUserInfo.getBirthday()));
		mNickNameTv.setText(mUserInfo.getNickname());
		mBirthDayTv.setText(birthday);
		mEmailTv.setText(mUserInfo.getEmail());
		// Sex code 2 shows the man icon and 1 the women icon; any other value, or null, leaves the
		// layout's default image.
		if(new Integer(2).equals(mUserInfo.getSex())){
			mSexImgv.setImageResource(R.mipmap.kk_sex_icon_man);
		}else if(new Integer(1).equals(mUserInfo.getSex())){
			mSexImgv.setImageResource(R.mipmap.kk_sex_icon_women);
		}

		mAreaTv.setText(mUserInfo.getAreaName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Frees the avatar bitmap's pixels once the screen is gone.
		if (thumbnail != null && !thumbnail.isRecycled()) {
			thumbnail.recycle();
			thumbnail = null;
		}

	}


	/**
	 * Opens a date wheel preset to the stored birthday; only Confirm passes the picked value on to
	 * updateBirthday.
	 */
	public void clickBirthday(View view) {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(mUserInfo.getBirthday()));

        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so adding 1 turns March's 2 into 3 for the wheel.
        int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this).setTitle("Choose the date: ").setView(timepickerview)
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the wheel's text straight to the server; it must match dateFormat
						// for the later parse in updateBirthday to succeed.
						updateBirthday( wheelMain.getTime());
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();

 	}

	/**
	 * Request codes 6 to 9 and 1 select the branch in onActivityResult that applies the returned
	 * value.
	 */
	public void clickEmail(View view) {
		Intent it = new Intent(this, EditEmailActivity.class);
		it.putExtra("email", mUserInfo.getEmail());
		startActivityForResult(it, 6);
	}

	public void clickArea(View view) {
		startActivityForResult(new Intent(this, ChooseCityActivity.class), 7);
	}

	public void clickSex(View view) {
		Intent it = new Intent(this, ChooseSexActivity.class);
		it.putExtra("sex", mUserInfo.getSex());
		startActivityForResult(it, 8);
	}

	public void clickNickName(View view) {
		Intent it = new Intent(this, EditNameActivity.class);
		it.putExtra("name", mUserInfo.getNickname());
		startActivityForResult(it, 9);
	}

	public void clickAvatar(View view) {
		Intent it = new Intent(this, AlbumFolderActivity.class);
		// Asks the album screen to crop the chosen picture; the result arrives under request code
		// 1.
		it.putExtra("intent_extra_crop", true);
		startActivityForResult(it, 1);
	 }

	 /**
	  * Sends only the birthday to the server, with the other four arguments null, and updates the
	  * local copy and label only after a successful reply.
	  */
	 public void updateBirthday( final String birthday){
		 mProgressDialog.show();
		 compositeSubscription.add( HttpApi.getInstance().getService().changeUserInfo(null, null, null, null, birthday)
		 .subscribeOn(Schedulers.io())
		 .observeOn(AndroidSchedulers.mainThread())
		 .subscribe(new Action1<BaseResp>() {
			 @Override
			 public void call(BaseResp baseResp) {
				 mProgressDialog.dismiss();
				 if(baseResp.isSucc()){
					 Date tDate = new Date();
					 try {
						 // If the text fails to parse, tDate keeps the current time, and that is
						 // what gets stored.
						 tDate = dateFormat.parse(birthday);
					 } catch (ParseException e) {
						Logger.e("", e);
					 }

					 mUserInfo.setBirthday(tDate.getTime());
					 SPUtil.saveUserLoginInfo(ProfileActivity.this, mUserInfo);
					 mBirthDayTv.setText(birthday);

				 }else{
					 ToastHelper.showToast(ProfileActivity.this, baseResp.getReturnMsg());
					 // An expired session also opens the login screen on top of this one.
					 if(baseResp.isSessionExpired()){
						 startActivity( new Intent(ProfileActivity.this, LoginActivity.class));
					 }
				 }
			 }
		 }, new Action1<Throwable>() {
			 @Override
			 public void call(Throwable throwable) {
				 Logger.e("", throwable);
				 mProgressDialog.dismiss();
				 ToastHelper.showToast(ProfileActivity.this, "Network error!");
			 }
		 }));

	 }

	 /**
	  * First step of the avatar chain: writes thumbnail off the UI thread to a new JPEG named by
	  * the current time in milliseconds, with the dialog made non-cancelable.
	  */
	 public void saveFile(){
		 mProgressDialog.setMessage("Save...");
		 mProgressDialog.show();
		 mProgressDialog.setCancelable(false);

		 new Thread(){
			 @Override
			 public void run() {
 				 filePath = FileUtil.getDiskCache(ProfileActivity.this, System.currentTimeMillis() + ".jpg").getAbsolutePath();
				 try {
					 FileOutputStream out = new FileOutputStream(filePath);
					 // Quality 100 is the highest JPEG setting.
					 thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
					 out.close();
					 // The upload is started back on the UI thread because it updates the progress
					 // dialog and adds to compositeSubscription.
					 runOnUiThread(new Runnable() {
						 @Override
						 public void run() {
							 mProgressDialog.setMessage("Uploading...");
							 uploadHeadFile();
						 }
					 });
				 } catch (IOException e) {
					 Logger.e("", e);
					 mProgressDialog.dismiss();
				 }
			 }
		 }. start();
	 }

	 /**
	  * Second step: sends the saved file as the multipart part named file, deletes the local copy
	  * once the upload succeeds, and passes the returned record string to updateAvatar.
	  */
	 private void uploadHeadFile(){
		 final File file = new File(filePath);
		 RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		 MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
		 compositeSubscription.add(HttpApi.getInstance().getUploadService().uploadFile(body)
		 		.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<SimpResp<String>>() {
			@Override
			public void call(SimpResp<String> stringSimpResp) {
				if(stringSimpResp.isSucc()){
					mProgressDialog.setMessage("Updating...");
					if(file.exists()){
						file.delete();
					}
					updateAvatar(stringSimpResp.getRecord());

				}else{
					mProgressDialog.dismiss();
					ToastHelper.showToast(ProfileActivity.this, stringSimpResp.getReturnMsg());
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Logger.e("", throwable);
				mProgressDialog.dismiss();
				ToastHelper.showToast(ProfileActivity.this, "Network error!");
			}
		}));

	}

	private void updateAvatar(final String fileName){
		// Third step: points the account at the uploaded file, passing origin 0,0 and the
		// thumbnail's width and height twice; success moves on to getUserInfo.
		compositeSubscription.add(HttpApi.getInstance().getService().changeAvatar(fileName, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), thumbnail.getWidth(), thumbnail.getHeight())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<BaseResp>() {
			@Override
			public void call(BaseResp baseResp) {
				if(baseResp.isSucc()){
					mProgressDialog.setMessage("Refreshing...");
					getUserInfo();
				}else{
					mProgressDialog.dismiss();
					ToastHelper.showToast( ProfileActivity.this, baseResp.getReturnMsg());
					if(baseResp.isSessionExpired()){
						startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
					}
				}
			}

		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Logger.e("", throwable);
				mProgressDialog.dismiss();
				ToastHelper.showToast(ProfileActivity.this, "Network error!");
			}
		}));
	}

	/**
	 * Last step: re-reads the user from the server to learn the new head image, then stores it and
	 * reloads the avatar view.
	 */
	private void getUserInfo(){
		compositeSubscription.add(HttpApi.getInstance().getService().queryUser(mUserInfo.getId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<QueryResp<List<UserInfo>>>() {
			@Override
			public void call(QueryResp<List<UserInfo>> listQueryResp) {
				mProgressDialog.dismiss();
				if(listQueryResp.isSucc()){
					// Only the first record's head image is copied; the other local fields are
					// left as they are.
					mUserInfo.setHeadimg(listQueryResp.getRecord().get(0).getHeadimg());
					SPUtil.saveUserLoginInfo(ProfileActivity.this, mUserInfo);
					ImageUtil.loadImageByUrl(mAvatarImgv, ImageUtil.head(ProfileActivity.this, mUserInfo.getHeadimg(), mUserInfo.getId(), "A"));
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Logger.e("", throwable);
				mProgressDialog.dismiss();
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("requestCode=" + requestCode);
		// Cancelled or failed child screens change nothing.
		if (resultCode == RESULT_OK) {
			Uri imageUri;
			switch (requestCode) {
				case 1:
					if (data != null) {
						imageUri = data.getData();
						if (imageUri != null) {
							try {
								// The previous bitmap is freed before the new one is loaded, so
								// two full images are not held at once.
								if (thumbnail != null && !thumbnail.isRecycled()) {
									thumbnail.recycle();
									thumbnail = null;
								}
 								thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
 								if (thumbnail != null) {
 									saveFile();
  								}

 							} catch (Exception e) {
								Logger.e("", e);
							}
						}
					}
					break;
				case 6:
					// Each of cases 6 to 9 stores the returned value locally only; no server call
					// is made for them here.
					mUserInfo.setEmail(data.getStringExtra("email"));
					mEmailTv.setText(mUserInfo.getEmail());
					SPUtil.saveUserLoginInfo(this, mUserInfo);
					break;

				case 7:
					mUserInfo.setAreaName(data.getStringExtra("area"));
					mAreaTv.setText(mUserInfo.getAreaName());
					SPUtil.saveUserLoginInfo(this, mUserInfo);
					break;

				case 8:
					// A missing extra defaults to 1, and any value other than 2 shows the women
					// icon.
					mUserInfo.setSex(data.getIntExtra("sex", 1));
					if( mUserInfo.getSex() ==2){
						mSexImgv.setImageResource(R.mipmap.kk_sex_icon_man);
					}else{
						mSexImgv.setImageResource(R.mipmap.kk_sex_icon_women);
					}

					SPUtil.saveUserLoginInfo(this, mUserInfo);
					break;

				case 9:
					mUserInfo.setNickname(data.getStringExtra("name"));
					mNickNameTv.setText(mUserInfo.getNickname());
					SPUtil.saveUserLoginInfo(this, mUserInfo);
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the edited user just as the bar's arrow does; super still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("intent_extra_userinfo", mUserInfo);
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports a Profile screen view to analytics each time the screen comes to the front.
		GAUtil.sendScreen(getApplication(), "Profile");
	}
}
