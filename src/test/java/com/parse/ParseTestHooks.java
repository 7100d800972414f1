/*
 * Tries Parse.destroy first; if that throws a RuntimeException, it resets both plugin registries
 * directly instead.
 */
package com.parse;

/** Undoes Parse.initialize between tests (Robolectric keeps statics within a sandbox). */
public class ParseTestHooks {

    public static void destroy() {
        try {
            Parse.destroy();
        } catch (RuntimeException e) {
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
