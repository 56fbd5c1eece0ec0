/*
 * Styles a clickable text span with ClickableSpan's link colour, then turns the underline on or
 * off from the flag given at construction; a tap does nothing unless a subclass overrides onClick.
 */
package com.pritario.app.meetdoc;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span in the link colour whose underline is chosen by the caller; callers override
 * onClick.
 */
public class MySpannable extends ClickableSpan {
    private boolean isUnderline;

    public MySpannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link colour and its own underline first, so the flag has to be applied
        // after it to decide the underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(isUnderline);
    }

    @Override
    public void onClick(View widget) {
    }
}
