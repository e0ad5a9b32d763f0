/*
 * Loads fonts from the assets fonts folder and caches each Typeface by its file name, so repeated
 * requests share one instance.
 */
package zallelin.manualcam.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {

    private static final String TAG = "Info";
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, String assetPath) {

        // A null or empty name returns null without touching the cache.
        if (assetPath == null || assetPath.length() == 0) return null;

        // The check, creation and store all run under the cache lock, so each font is created
        // once; a failed load is not cached and is retried on the next call.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            "fonts/" + assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
