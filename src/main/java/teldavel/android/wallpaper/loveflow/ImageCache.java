/*
 * Process-wide static map from string keys to weakly held bitmaps.
 */
package teldavel.android.wallpaper.loveflow;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageCache {

    private static HashMap<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();

    public static Bitmap getImage(String key) {
        // Returns null when the key is unknown or the bitmap has been garbage-collected, so
        // callers must be ready to reload it.
        WeakReference<Bitmap> ref = cache.get(key);
        return ref != null ? ref.get() : null;
    }

    public static void setImage(String key, Bitmap image) {
        cache.put(key, new WeakReference<Bitmap>(image));
    }

}
