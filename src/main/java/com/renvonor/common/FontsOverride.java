/*
 * Loads an asset font and stores it by reflection into a named static field of Typeface, so later
 * reads of that field return it.
 */
package com.renvonor.common;

import android.content.Context;
import android.graphics.Typeface;

import com.renvonor.util.Logger;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (e.g. "SERIF") with a font from the assets, so
 * every view that asks for that face draws with it.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // This call is outside the try, so a failure here goes to the caller instead of the log.
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The receiver is null because the field is static; views that already hold the old
            // Typeface keep it.
            field.set(null, font);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.e("font override failed", e);
        }
    }
}
