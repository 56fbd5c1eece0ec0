/*
 * Calendar cell that inflates a date-and-price layout into itself and stays square by taking its
 * height from its width. The two constructors that take attributes also apply the custom typeface
 * attribute to the date and price text; the context-only one keeps the default fonts.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldroid.R;

public class SquareRelativeView extends RelativeCellView {

    LayoutInflater layoutInflater;

    public SquareRelativeView(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the cell layout is added as a child of this view.
        View parent = layoutInflater.inflate(R.layout.square_date_cell, this, true);
        RelativeLayout dateTextView = (RelativeLayout) parent.findViewById(R.id.calendar_tv);
        TextView tvdate = (TextView) parent.findViewById(R.id.date);
        TextView tvprice = (TextView) parent.findViewById(R.id.price);
    }

    public SquareRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutInflater = LayoutInflater.from(context);
        View parent = layoutInflater.inflate(R.layout.square_date_cell, this, true);
        RelativeLayout dateTextView = (RelativeLayout) parent.findViewById(R.id.calendar_tv);
        TextView tvdate = (TextView) parent.findViewById(R.id.date);
        TextView tvprice = (TextView) parent.findViewById(R.id.price);
        CustomFontHelper.setCustomFont(tvdate, context, attrs);
        CustomFontHelper.setCustomFont(tvprice, context, attrs);
    }

    public SquareRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = LayoutInflater.from(context);
        View parent = layoutInflater.inflate(R.layout.square_date_cell, this, true);
        RelativeLayout dateTextView = (RelativeLayout) parent.findViewById(R.id.calendar_tv);
        TextView tvdate = (TextView) parent.findViewById(R.id.date);
        TextView tvprice = (TextView) parent.findViewById(R.id.price);
        CustomFontHelper.setCustomFont(tvdate, context, attrs);
        CustomFontHelper.setCustomFont(tvprice, context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the measured height follow the width;
        // for example, a 120 px wide grid column yields a 120 px tall cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reports the width as the new height as well, keeping size callbacks consistent with the
        // square measurement.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
