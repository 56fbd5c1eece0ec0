/*
 * A single Runnable on a main-thread Handler drives the scrolling: each run advances one page and
 * posts itself again after interval. startAutoScroll sets the flag and starts the chain. Detaching
 * from the window cancels the chain without clearing the flag, so attaching again restarts it.
 */
package com.pritario.app.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves to the next page every interval milliseconds, wrapping to the first.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 3000;
    private boolean autoScroll = false;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 4 pages, from page 3: (3 + 1) % 4 = 0, back to the first; with one page or
                // none nothing moves.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposted even when nothing moved, so pages added later start scrolling without
            // another start call.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * interval is read at each posting, so a new value takes effect from the next step.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps a single chain when start is called twice.
        handler.removeCallbacks(scroller);
        handler.postDelayed(scroller, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(scroller);
            handler.postDelayed(scroller, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }
}
