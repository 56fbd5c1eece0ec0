/*
 * Custom View that draws a track, the selected span and two round thumbs, all placed from two
 * fractions between 0 and 1. Setters and touch both update those fractions and keep min at or
 * below max. Values are converted to and from the bounds' number type only at the edges, through
 * normalize and denormalize. The listener is called once when a drag ends, and on every move as
 * well after setNotifyWhileDragging(true).
 */
package com.pritario.app.external;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pritario.app.meetdoc.R;

/**
 * Horizontal bar with two thumbs that pick a range between an absolute minimum and maximum.
 * The values keep the number type of the bounds given (Integer bounds give Integer values).
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int HEIGHT_DP = 40;
    private static final int THUMB_RADIUS_DP = 11;
    private static final int LINE_DP = 4;

    private final T absoluteMinValue, absoluteMaxValue;
    /**
     * The bounds are kept as doubles, so all arithmetic is done in double whatever T is.
     */
    private final double absoluteMin, absoluteMax;
    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Thumb positions as fractions 0..1 of the bar. */
    private double normalizedMin = 0d, normalizedMax = 1d;
    /** Thumb being dragged: 0 none, 1 min, 2 max. */
    private int pressedThumb = 0;
    private boolean notifyWhileDragging = false;
    private boolean isDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(context.getResources().getColor(R.color.range_track));
        trackPaint.setStrokeWidth(LINE_DP * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(context.getResources().getColor(R.color.range_selected));
        rangePaint.setStrokeWidth(LINE_DP * density);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(context.getResources().getColor(R.color.range_selected));
    }

    public void setSelectedMinValue(T value) {
        // Clamped between 0 and the current max: with max at 0.5, a min that normalizes to 0.7
        // becomes 0.5, so when moving both ends upward, set the max first. Neither setter calls
        // the listener.
        normalizedMin = Math.max(0d, Math.min(normalizedMax, normalize(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Mirrors the min setter: the value is kept between the current min and 1.
        normalizedMax = Math.min(1d, Math.max(normalizedMin, normalize(value)));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public boolean isDragging() {
        return isDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double normalize(T value) {
        // Equal bounds would divide by zero, so every value maps to the start of the bar.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        // With bounds 0 and 200, a value of 50 gives 0.25. Values outside the bounds give
        // fractions outside 0..1, which the setters clamp.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    /** The value at a fraction of the bar, in the number type of the bounds. */
    @SuppressWarnings("unchecked")
    private T denormalize(double normalized) {
        // With Integer bounds 0 and 100, a fraction of 0.333 gives 33.3, which is rounded to 33;
        // Double bounds return 33.3 unchanged.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        } else if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(v));
        } else if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(v));
        }
        return (T) Double.valueOf(v);
    }

    private float padding() {
        // Leaves room for a thumb at each end so circles at 0 and 1 are not cut off; the same
        // value is used on both sides.
        return THUMB_RADIUS_DP * density + getPaddingLeft();
    }

    private float toScreenX(double normalized) {
        float padding = padding();
        // With width 500, density 2 and no padding, padding is 22 px and the usable track is 456
        // px, so 0.5 lands at 22 + 228 = 250.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double toNormalized(float screenX) {
        float padding = padding();
        float width = getWidth() - 2 * padding;
        // Before layout the width is 0, which leaves no track to divide by, so 0 is returned.
        if (width <= 0) {
            return 0d;
        }
        // Touches left of the track or beyond its end clamp to 0 or 1.
        return Math.min(1d, Math.max(0d, (screenX - padding) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 px is used only when the parent gives no width constraint; otherwise the offered
        // width is taken whatever its mode.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Asks for 40 dp but yields to an exact height, or to a smaller at-most height, from the
        // parent.
        int height = resolveSize(Math.round(HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float minX = toScreenX(normalizedMin), maxX = toScreenX(normalizedMax);
        // Drawn in this order: the full track, then the selected span over it, then the thumbs on
        // top.
        canvas.drawLine(padding(), cy, getWidth() - padding(), cy, trackPaint);
        canvas.drawLine(minX, cy, maxX, cy, rangePaint);
        float radius = THUMB_RADIUS_DP * density;
        canvas.drawCircle(minX, cy, radius, thumbPaint);
        canvas.drawCircle(maxX, cy, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float minDistance = Math.abs(x - toScreenX(normalizedMin));
                float maxDistance = Math.abs(x - toScreenX(normalizedMax));
                // Touching both (thumbs together): the side the finger is on decides.
                if (minDistance == maxDistance) {
                    // Equal distances mean the thumbs coincide: a finger left of them takes the
                    // min thumb, and a finger on or right of them takes the max thumb.
                    pressedThumb = x < toScreenX(normalizedMin) ? 1 : 2;
                } else {
                    pressedThumb = minDistance < maxDistance ? 1 : 2;
                }
                isDragging = true;
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture as a scroll while a
                    // thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The pressed thumb jumps to the finger on touch-down, not only on move.
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    trackTouch(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    // The final position is applied while isDragging is already false, so
                    // trackTouch does not notify and the listener is called exactly once, below.
                    trackTouch(x);
                    pressedThumb = 0;
                    setPressed(false);
                    notifyListener();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        double value = toNormalized(x);
        if (pressedThumb == 1) {
            // Each thumb is stopped by the other, so dragging min past max leaves it on max
            // instead of swapping the two.
            normalizedMin = Math.min(value, normalizedMax);
        } else if (pressedThumb == 2) {
            normalizedMax = Math.max(value, normalizedMin);
        }
        invalidate();
        if (notifyWhileDragging && isDragging) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, denormalize(normalizedMin), denormalize(normalizedMax));
        }
    }
}
