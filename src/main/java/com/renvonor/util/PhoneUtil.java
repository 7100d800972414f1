/*
 * Answers questions about the device, its window and this build, and runs the update check.
 * checkVersion reads the latest version name from the app config and compares it part by part with
 * the installed one. When the config names a newer version it offers to start UpdateService;
 * otherwise it speaks only when the user asked.
 */
package com.renvonor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.renvonor.common.SystemConfig;
import com.renvonor.common.service.UpdateService;
import com.renvonor.ui.widget.ToastHelper;
import com.synolia.BuildConfig;

/**
 * Facts about the device and this build.
 */
public class PhoneUtil {

    /** 201: the web portal, 202: the demo portal; the build flavor tells which. */
    public static int getPortalType(Context context) {
        // Any flavor other than "demo" gives 201.
        return "demo".equals(BuildConfig.FLAVOR) ? 202 : 201;
    }

    /** The device id sent with a sign-in: the Android id (READ_PHONE_STATE is not asked for). */
    public static String getImei(Context context) {
        // Read from Settings.Secure, which needs no runtime permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the version name compiled into this build.
            return BuildConfig.VERSION_NAME;
        }
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics gives the display size in pixels for the current orientation, without system
        // decorations such as the navigation bar.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // Looks up the framework's own dimension by name; getIdentifier returns 0 when there is
        // none, and then so does this.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void hideNavigationBar(Activity activity) {
        // Sticky immersive mode: a swipe shows the bars, and they hide again by themselves;
        // FULLSCREEN hides the status bar too.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showNavigationBar(Activity activity) {
        // Clears all the flags above at once and brings both bars back.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Offers to download the update (UpdateService) when the config's app_android names a newer
     * version than this one; when the user asked, also says that there is none.
     */
    public static void checkVersion(final Activity activity, boolean userInitiated) {
        String latest = SystemConfig.getConfigs(activity).getApp_android();
        // E.g. config "1.2.0" against installed "1.1.9" gives 1 > 0, so the dialog shows; equal
        // versions or a null config value go to the else branch.
        if (latest != null && compareVersions(latest, getAppVersionName(activity)) > 0) {
            new AlertDialog.Builder(activity).setMessage("Version " + latest + " is available. Update now?")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog only starts UpdateService, which does the download.
                            activity.startService(new Intent(activity, UpdateService.class));
                        }
                    })
                    .setNegativeButton("Later", null)
                    .show();
        } else if (userInitiated) {
            // An automatic check with no update shows nothing.
            ToastHelper.showToast(activity, "You have the latest version.");
        }
    }

    /** Compares dotted version names part by part as numbers: "1.0.10" is newer than "1.0.9". */
    private static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "1.0" equals "1.0.0"; "1.0.10" against "1.0.9" reaches
            // 10 - 9 = 1. A part that is not a number throws NumberFormatException.
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
