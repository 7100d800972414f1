package com.renvonor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.synolia.stub.StubServer;

import net.priralix.socket.WebSocketClient;

import okhttp3.OkHttpClient;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The app's Application for tests: starts the stub server once, grants the manifest's permissions (Robolectric grants none, and
 * Parse needs ACCESS_NETWORK_STATE) before the app's own onCreate, and undoes Parse after each test.
 */
public class TestApp extends TYApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        StubServer.start();
        // rooms that earlier tests left open would take OkHttp's 5 sockets per host from the later ones
        ((OkHttpClient) ReflectionHelpers.getStaticField(WebSocketClient.class, "HTTP")).dispatcher().setMaxRequestsPerHost(100);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            Shadows.shadowOf(this).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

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
