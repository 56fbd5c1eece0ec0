/*
 * Adds nothing to RelativeLayout; the three constructors only pass through, so the view can be
 * built in code or inflated from XML with attributes and a default style.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the calendar's date cells.
 */
public class RelativeCellView extends RelativeLayout {

    public RelativeCellView(Context context) {
        super(context);
    }

    public RelativeCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
