package com.renvonor.common.http.cookiejar;

import okhttp3.CookieJar;

/**
 * 扩展CookieJar接口，定义了一个额外的clear()方法
 */

public interface ClearableCookieJar extends CookieJar {

    /*
     * 清除存储中的所有Cookie.
     */
    void clear();
}
