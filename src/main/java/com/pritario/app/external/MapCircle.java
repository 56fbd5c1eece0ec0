/*
 * View that draws a filled circle with a 2 dp outline at its centre; both colours come from
 * resources and the size follows the view's bounds.
 */
package com.pritario.app.external;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.pritario.app.meetdoc.R;

/**
 * Translucent circle laid over the static map to mark the area around a listing.
 */
public class MapCircle extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapCircle(Context context) {
        super(context);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.map_circle_fill));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        strokePaint.setColor(context.getResources().getColor(R.color.map_circle_stroke));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A third of the shorter side, so in a 300 x 600 view the radius is 100 px, leaving a
        // margin around the circle.
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        // The stroke is drawn after the fill so the outline sits on top of it.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, strokePaint);
    }
}
