/*
 * Adds no behaviour of its own: the three constructors pass straight to AutoCompleteTextView, so
 * the field can be declared in layouts or created in code, and its suggestions come entirely from
 * the adapter set on it.
 */
package com.pritario.app.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Place search field of SearchView; filled by a PlacesAutoCompleteAdapter.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
