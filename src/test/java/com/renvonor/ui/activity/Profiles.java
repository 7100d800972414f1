package com.renvonor.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvonor.common.SystemConfig;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.http.HttpService;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.SPUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** What the profile screens' tests share: a signed-in user of the stub server, the image host, reading views. */
final class Profiles {

    private static final AtomicInteger serial = new AtomicInteger();

    static HttpService service() {
        return HttpApi.getInstance().getService();
    }

    /** Registers a new user through the app's service and stores him as signed in, as SignUpActivity does. */
    static UserInfo signedIn() {
        String account = "prof" + System.nanoTime() % 1000000000 + "x" + serial.incrementAndGet();
        service().register(account, "secret1", account + "@mail.example").toBlocking().first();
        UserInfo user = service().checkLogin(1).toBlocking().first().getRecord().getUserInfo();
        SPUtil.saveUserLoginInfo(RuntimeEnvironment.getApplication(), user);
        config();
        return user;
    }

    /** The image host, as MainActivity keeps it from common/queryconfigs. */
    static void config() {
        SystemConfig.setConfigs(service().queryConfigs().toBlocking().first().getRecord());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
