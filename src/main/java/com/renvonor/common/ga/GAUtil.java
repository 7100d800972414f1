/*
 * Sends analytics screen views and events through the tracker held by the application object;
 * every call casts the Application to TYApplication, so any other Application subclass fails with
 * ClassCastException.
 */
package com.renvonor.common.ga;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvonor.TYApplication;

public class GAUtil {

    private GAUtil() {

    }

    public static void sendScreen(Application application, String screenName) {
        Tracker t = ((TYApplication) application).getDefaultTracker();

        // The screen name is stored on the shared tracker, so events sent afterwards through it
        // also carry this name until it is set again.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    public static void sendEvents(Application application, Category category, Action action) {
        Tracker t = ((TYApplication) application).getDefaultTracker();

        t.send(new HitBuilders.EventBuilder().setCategory(category.getValue()).setAction(action.getValue()).build());
    }

    public static void sendEvents(Application application, Category category, Action action, String label) {
        Tracker t = ((TYApplication) application).getDefaultTracker();

        t.send(new HitBuilders.EventBuilder().setCategory(category.getValue()).setAction(action.getValue())
                .setLabel(label).build());
    }

}
