/*
 * onDraw splits the content area into five equal cells and draws each star in the off colour, then
 * clips to its filled fraction and draws it again in the on colour. The star outline in starPath
 * is rebuilt for the current size on every draw. onMeasure asks for 18 dp stars plus padding,
 * while drawing uses the size the view actually got. Touches go through setRating, which clamps
 * the value and redraws.
 */
package com.pritario.app.external;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritario.app.meetdoc.R;

/**
 * Row of five stars filled up to the rating (fractions drawn partly). Unless it is an indicator,
 * a touch sets the rating to the whole star under the finger.
 */
public class CustomRatingBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int DEFAULT_STAR_SIZE_DP = 18;

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float rating = 0;
    private boolean indicator = false;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPaint.setColor(context.getResources().getColor(R.color.rating_star_on));
        offPaint.setColor(context.getResources().getColor(R.color.rating_star_off));
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setRating(float rating) {
        // Clamped to 0..5: -1 becomes 0 and 7 becomes 5; fractions such as 3.5 are kept.
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the stars are 36 px, so the view asks for 180 px plus padding; resolveSize
        // lets the parent's spec cap or override this.
        int starSize = Math.round(DEFAULT_STAR_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(starSize * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float starSize() {
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The largest square that fits one cell: 200 x 30 of content gives cells 40 wide, so stars
        // of 30; padding larger than the view gives 0.
        return Math.max(0, Math.min(w, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
        // Centres the stars vertically within the content area.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        buildStar(size);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Centres each star horizontally in its cell.
            float left = getPaddingLeft() + i * cellWidth + (cellWidth - size) / 2f;
            // save and restore limit the translate and the clip to this one star.
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(starPath, offPaint);
            // With rating 3.5, stars 0 to 2 get 1, star 3 gets 0.5 (its left half) and star 4 gets
            // 0.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, size * fill, size);
                canvas.drawPath(starPath, onPaint);
            }
            canvas.restore();
        }
    }

    /** Five-pointed star inside a size x size square at the origin. */
    private void buildStar(float size) {
        starPath.reset();
        float cx = size / 2f, cy = size / 2f;
        // The inner points sit at 40% of the outer radius, which sets how deep the notches are.
        float outer = size / 2f, inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            // Ten points 36 degrees apart, starting at -90 degrees (the top); even points lie on
            // the outer radius and odd points on the inner one.
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Indicators and disabled bars leave touches to View, so their rating only changes through
        // setRating.
        if (indicator || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
                if (cellWidth > 0) {
                    // With 40 px cells and no padding, x 50 gives ceil(1.25) = 2; x at or left of
                    // the padding edge gives 0, and x past the last cell is clamped to 5.
                    setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / cellWidth));
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    // On press, stops the parent from intercepting the gesture, so dragging along
                    // the row keeps updating the rating.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
