/*
 * Sets up process-wide services when the app process starts. attachBaseContext installs MultiDex
 * first, and onCreate then runs initApp before overriding the default serif font. initApp
 * configures the image loader, ParseUtil, the Facebook SDK (logging out any existing Facebook
 * session), the database and HTTP helpers, and Bugtags. Last, it puts a Google Analytics exception
 * reporter in front of the existing default uncaught-exception handler. The analytics tracker is
 * built lazily and shared through getDefaultTracker, and onLowMemory clears the image loader's
 * memory cache.
 */
package com.renvonor;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renvonor.common.FontsOverride;
import com.renvonor.common.db.DBManager;
import com.renvonor.common.http.HttpApi;
import com.renvonor.util.Logger;
import com.renvonor.util.ParseUtil;

public class TYApplication extends Application {

    /**
     * Analytics tracker, created on the first getDefaultTracker call and reused after that.
     */
    private Tracker mTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load before any initialization code touches them.
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.d("onLowMemory...");
        System.gc();
        // Drops only the bitmaps the image loader holds in memory; its disk cache is left in
        // place.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("application onCreate...");
        initApp();
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/gotham_medium.TTF");
    }

    /**
     * Synchronized so that two first calls racing cannot build two trackers. A local dispatch
     * period of 1800 seconds batches hits for 30 minutes, dry run off means hits are really sent,
     * and with automatic activity tracking off, screens have to be reported by hand.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);// 日志等级
            analytics.setLocalDispatchPeriod(1800);
            analytics.setDryRun(false);
            mTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");// trackid
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(false);
        }
        return mTracker;
    }

    private void initApp() {
        initImageLoader();
        ParseUtil.init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The SDK is initialized on the line above, before LoginManager is used; logging out here
        // means every app start begins with no Facebook login.
        LoginManager.getInstance().logOut();
        DBManager.init(getApplicationContext());
        HttpApi.init(getApplicationContext());
        BugtagsOptions options = new BugtagsOptions.Builder().
                trackingLocation(true).//是否获取位置
                trackingCrashLog(true).//是否收集crash
                trackingConsoleLog(true).//是否收集控制台日志
                trackingUserSteps(true).//是否收集用户操作步骤
                build();
        // BTGInvocationEventNone starts Bugtags with no on-screen trigger for reporting, while the
        // options above still collect location, crashes, console logs and user steps.
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, Bugtags.BTGInvocationEventNone, options);

        // ExceptionReporter sends an uncaught crash to analytics and then passes it to the handler
        // that was the default until now, so earlier crash handling still runs.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                getDefaultTracker(),
                Thread.getDefaultUncaughtExceptionHandler(),
                this.getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {

        // Three loader threads run below normal priority. The disk cache is 50 MB with files named
        // by MD5, and the memory cache is 2*10*1024*1024 = 20,971,520 bytes, keeping one size per
        // image. LIFO serves the images requested most recently first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .memoryCacheSize(2 * 10 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // ImageLoader must be initialized before any display call, which is why initApp runs this
        // first.
        ImageLoader.getInstance().init(config);
    }


}
