package com.renvonor.common.http.cookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Cookie本地化接口
 */
//  持久化 cookie 接口
//  有四个方法  加载所有,保存,删除,清空
public interface CookiePersistor {
    /**
     * 加载所有保存在本地的 cookies
     */
    List<Cookie> loadAll();

    /**
     * Saves the given cookies.
     */
    void saveAll(Collection<Cookie> cookies);

    /**
     * Removes the given {@code Cookie}s from persistence.
     */
    void removeAll(Collection<Cookie> cookies);

    /**
     * Removes all persisted {@code Cookie}s
     */
    void clear();
}
