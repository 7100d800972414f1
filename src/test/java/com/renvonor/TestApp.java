/*
 * Hooks into Robolectric's per-test lifecycle. onCreate does its setup once, in an order that
 * matters, and afterTest resets Parse so the next test's start-up can initialise it again.
 */
package com.renvonor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.synolia.stub.StubServer;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app's Application for tests: starts the stub server once, grants the manifest's permissions (Robolectric grants none, and
 * Parse needs ACCESS_NETWORK_STATE) before the app's own onCreate, and undoes Parse after each test.
 */
public class TestApp extends TYApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // Started before super.onCreate, so the server is already up when the app's own start-up
        // runs.
        StubServer.start();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            Shadows.shadowOf(this).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package would leave the app without permissions, so start-up fails loudly
            // instead.
            throw new IllegalStateException(e);
        }
        // Comes last so that the app's own start-up sees the permissions already granted.
        super.onCreate();
    }

    /**
     * beforeTest and prepareTest need nothing here; the interface requires them.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        com.parse.ParseTestHooks.destroy();
    }
}
