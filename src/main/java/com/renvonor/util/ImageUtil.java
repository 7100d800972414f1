/*
 * Loads images into views or listeners through Universal Image Loader, using one shared set of
 * options, and builds URLs on the file host. Each URL is the configured host address plus the
 * bucket name, a slash, and a path made of a category, for some kinds an owner id, a size letter
 * and the file name. ImageLoader's global configuration must be set up before any load call.
 */
package com.renvonor.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvonor.common.SystemConfig;
import com.renvonor.model.entity.ConfigInfo;

/**
 * Image loading and the image URLs on the file host named by the config
 * (amazon_s3_address + amazon_s3_bucket_name). Size is a letter ("A", "B", "C", "D") naming one of
 * the host's renditions.
 */
public class ImageUtil {

    /**
     * Shared by all loads: memory and disk caching, and no placeholder images.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Takes http, file and content URIs.
     */
    public static void loadImageByUrl(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS);
    }

    public static void loadImageByUrl(String uri, ImageLoadingListener listener) {
        // Loads without a view; the listener gets the bitmap.
        ImageLoader.getInstance().loadImage(uri, OPTIONS, listener);
    }

    public static String head(Context context, String headimg, Integer userId, String size) {
        // E.g. userId 7, size "A" and headimg "x.jpg" give <address><bucket>/head/7/A/x.jpg; a
        // null id becomes "null" in the path.
        return url(context, "head/" + userId + "/" + size + "/" + headimg);
    }

    public static String album(Context context, String resource, Integer userId, String size) {
        return url(context, "album/" + userId + "/" + size + "/" + resource);
    }

    public static String talent(Context context, String roomimg, Integer talentId, String size) {
        return url(context, "talent/" + talentId + "/" + size + "/" + roomimg);
    }

    public static String talentLvl(Context context, Integer level) {
        // Level badges have no size: level 3 gives level/talent/3.png.
        return url(context, "level/talent/" + level + ".png");
    }

    public static String userLvl(Context context, Integer level) {
        return url(context, "level/user/" + level + ".png");
    }

    /**
     * VIP pictures are named by the VIP; the store passes its id or, for owned VIPs, its name.
     */
    public static String vip(Context context, Object vip) {
        // Concatenation calls toString, so id 5 gives vip/5.png and the name "gold" gives
        // vip/gold.png.
        return url(context, "vip/" + vip + ".png");
    }

    public static String agency(Context context, String img, String size) {
        // These kinds have no owner id: the category, then the size, then the file.
        return url(context, "agency/" + size + "/" + img);
    }

    public static String car(Context context, String img, String size) {
        return url(context, "car/" + size + "/" + img);
    }

    public static String gift(Context context, String img, String size) {
        return url(context, "gift/" + size + "/" + img);
    }

    public static String ad(Context context, String img, String size) {
        return url(context, "ad/" + size + "/" + img);
    }

    public static String show(Context context, String img, String size) {
        return url(context, "show/" + size + "/" + img);
    }

    private static String url(Context context, String path) {
        // Reads the config on every call; the address is joined straight to the bucket name, so it
        // must end with its own separator.
        ConfigInfo configs = SystemConfig.getConfigs(context);
        return configs.getAmazon_s3_address() + configs.getAmazon_s3_bucket_name() + "/" + path;
    }
}
