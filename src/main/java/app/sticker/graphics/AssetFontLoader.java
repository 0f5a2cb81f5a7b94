/*
 * Turns asset font paths into Typefaces through a cache map the caller owns, so each path is
 * created at most once per map.
 */
package app.sticker.graphics;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Map;

/**
 * Loads fonts shipped in the assets folder.
 */
public class AssetFontLoader {

    /**
     * The font at assetPath, made once and kept in cache; an unreadable one gives the default
     * typeface.
     */
    public static Typeface load(Context context, Map<String, Typeface> cache, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                // The default is cached too, so a font that failed is not tried again with the
                // same map.
                typeface = Typeface.DEFAULT;
            }
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
