/*
 * Loads typefaces from app assets by file name and keeps each one in a static synchronized
 * Hashtable, so repeat requests reuse it. A failed load returns null and caches nothing.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface get(String name, Context context) {
        Typeface tf=null; tf=fontCache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return tf;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

}
