/*
 * Loads Roboto font files from the app's assets on demand and keeps one Typeface per FontType in a
 * static cache shared by the whole process. The first request for a type decodes the matching file
 * under fonts/ and stores it, and later requests return the stored object. All lookups run under
 * one lock, so concurrent first requests for the same type decode the file only once.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {
    /**
     * Keyed by FontType.name(). Hashtable synchronizes each call on its own, but the
     * check-then-put in get still needs the outer lock.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    /**
     * The Context is used only to reach the assets on a cache miss; a cache hit does not touch it.
     */
    public static Typeface get(Context c,FontType fontType){
        synchronized (cache){
            if (!cache.containsKey(fontType.name())){
                Typeface t=null;
                // Each constant maps to one asset path, for example CONDENSED_LIGHT to
                // fonts/RobotoCondensed-Light.ttf. A new constant needs a case here: without one,
                // t stays null and Hashtable.put throws NullPointerException on a null value.
                switch (fontType){
                    case BLACK:
                        // createFromAsset throws if the file is absent from assets, so the put
                        // below is skipped and nothing is cached for that type.
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Black.ttf");
                        break;
                    case BLACK_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-BlackItalic.ttf");
                        break;
                    case BOLD:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Bold.ttf");
                        break;
                    case BOLD_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-BoldItalic.ttf");
                        break;
                    case ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Italic.ttf");
                        break;
                    case LIGHT:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Light.ttf");
                        break;
                    case LIGHT_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-LightItalic.ttf");
                        break;
                    case MEDIUM:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Medium.ttf");
                        break;
                    case MEDIUM_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-MediumItalic.ttf");
                        break;
                    case REGULAR:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Regular.ttf");
                        break;
                    case THIN:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-Thin.ttf");
                        break;
                    case THIN_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/Roboto-ThinItalic.ttf");
                        break;
                    case CONDENSED_BOLD:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/RobotoCondensed-Bold.ttf");
                        break;
                    case CONDENSED_BOLD_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/RobotoCondensed-BoldItalic.ttf");
                        break;
                    case CONDENSED_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/RobotoCondensed-Italic.ttf");
                        break;
                    case CONDENSED_LIGHT:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/RobotoCondensed-Light.ttf");
                        break;
                    case CONDENSED_LIGHT_ITALIC:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/RobotoCondensed-LightItalic.ttf");
                        break;
                    case CONDENSED_REGULAR:
                        t = Typeface.createFromAsset(c.getAssets(),"fonts/RobotoCondensed-Regular.ttf");
                        break;
                }
                cache.put(fontType.name(),t);
            }
            // Every call for the same type returns the same cached instance.
            return cache.get(fontType.name());
        }
    }
    /**
     * Selects the font file in get; renaming a constant also changes its cache key.
     */
    public enum FontType{
        BLACK,
        BLACK_ITALIC,
        BOLD,
        BOLD_ITALIC,
        ITALIC,
        LIGHT,
        LIGHT_ITALIC,
        MEDIUM,
        MEDIUM_ITALIC,
        REGULAR,
        THIN,
        THIN_ITALIC,
        CONDENSED_BOLD,
        CONDENSED_BOLD_ITALIC,
        CONDENSED_ITALIC,
        CONDENSED_LIGHT,
        CONDENSED_LIGHT_ITALIC,
        CONDENSED_REGULAR
    }
}
