/*
 * Downloads an updated APK in the background and offers it for install. onStartCommand picks the
 * file name from the portal type, posts an ongoing notification under id 0 and starts a worker
 * thread. That thread runs downloadApk, which streams the file from the configured storage address
 * into app storage and redraws a progress bar in the same notification. The worker then posts
 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler. The handler runs on the main thread, ends
 * the service, and either launches the package installer or reports failure. The fields, the
 * builder and notification id 0 are shared across these steps, so onStartCommand must set them
 * before the thread starts.
 */
package com.renvonor.common.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.ui.view.MainActivity;
import com.renvonor.util.FileUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.synolia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	/**
	 * Stays empty when the portal type is neither 201 nor 202.
	 */
	private String apkFileName = "";
	private File apkFile = null;
	private NotificationManager manager = null;
	private Notification notification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	
	/**
	 * A long, so downloadedSize * 100 is computed without int overflow on large files.
	 */
	long downloadedSize = 0;
	/**
	 * Set from getContentLength, which returns -1 when the server sends no length.
	 */
	int totalSize = 0;
	/**
	 * The percentage last drawn on the bar. It rises by one per refresh.
	 */
	int downloaded = 0;
	
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 202: demo portal, 201: web portal
		if (PhoneUtil.getPortalType(this) == 202) {
		    apkFileName = "SynoLia-web-demo.apk";
		} else if (PhoneUtil.getPortalType(this) == 201) {
		    apkFileName = "SynoLia-web.apk";
		}
		apkFile = new File(FileUtil.getDiskFilesDir(this) + apkFileName);
		updateIntent = new Intent(this, MainActivity.class);
		// While downloading, tapping the notification opens MainActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("Wiwo Live update").setContentIntent(updatePendingIntent).setTicker("Downloading...")
				.setSmallIcon(R.mipmap.ic_launcher);
		notification = mBuilder.build();
		// FLAG_ONGOING_EVENT keeps the notification from being dismissed while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// Every later notify reuses id 0, so each update replaces this notification.
		manager.notify(0, notification);

		// Network I/O is not allowed on the main thread, so the download runs on a new thread.
		new Thread(new UpdateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	class UpdateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built, so exactly one result message is sent per run.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			try {
				// Creates an empty file if it is absent. downloadApk then overwrites it because it
				// opens the file with append false.
				if (!apkFile.exists() || !apkFile.isFile()) {
					apkFile.createNewFile();
				}
				if (downloadApk()) {
					message.what = DOWNLOAD_COMPLETE;
				} else {
					message.what = DOWNLOAD_FAIL;
				}
				updateHandler.sendMessage(message);
			} catch (IOException e) {
				Logger.e("", e);
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	NotificationCompat.Builder mBuilder;
	
	/**
	 * Built during field initialisation on the service's main thread, so the no-argument Handler
	 * binds to that looper and handleMessage can touch the notification.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean stopService;
			Intent installIntent;
			switch (msg.what) {
				case DOWNLOAD_COMPLETE:
					// If stopService reports that nothing was stopped, stopSelf ends this service
					// instead.
					stopService = stopService(updateIntent);
					Logger.d("Download success, stopService: " + stopService);
					if (!stopService) {
						stopSelf();
					}
					installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					GAUtil.sendEvents(getApplication(), Category.Update, Action.SUCCESS);
					UpdateService.this.startActivity(installIntent);
					// Tapping the finished notification now opens the installer instead of
					// MainActivity.
					updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
					mBuilder.setContentText("Download complete, click to install!").setContentIntent(updatePendingIntent);
					notification = mBuilder.build();
					// Replaces the ongoing flag, so the finished notification can be dismissed and
					// clears itself when tapped.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					manager.notify(0, notification);
					break;
				case DOWNLOAD_FAIL:
					stopService = stopService(updateIntent);
					Logger.d("Download failed, stopService: " + stopService);
					GAUtil.sendEvents(getApplication(), Category.Update, Action.FAILED);
					if (!stopService) {
						stopSelf();
					}
					mBuilder.setContentText("Download failed!");
					notification = mBuilder.build();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					manager.notify(0, notification);
					break;
				default:
					stopService = stopService(updateIntent);
					Logger.d("Download complete, stopService: " + stopService);
					if (!stopService) {
						stopSelf();
					}
					break;
			}
		}
	};

	private boolean downloadApk() throws IOException {

		boolean ret = true;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		// The address, the bucket name, "/" and the file name are concatenated as they are, with
		// no separator added between address and bucket.
		String apkUrl = SystemConfig.getConfigs(this).getAmazon_s3_address()
				+ SystemConfig.getConfigs(this).getAmazon_s3_bucket_name()
				+ "/" + apkFileName;
		try {
			URL url = new URL(apkUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			totalSize = conn.getContentLength();
			int response = conn.getResponseCode();
			// Any non-200 status returns false and leaves the earlier-created file empty.
			if (response == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				fos = new FileOutputStream(apkFile, false);
				byte[] buff = new byte[4096];
				int len = -1;
				while ((len = is.read(buff)) > 0) {
					fos.write(buff, 0, len);
					downloadedSize += len;
					// no content length (a chunked answer): no percentage, the bar runs indeterminate
					int currentDownloaded = totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
					// refresh the progress notification only when the percentage moved ahead
					if (downloaded == 0 || (currentDownloaded - 1 > downloaded)) {
						downloaded++;
						// A fresh RemoteViews from the notification_download layout replaces the
						// builder's content view on each redraw.
						notification.contentView = new RemoteViews(getPackageName(),
								R.layout.notification_download);
						notification.contentView.setTextViewText(R.id.download_file,
								"Download " + apkFileName + "...");
						notification.contentView.setProgressBar(R.id.download_process,
								100, downloaded, totalSize <= 0);
						manager.notify(0, notification);
					}
				}
			} else {
				ret = false;
			}
		} finally {
			// Runs on both success and exception, so the connection is released and the streams
			// are closed whatever the outcome.
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return ret;
	}

}
