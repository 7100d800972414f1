package com.renvonor.common.http.cookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Cookie缓存
 */

public interface CookieCache extends Iterable<Cookie> {
    /**
     * 添加新的cookie到缓存中
     */
    void addAll(Collection<Cookie> cookies);

    /**
     * 清除缓存中的数据
     */
    void clear();
}
