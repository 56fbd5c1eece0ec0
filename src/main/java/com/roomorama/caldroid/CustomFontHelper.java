/*
 * Applies a typeface named by a layout attribute, or given as a string, to a TextView by loading
 * it through FontCache. A null name or a font that fails to load leaves the view's current
 * typeface unchanged.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caldroid.R;

public class CustomFontHelper {
    public static void setCustomFont(TextView textView, Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String customFont = typedArray.getString(R.styleable.CustomFont_typeface);
        setCustomFont(textView, customFont, context);
        // Recycled only after the name has been read and applied, since the TypedArray must not be
        // used once recycled.
        typedArray.recycle();
    }
    public static void setCustomFont(TextView textView, String font, Context context) {
        if(null==font)
            return;
        Typeface customTypeface = FontCache.get(font, context);

        if (null != customTypeface)
            textView.setTypeface(customTypeface);
    }
}
