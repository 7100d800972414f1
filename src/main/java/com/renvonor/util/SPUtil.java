/*
 * Persists app data to private SharedPreferences files, grouped by file: user login info and
 * account, a per-version guide flag, config and two discount records, live and notification
 * settings, and two cookie strings. Objects and the settings map are stored as JSON strings
 * through Gson and parsed back on read. Every call looks up its preferences file again and builds
 * a fresh Gson, so the class keeps no state and calls can come in any order. A getter run before
 * its setter gets the stated default, or null for the JSON-backed objects.
 */
package com.renvonor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.UserInfo;

import java.util.Map;

public class SPUtil {

    //---user_info操作-----------------------------------------------------------------------------
    public static void saveUserLoginInfo(Context mContext, UserInfo userInfo) {

        // The user info and the account string share the file sp_name_user under different keys,
        // so saving one leaves the other untouched.
        SharedPreferences sp = mContext.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        String userInfoJson = new Gson().toJson(userInfo);
        // commit writes to disk before returning; the in-memory value is updated either way, so a
        // later get in this process sees it.
        sp.edit().putString("sp_key_userinfo", userInfoJson).commit();
    }

    public static UserInfo getUserLoginInfo(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        String userInfoJson = sp.getString("sp_key_userinfo", "");
        // With nothing saved the default is an empty string, and Gson returns null for empty
        // input, so callers get null rather than an empty UserInfo.
        return new Gson().fromJson(userInfoJson, UserInfo.class);
    }

    //---account操作-------------------------------------------------------------------------------
    public static void saveAccount(Context mContext, String account) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        sp.edit().putString("sp_key_account", account).commit();
    }

    public static String getAccount(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no account was saved.
        return sp.getString("sp_key_account", "");
    }

    //---guide_status操作--------------------------------------------------------------------------
    public static boolean isToGuide(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("sp_name_status", Context.MODE_PRIVATE);
        // The key carries whatever PhoneUtil.getAppVersionName returns, for example isGuide-2.1,
        // and defaults to true. The guide is therefore shown again whenever that value changes,
        // even if it was marked done under an earlier one.
        return sp.getBoolean("isGuide-" + PhoneUtil.getAppVersionName(mContext), true);
    }

    public static void saveGuideStatus(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("sp_name_status", Context.MODE_PRIVATE);
        // Stores false under the same version-specific key that isToGuide reads; entries for
        // earlier version names stay in the file.
        sp.edit().putBoolean("isGuide-" + PhoneUtil.getAppVersionName(mContext), false).commit();
    }

    //---config_info操作---------------------------------------------------------------------------
    public static void saveConfigInfo(Context mContext, ConfigInfo configInfo){

        // Config info and both discount records live in sp_name_config under separate keys.
        SharedPreferences sp = mContext.getSharedPreferences("sp_name_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sp_key_configinfo", new Gson().toJson(configInfo));
        editor.commit();
    }

    /** 获取配置 */
    public static ConfigInfo getConfigInfo(Context mContext){

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_config", Context.MODE_PRIVATE);
        String configInfoJson = sp.getString("sp_key_configinfo", "");
        // Null when no config was saved, because empty input makes Gson return null.
        return new Gson().fromJson(configInfoJson, ConfigInfo.class);
    }

    public static void saveVipDiscount(Context mContext, DiscountInfo discountInfo){

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sp_key_discount_vip", new Gson().toJson(discountInfo));
        editor.commit();
    }

    public static DiscountInfo getVipDiscount(Context mContext){

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_config", Context.MODE_PRIVATE);
        String discountInfoJson = sp.getString("sp_key_discount_vip", "");
        return new Gson().fromJson(discountInfoJson, DiscountInfo.class);
    }

    public static void saveCarDiscount(Context mContext, DiscountInfo discountInfo){

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same pattern as the VIP discount but under its own key, so the two records never
        // overwrite each other.
        editor.putString("sp_key_discount_car", new Gson().toJson(discountInfo));
        editor.commit();
    }

    public static DiscountInfo getCarDiscount(Context mContext){

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_config", Context.MODE_PRIVATE);
        String discountInfoJson = sp.getString("sp_key_discount_car", "");
        return new Gson().fromJson(discountInfoJson, DiscountInfo.class);
    }

    //---setting操作------------------------------------------------------------------------------
    public static void saveLiveSetting(Context mContext, Map<String, String> map) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The whole map is written as one JSON object string, replacing any earlier map rather
        // than merging keys into it.
        editor.putString("sp_key_live_setting", new Gson().toJson(map));
        editor.commit();
    }

    public static Map<String, String> getLiveSetting(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_setting", Context.MODE_PRIVATE);
        String json = sp.getString("sp_key_live_setting", "");
        // Parsed into a raw Map, so Gson picks the map class and value types; values saved as
        // strings come back as strings. Returns null when nothing was saved.
        return new Gson().fromJson(json, Map.class);
    }

    public static void saveFollowNotification(Context mContext, boolean isNotify) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sp_key_setting_follow_notification", isNotify);
        // apply writes in the background and returns at once, unlike the commit used elsewhere;
        // the new value is still readable right away in this process.
        editor.apply();
    }

    public static boolean getFollowNotification(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_setting", Context.MODE_PRIVATE);
        // Follow notifications count as on until a value is saved.
        return sp.getBoolean("sp_key_setting_follow_notification", true);
    }

    public static void saveTopNotification(Context mContext, boolean isNotify) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sp_key_setting_top_notification", isNotify);
        editor.apply();
    }

    public static boolean getTopNotification(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_setting", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_key_setting_top_notification", true);
    }

    //---cookie操作--------------------------------------------------------------------------------
    public static void saveCookieApp(Context mContext, String cookieApp) {

        // Both cookie values share sp_name_cookie, and each getter returns an empty string when
        // its value is unset.
        SharedPreferences sp = mContext.getSharedPreferences("sp_name_cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sp_key_cookie_app", cookieApp);
        editor.commit();
    }

    public static String getCookieApp(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_cookie", Context.MODE_PRIVATE);
        return sp.getString("sp_key_cookie_app", "");
    }

    public static void saveJsessionId(Context mContext, String jsessionId) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sp_key_cookie_jsessionid", jsessionId);
        editor.commit();
    }

    public static String getJsessionId(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("sp_name_cookie", Context.MODE_PRIVATE);
        return sp.getString("sp_key_cookie_jsessionid", "");
    }

}
